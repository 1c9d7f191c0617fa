/*
 * Keeps one process-wide registry of DownLoadTask objects keyed by each task's unique code.
 * createTask returns the existing task for the same url and path or builds one, registering the
 * manager itself and then a NotificationItem as its observers. Because the manager observes every
 * task it creates, the finish, error and cancel callbacks unregister the task's receiver and drop
 * it from the map, so a later createTask for the same pair builds a fresh task.
 */
package com.zalbedex;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 对多个DownLoadTask 统一管理，实现下载任务在App内部的单例
 */
public class DownLoadManager implements DownloadTaskStatusObserver {
    private final static String TAG = "DownLoadManager";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DownLoadManager downloadManager;
    private Context context;
    private Map<Integer, DownLoadTask> downLoadTasks = new HashMap<>();

    private DownLoadManager(Context context) {
        // Only the context from the first getInstance call is stored; later callers' contexts are
        // ignored.
        this.context = context;
    }

    public static DownLoadManager getInstance(Context context) {
        if (downloadManager == null) {
            synchronized (DownLoadManager.class) {
                if (downloadManager == null) {
                    downloadManager = new DownLoadManager(context);
                }
            }
        }
        return downloadManager;
    }

    /**
     * Tasks are keyed by the hash of url + path, the task's unique code. The lookup comes before a
     * new DownLoadTask is built, since its constructor deletes any file at that path.
     */
    public synchronized DownLoadTask createTask(String url, File file, boolean autoName) {
        // A null file leaves DownLoadInfo to choose its default download directory.
        String path = file == null ? null : file.getAbsolutePath();
        DownLoadInfo downLoadInfo = new DownLoadInfo(url, path, autoName);
        int key = DownLoadTask.uniqueCodeOf(downLoadInfo);
        if (!downLoadTasks.containsKey(key)) {
            DownLoadTask downloadTask = new DownLoadTask(context, downLoadInfo);
            downLoadTasks.put(downloadTask.getUniqueCode(), downloadTask);
            downloadTask.registerObserver(this);
            //创建通知栏组件的被动回调
            downloadTask.registerObserver(new NotificationItem(context));
            return downloadTask;
        }
        return downLoadTasks.get(key);
    }

    public DownLoadTask getDownLoadTask(int uniqueTag) {
        return downLoadTasks.get(uniqueTag);
    }

    private void remove(DownLoadTask task) {
        Log.d(TAG, "before remove size = " + downLoadTasks.size());
        Log.d(TAG, "remove return " + task.toString());
        downLoadTasks.remove(task.getUniqueCode());
        Log.d(TAG, "after remove size = " + downLoadTasks.size());
    }

    @Override
    public void onStart(DownLoadTask task) {

    }

    @Override
    public void onDownload(DownLoadTask task) {

    }

    @Override
    public void onFinish(DownLoadTask task) {
        // Marked finished before removal so a later cancel on this task object leaves the
        // completed file in place.
        task.setFinished(true);
        task.unRegisterReceiver();
        remove(task);
    }

    @Override
    public void onError(DownLoadTask task) {
        // An error deletes the partial file, whereas onCancel leaves the file to whatever
        // DownLoadTask.cancel or pause already decided.
        task.deleteFile();
        task.unRegisterReceiver();
        remove(task);

    }

    @Override
    public void onCancel(DownLoadTask task) {
        task.unRegisterReceiver();
        remove(task);
    }
}
