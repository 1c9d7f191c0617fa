package com.torvonex.medicalpad.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torvonex.medicalpad.app.retrofitAPI.CompatInternetRequestAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Plain HTTP for the app. The static get/post methods use HttpURLConnection and send no token;
 * TF02NetUtil hides them with token-carrying versions made through {@link #api}. Every request
 * answers the body of a 2xx reply, or null.
 */
public class NetUtil {
	private static final String TAG = "NetUtil";

	/** System property naming the backend to use instead of the hosts written in the code. */
	public static final String SERVER_PROPERTY = "medicalpad.server";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/** Every call passes a full @Url; a String @Body goes out as it is. */
	public static CompatInternetRequestAPI api = new Retrofit.Builder()
			.baseUrl("http://localhost/")
			.addConverterFactory(ScalarsConverterFactory.create())
			.build()
			.create(CompatInternetRequestAPI.class);

	public interface OnDownloadStateListener {
		void onDownload(int progress);

		void onStart();

		void onFinish();

		void onError(String msg);
	}

	/**
	 * The backend URL to use for url: url itself while the property {@value #SERVER_PROPERTY} is
	 * unset, otherwise url with its scheme://host:port replaced by the property's value.
	 */
	public static String server(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int path = url.indexOf('/', scheme + 3);
		return path < 0 ? server : server + url.substring(path);
	}

	/** url with query (if any) joined after "?" or "&"; null when the result is no valid URL. */
	public static URL createURL(String url, String query) {
		String full = url;
		if (query != null && query.length() > 0) {
			if (url.endsWith("?") || url.endsWith("&")) {
				full = url + query;
			} else {
				full = url + (url.contains("?") ? "&" : "?") + query;
			}
		}
		try {
			return new URL(full);
		} catch (MalformedURLException e) {
			Log.e(TAG, "Bad url: " + full);
			return null;
		}
	}

	public static boolean isNetAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether url is an absolute http or https URL with a host. */
	public static boolean isValidUrl(String url) {
		try {
			URL u = new URL(url);
			return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol()))
					&& u.getHost().length() > 0;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static String getRequestWithResult(URL url, Proxy proxy) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, proxy);
			setConnectionProperty(conn, "GET");
			return readReply(conn);
		} catch (Exception e) {
			Log.e(TAG, "GET " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public static String postRequestWithResult(URL url, String content, Proxy proxy) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, proxy);
			setConnectionProperty(conn, "POST");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return readReply(conn);
		} catch (Exception e) {
			Log.e(TAG, "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public static String postRequestWithResult(String url, String content, Proxy proxy) {
		URL u = createURL(url, null);
		return u == null ? null : postRequestWithResult(u, content, proxy);
	}

	protected static void setConnectionProperty(HttpURLConnection conn, String httpMethod) throws ProtocolException {
		conn.setRequestMethod(httpMethod);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		if ("POST".equals(httpMethod)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		}
	}

	/**
	 * Downloads url into file on the calling thread, reporting start, whole-percent progress,
	 * finish or error. With append, a file already there is continued from its end.
	 */
	public static void downLoadFileWithProgress(String url, File file, OnDownloadStateListener listener, boolean append) {
		HttpURLConnection conn = null;
		try {
			conn = open(new URL(url), null);
			setConnectionProperty(conn, "GET");
			long done = append && file.exists() ? file.length() : 0;
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				listener.onError("HTTP " + code);
				return;
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			long length = conn.getContentLength();
			long total = length < 0 ? -1 : done + length;
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			listener.onStart();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buffer = new byte[8192];
				int n;
				int lastProgress = -1;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						int progress = (int) (done * 100 / total);
						if (progress != lastProgress) {
							lastProgress = progress;
							listener.onDownload(progress);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			listener.onFinish();
		} catch (IOException e) {
			listener.onError(e.toString());
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static HttpURLConnection open(URL url, Proxy proxy) throws IOException {
		return (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			Log.e(TAG, conn.getURL() + " replied " + code);
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
