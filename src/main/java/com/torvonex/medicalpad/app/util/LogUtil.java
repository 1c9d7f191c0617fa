package com.torvonex.medicalpad.app.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

	/** The exception's stack trace as text, for a log line. */
	public static String parseException(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
