/*
 * Collects log text in two in-memory buffers and writes one of them to a file. Lines from add wait
 * until writeLog writes, flushes and empties them; addShort lines stay in memory for getShortLog
 * until cleanShort. writeCurrentTime and writeException write straight to the file, ahead of any
 * add text not yet written. The writer is opened once by the constructor, and after close, or if
 * opening failed, every write method returns without doing anything.
 */
package com.torvonex.medicalpad.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {
	/**
	 * Holds the final path; outside append mode the constructor may place it under external
	 * storage.
	 */
	private String logFilePath; // 日志文件路径

	private StringBuilder sb;  // 待写入文件的日志信息
	private StringBuilder sb_short; // 内存日志信息
	
	private boolean fileAppendMode; // 日志保存模式

	/**
	 * Null when opening failed or after close; the write methods check it and return.
	 */
	private BufferedWriter logBufferWriter; // 日志文件写入器
	private Context mContext;



	public FileLog() {}

	public FileLog(String logFilePath, boolean append_mode) {
		this();
		fileAppendMode = append_mode;
		// The path is joined to the storage root only outside append mode and only while external
		// storage is mounted, with a leading slash added if missing; on an error the given path is
		// kept.
		if (!append_mode) {
			if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (!logFilePath.startsWith("/")) {
						logFilePath = "/" + logFilePath;
					}
					this.logFilePath = Environment.getExternalStorageDirectory().getCanonicalPath() + logFilePath;
				} catch (Exception e) {
					this.logFilePath = logFilePath;
				}
			} else {
				this.logFilePath = logFilePath;
			}
		} else {
			this.logFilePath = logFilePath;
		}
		// Parent directories are created first so that initVars can open the file.
		File f = new File(this.logFilePath);
		String dirpath = f.getParent();
		if (dirpath != null) {
			File fl = new File(dirpath);
			if (! fl.exists())
				fl.mkdirs();
		}
		initVars();
	}

	public FileLog(Context mctx, String logfilepath, boolean fm) {
		this(logfilepath, fm);
		mContext = mctx;
	}

	private void initVars() {
		sb = new StringBuilder();
		sb_short = new StringBuilder();
		try {
			// With append false, an existing file is truncated here, before anything is written.
			logBufferWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFilePath, fileAppendMode)));
		} catch (Exception e) {
		}
		// In append mode the first writeLog begins with a newline, which separates its text from
		// what the file already held.
		if (fileAppendMode)
			sb.append("\n");
	}

	public void add(String message) {
		sb.append(message + "\n");

	}

	public void addShort(String message) {    //只把信息保存在内存中
		sb_short.append(message + "\n");
	}

	public void writeLog() {
		if (logBufferWriter == null) return;

		try {
			logBufferWriter.write(sb.toString());
			logBufferWriter.flush();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		// The buffer is cleared even when the write failed, so those lines are dropped.
		sb.delete(0, sb.length());
	}

	public void writeCurrentTime() {
		if (logBufferWriter == null) return;
		try {
			logBufferWriter.write("\n");
			logBufferWriter.write("Current time:  " + getCurrentTime() + "\n");
			logBufferWriter.flush();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	public void writeException(Exception ex) {
		if (logBufferWriter == null) return;
		try {
			logBufferWriter.write("\n");
			logBufferWriter.write(ex.toString());
			logBufferWriter.flush();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	public void close() {
		try {
			logBufferWriter.close();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		logBufferWriter = null;
	}

	public void flush() {
		if (logBufferWriter == null) return;

		try {
			logBufferWriter.flush();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	public String getShortLog() {
		return sb_short.toString();
	}

	public void cleanShort() {
		sb_short.delete(0, sb_short.length());
	}

	@Override
	public void finalize() {
		close();
	}

	public String getPath() {
		return logFilePath;
	}


	/**
	 * Builds a new formatter on each call, so callers on different threads never share one
	 * SimpleDateFormat.
	 */
	public static String getCurrentTime() { // 获取当前时间
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(new Date());
	}


}
