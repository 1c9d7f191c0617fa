/*
 * Runs each requested download on its own thread. onStartCommand reads the DownLoadInfo from the
 * intent and hands it to DownLoadUtil.startDownload with a listener that turns every status
 * callback into a package-restricted broadcast whose action is the url, SEPARATOR and the callback
 * name, the form DownLoadTask's receiver listens for. A static map keyed by url marks which
 * downloads are active; on finish, error or cancel the url is dropped, and the service stops
 * itself once no url remains.
 */
package com.zalbedex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载service
 *
 */
public class DownLoadService extends Service {
    private static final String TAG = "DownLoadService";
    // 按url缓存下载监听的Map
    private static Map<String, DownLoadUtil.DownLoadStatusListener> listeners = new ConcurrentHashMap<>();
    /**
     * Key under which DownLoadTask.start puts the DownLoadInfo and this service reads it back.
     */
    public static final String DOWNLOAD_INFO_KEY = "download_info_key";

    public DownLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "downloadService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "downloadService onStartCommand");
        if (intent == null) {
            // Restarted by the system after its process was killed: the download went with it.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        DownLoadInfo downLoadInfo = (DownLoadInfo) intent.getSerializableExtra(DOWNLOAD_INFO_KEY);
        Log.d(TAG, downLoadInfo.toString());
        // A separate thread is needed because startDownload first makes a blocking length request,
        // and Android forbids network calls on the main thread.
        new Thread(new DownLoadRunnable(downLoadInfo)).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private class DownLoadRunnable implements Runnable {
        private DownLoadInfo downLoadInfo;

        public DownLoadRunnable(DownLoadInfo downLoadInfo) {
            this.downLoadInfo = downLoadInfo;
        }

        @Override
        public void run() {
            // 下载的监听
            DownLoadStatusListenerAdapter listener = new DownLoadStatusListenerAdapter(
                    DownLoadService.this, downLoadInfo);
            // Only the first listener for a url is stored; the one passed to startDownload is a
            // separate instance, so the map works as the set of active urls that
            // stopDownloadService checks.
            if (!listeners.containsKey(downLoadInfo.getUrl())) {
                listeners.put(downLoadInfo.getUrl(), listener);
            }
            DownLoadUtil.startDownload(downLoadInfo, new DownLoadStatusListenerAdapter(
                    DownLoadService.this, downLoadInfo));
        }
    }

    private static class DownLoadStatusListenerAdapter implements DownLoadUtil.DownLoadStatusListener {
        private Context context;
        private DownLoadInfo downLoadInfo;

        public DownLoadStatusListenerAdapter(Context context, DownLoadInfo downLoadInfo) {
            this.context = context;
            this.downLoadInfo = downLoadInfo;
        }

        @Override
        public void onDownload(int progress) {
            Intent intent = new Intent(downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR
                    + DownloadTaskStatusObserver.ON_DOWNLOAD);
            // setPackage limits delivery to this app's own receivers, matching the not-exported
            // registration in DownLoadTask.
            intent.setPackage(context.getPackageName());
            intent.putExtra(DownloadTaskStatusObserver.ON_DOWNLOAD, progress);
            context.sendBroadcast(intent);
        }

        @Override
        public void onStart() {
            Log.d(TAG, "onStart");
            Intent intent = new Intent(downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR
                    + DownloadTaskStatusObserver.ON_START);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "onFinish");
            Intent intent = new Intent(downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR
                    + DownloadTaskStatusObserver.ON_FINISH);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            stopDownloadService();
        }

        @Override
        public void onError(String error) {
            Log.d(TAG, "onError " + error);
            Intent intent = new Intent(downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR
                    + DownloadTaskStatusObserver.ON_ERROR);
            intent.setPackage(context.getPackageName());
            // DownLoadTask reads this extra into its error message.
            intent.putExtra(DownloadTaskStatusObserver.ON_ERROR, error);
            context.sendBroadcast(intent);
            stopDownloadService();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel");
            Intent intent = new Intent(downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR
                    + DownloadTaskStatusObserver.ON_CANCEL);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            stopDownloadService();
        }

        /**
         * Every terminal callback removes its url, but the service stops only when the map is
         * empty, so other urls keep downloading.
         */
        private void stopDownloadService() {
            listeners.remove(downLoadInfo.getUrl());
            // The cast holds because DownLoadRunnable always passes the service itself as the
            // context.
            if (listeners.isEmpty()) {
                ((DownLoadService) context).stopSelf();
                Log.d(TAG, "downloadService stop");
            }
        }
    }
}
