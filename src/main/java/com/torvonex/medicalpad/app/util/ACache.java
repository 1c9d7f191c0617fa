/*
 * Stores strings and bitmaps as files in one folder per cache object, with one shared instance for
 * each absolute path. write puts an 8-byte expiry time in front of the data, and read checks that
 * time before returning the rest. I/O failures are printed and become a skipped write or a missing
 * entry.
 */
package com.torvonex.medicalpad.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache: one file per key in the cache's folder. Each file starts with the time the
 * entry expires (0 = never); an expired entry reads as absent and is deleted.
 */
public class ACache {
	/**
	 * Keyed by absolute path, so two File objects for the same folder get one instance and
	 * therefore one lock.
	 */
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static synchronized ACache get(File dir) {
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public void put(String key, String value) {
		try {
			// An expiry of 0 means strings stored here never expire.
			write(key, value.getBytes("UTF-8"), 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** Keeps the bitmap, as PNG, for saveTime seconds. */
	public void put(String key, Bitmap value, int saveTime) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			// A saveTime of 60 stores now plus 60000 ms. The 1000L makes the product a long, so
			// large saveTime values cannot overflow int.
			write(key, out.toByteArray(), System.currentTimeMillis() + saveTime * 1000L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = read(key);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private File file(String key) {
		// The file name is the key's hashCode, so two keys with equal hashes share one file and
		// the later write replaces the earlier.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	private synchronized void write(String key, byte[] data, long expires) throws IOException {
		// The folder is created on the first write.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
		try {
			out.writeLong(expires);
			out.write(data);
		} finally {
			out.close();
		}
	}

	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				long expires = in.readLong();
				// 0 never expires; any other time earlier than now deletes the file and reads as
				// absent.
				if (expires != 0 && expires < System.currentTimeMillis()) {
					in.close();
					f.delete();
					return null;
				}
				// File length minus the 8-byte header, so a 108-byte file holds 100 data bytes.
				byte[] data = new byte[(int) f.length() - 8];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
