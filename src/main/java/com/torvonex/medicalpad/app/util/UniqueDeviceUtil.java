/*
 * Provides one device identifier that stays the same across calls, kept in three places: a static
 * field, the shared preferences behind AppConfig under the key "device_id", and a file on external
 * storage. getDeviceUniqueId looks in memory first, then preferences (rewriting the file if it
 * differs), then the file (copying it into preferences), and only then builds a new ID. A new ID
 * is the MD5 of the IMEI plus the Wi-Fi MAC with colons removed, or of a random UUID when neither
 * can be read. The result is 32 lowercase hex characters, and it is saved to both stores.
 */
package com.torvonex.medicalpad.app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.torvonex.medicalpad.app.data.prefs.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.UUID;

public class UniqueDeviceUtil {

    /**
     * Resolved against the external storage root by getSdcardFile, so a copy of the ID lives
     * outside the app's preferences.
     */
    public static final String FILE_PATH = "HomeDoctor" + File.separator +  ".device";

	/**
	 * Process-wide cache; once it is set, getDeviceUniqueId returns it without touching storage.
	 */
	private static String mDeviceId;
	
	/**
	 * Prefers an ID already in the file; otherwise it gathers the hardware values, and a failure
	 * in either lookup only leaves that part out.
	 */
	private static String genDeviceId(Context context){
		String dId = readDeviceIDFromSdcard();
		StringBuffer buffer = new StringBuffer();
		if(!TextUtils.isEmpty(dId))
			return dId;
		try{
		    buffer.append(DeviceInfo.getDeviceImei(context));
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
			buffer.append(DeviceInfo.getWifiMac().replace(":", ""));
		}catch(Exception e){
			e.printStackTrace();
		}

		// Taken only when both lookups added nothing, so the ID is unique but cannot be rebuilt
		// from the hardware later.
		if(buffer.length()==0){
			buffer.append(UUID.randomUUID().toString().replace("-", ""));
		}

		// The MD5 of a string of any length gives 16 bytes, written as 32 hex characters.
		String device_id = getMD5(buffer.toString(),false);

		if(buffer.length()>0){
			saveDeviceIDToSdcard(device_id);
		}

		return device_id;
	}
	
	
	
	
	public static String getDeviceUniqueId(Context context){
		
		if(!TextUtils.isEmpty(mDeviceId)){
			return mDeviceId;
		}

		String device_id = readDeviceIDFromSp(context);

		if(!TextUtils.isEmpty(device_id)){
			mDeviceId = device_id;

			// double check
			String device_id2 = readDeviceIDFromSdcard();
			// device_id2 is null when the file is missing or unreadable; equals(null) is false, so
			// the file is recreated from preferences.
			if(!mDeviceId.equals(device_id2)){
				saveDeviceIDToSdcard(mDeviceId);
			}
			return mDeviceId;
		}

		device_id = readDeviceIDFromSdcard();
		if(!TextUtils.isEmpty(device_id)){
			mDeviceId = device_id;
			saveDeviceIDToSp(mDeviceId,context);
			return mDeviceId;
		}

		// Saved to both stores so that later processes return early at the preferences check.
		mDeviceId = genDeviceId(context);
		Log.d("DeviceUniqueId", "create new unique id = " + mDeviceId);
		saveDeviceIDToSp(mDeviceId,context);
		saveDeviceIDToSdcard(mDeviceId);

		return mDeviceId;
	}
	

    
    private static File getSdcardFile() throws Exception{
        return new File(Environment.getExternalStorageDirectory(),FILE_PATH);
    }
    
    /**
     * Returns the file's whole text as it stands, with no trimming, read one char at a time, or
     * null on any exception such as a missing file.
     */
    private static String readDeviceIDFromSdcard() {
    	
    	StringBuffer sbFileContent = new StringBuffer();
    	int ch;
        try
        {
        	File file = getSdcardFile();

            // Parent folders are created even on a read, so a later save finds the folder in
            // place.
            if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
            
            FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            Reader in = new BufferedReader(isr);
            while ((ch = in.read()) > -1){
            	sbFileContent.append((char) ch);
            }
            in.close();
            
            return sbFileContent.toString();
        }
        catch(Exception e){
        	return null;
        }
    	
    }
    
    
	/**
	 * Overwrites the file; errors are only printed, so the caller still gets its ID from memory or
	 * preferences.
	 */
	private static void saveDeviceIDToSdcard(String str) {
		try {
			File file = getSdcardFile();

            if(!file.getParentFile().exists()) file.getParentFile().mkdirs();

			FileOutputStream fos = new FileOutputStream(file);
			Writer out = new OutputStreamWriter(fos, "UTF-8");
			out.write(str);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private static void saveDeviceIDToSp(String str,Context ct) {
		AppConfig mAppConfig = new AppConfig(ct);
		// commit() writes synchronously before returning.
		mAppConfig.edit().putString("device_id", str).commit();
	}

	private static String readDeviceIDFromSp(Context ct) {
		AppConfig mAppConfig = new AppConfig(ct);
		// The null default lets the caller's isEmpty check fall through to the file.
		return mAppConfig.getPrefs().getString("device_id", null);
	}
    
	/**
	 * Returns "" if MD5 is unavailable; getBytes() uses the platform default charset.
	 */
	private static String getMD5(String val, boolean upper) {
		String res = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			res = bytesToHex(md.digest(val.getBytes()), upper);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private static String bytesToHex(byte[] data, boolean upper) {
		StringBuffer sbHexString = new StringBuffer();
		for (int i = 0; i < data.length; ++i) {
			// Java bytes are signed, so 256 is added to map them to 0..255; for example -1 becomes
			// 255, giving "ff", and 10 gets a leading zero to give "0a", so each byte always takes
			// two characters.
			int iVal = data[i];
			if (iVal < 0)
				iVal += 256;
			if (iVal < 16)
				sbHexString.append("0");
			sbHexString.append(Integer.toHexString(iVal));
		}
		return upper ? sbHexString.toString().toUpperCase() : sbHexString
				.toString().toLowerCase();
	}
	
}
