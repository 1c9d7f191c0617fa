package com.torvonex.medicalpad.app.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's one background pool. A pool that was shut down (OTAUpdate.stop) is replaced by a new
 * one on the next getInstance().
 */
public class ThreadPoolUtil extends ThreadPoolExecutor {
	private static ThreadPoolUtil instance;

	private ThreadPoolUtil() {
		super(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		allowCoreThreadTimeOut(true);
	}

	public static synchronized ThreadPoolUtil getInstance() {
		if (instance == null || instance.isShutdown()) {
			instance = new ThreadPoolUtil();
		}
		return instance;
	}
}
