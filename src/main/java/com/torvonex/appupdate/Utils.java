/*
 * Holds the update library's shared helpers: a thread factory, one HTTP client for the whole
 * process, a file MD5 digest, and the launch of the system package installer. getOkHttpClient
 * builds its client on the first call and hands the same instance to every later caller, so they
 * share its settings and connections. genMD5 catches every failure and returns null, so a caller
 * must handle null before comparing the digest with an expected one. installFullApk relies on
 * OTAFileProvider being declared in the manifest under the authority given here.
 */
package com.torvonex.appupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Helpers of the update library: threads, the HTTP client, file digests and the installer.
 */
public class Utils {
    /** Must match the OTAFileProvider entry in the manifest. */
    public static final String OTA_FILE_PROVIDER_AUTHORITY = "com.torvonex.medicalpad.app.otafileprovider";

    /**
     * Null until the first getOkHttpClient call; it is only written inside that synchronized
     * method, so concurrent first calls still build a single client.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Every thread from one factory gets the same name; daemon threads do not keep the JVM alive
     * once all other threads end.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /** The file's MD5 as 32 lowercase hex digits, or null when it cannot be read. */
    public static String genMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Any failure here, such as a missing file, reaches the outer catch and yields null.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                // Closing in finally releases the file even when read throws; that exception still
                // reaches the outer catch.
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Negative bytes print as their unsigned value and small ones are zero-padded, so
                // byte -1 gives "ff" and byte 10 gives "0a"; the 16 bytes of an MD5 give 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Hands the APK to the system installer through a content URI of OTAFileProvider. */
    public static void installFullApk(Context context, File file) {
        // getUriForFile only accepts a file under a path the provider is configured to share.
        Uri uri = OTAFileProvider.getUriForFile(context, OTA_FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK allows starting the
        // activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
