/*
 * Checks a version endpoint for a newer app build and downloads the APK to a fixed file on
 * external storage. update() runs the check on the ThreadPoolUtil pool, fills the inner OTA record
 * through parseResult and reports the result through onPrepare. download() then reads that
 * record's hasUpdate and url, so it does nothing until a check has set hasUpdate. Every listener
 * callback goes through handlerCallback, which posts to the main looper and calls the listener
 * method by name through reflection, so callbacks arrive on the UI thread.
 */
package com.torvonex.medicalpad.app.ota;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class OTAUpdate implements DataUpdate {
	private static final String TAG = "OTAUpdate";
	private static final String URL_OTA = NetUtil.server("https://updates.example:8070/TF02/V2/version/andversion");
	private Handler mHandler;
	private Context mContext;
	private OTA ota;
	private OnUpdateProgressListener mOnUpdateProgressListener;
	/**
	 * These flags are passed as onPrepare's second argument and tell the listener what its string
	 * holds; with FLAG_PREPARE_FILE_PATH the string is the downloaded file's path.
	 */
	public static final int FLAG_PREPARE_HAS_UPDATE = 0,FLAG_PREPARE_NO_UPDATE = 1,FLAG_PREPARE_START_DOWNLOAD = 2,FLAG_PREPARE_DOWNLOAD_FINISH = 3,FLAG_PREPARE_FILE_PATH = 4;

	private static final boolean DEBUG = true;


	private File otaFile;


	public OTAUpdate(Context context){
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		ota = new OTA();

		// This fallback is used if resolving the canonical external storage path throws an
		// IOException.
		String sdcard = "/sdcard";
		try {
			sdcard = Environment.getExternalStorageDirectory()
					.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		otaFile = new File(sdcard+ File.separator+"ota"+File.separator+"update.apk");
		// The ota directory is created up front so the download has a folder to write update.apk
		// into.
		File parent = otaFile.getParentFile();
		if (!parent.exists()){
			parent.mkdirs();
		}

		Log.d(TAG,"file will be download to "+otaFile.getParent());

 	}

	@Override
	public void update() {
		getChangeLog();
	}

	@Override
	public void stop() {
		ThreadPoolUtil.getInstance().shutdownNow();
	}

	@Override
	public void setOnUpdateProgressListener(OnUpdateProgressListener onUpdateProgressListener) {
		mOnUpdateProgressListener = onUpdateProgressListener;
	}

	public void download(){
		if (ota == null){
			return;
		}
		if (ota.hasUpdate){
			downloadAPK(ota.url);
		}
	}
	// Invokes the named listener method on the main thread via reflection
	private void handlerCallback(final String method ,final Class[] classes,final Object...args){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the posted task runs rather than when it is queued.
				if (mOnUpdateProgressListener == null) return;
				try {
					// When classes is null, getMethod looks up a no-argument method; this is how
					// onFinish and onStop are called with an empty args array.
					mOnUpdateProgressListener.getClass()
							.getMethod(method,classes).invoke(mOnUpdateProgressListener,args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void getChangeLog(){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// This network call blocks, so it runs on a pool thread rather than on the main
				// thread.
				String result = NetUtil.getRequestWithResult(NetUtil.createURL(URL_OTA,null),null);

				parseResult(result);

				// If parsing threw, hasUpdate keeps its earlier value, which is false on the first
				// check, so the listener is told the app is up to date.
				if (ota.hasUpdate){
					handlerCallback("onPrepare",new Class[]{String.class,int.class},"检测到新版本\n"+ota.changeLog,FLAG_PREPARE_HAS_UPDATE);
				}else {
					handlerCallback("onPrepare",new Class[]{String.class,int.class},"已是最新版本",FLAG_PREPARE_NO_UPDATE);
				}
			}
		});
	}

	private NetUtil.OnDownloadStateListener mOnDownloadStateListener = new NetUtil.OnDownloadStateListener() {
		@Override
		public void onDownload(final int progress) {
			handlerCallback("onUpdate",new Class[]{int.class},progress);
		}

		@Override
		public void onStart() {
			handlerCallback("onPrepare",new Class[]{String.class,int.class},"开始下载升级文件...",FLAG_PREPARE_START_DOWNLOAD);
		}

		@Override
		public void onFinish() {
			// The three posts are queued in order on the main looper, so the listener gets the
			// finish message, then the file path, then onFinish.
			handlerCallback("onPrepare",new Class[]{String.class,int.class},"下载完成，正在启动安装...",FLAG_PREPARE_DOWNLOAD_FINISH);
			handlerCallback("onPrepare",new Class[]{String.class,int.class},otaFile.getPath(),FLAG_PREPARE_FILE_PATH);
			handlerCallback("onFinish",null);

		}

		@Override
		public void onError(String msg) {
			// Only onStop is reported for an error, and msg is not passed on.
			handlerCallback("onStop",null);
		}
	};

	private void downloadAPK(final String url){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				NetUtil.downLoadFileWithProgress(url,otaFile,mOnDownloadStateListener,false);
			}
		});

	}

	private void parseResult(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			// versionCode arrives as a string. A missing key or a bad number throws and skips the
			// remaining assignments, but fields assigned before the failure are kept.
			ota.versionCode = Integer.parseInt(jsonObject.getString("versionCode"));
			ota.changeLog = jsonObject.getString("updateContent");
			ota.url = jsonObject.getString("url");

			int appVersionCode = getAppVersionCode();
			// For example, installed 12 and server 13 gives true, while equal codes give false.
			ota.hasUpdate = appVersionCode < ota.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}



	}
	private int getAppVersionCode(){
		// This stays 0 if the package lookup throws, so any positive server versionCode then
		// counts as newer.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {

		}
		return versionCode;
	}

	class OTA{
		public int versionCode;
		public String changeLog;
		public String url;
		public boolean hasUpdate;
	}
}
