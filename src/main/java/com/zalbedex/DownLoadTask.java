/*
 * Represents one download of a url to a file and relays its status to observers. start registers a
 * receiver for the five url-specific actions and launches DownLoadService with the DownLoadInfo.
 * The service's broadcasts reach the receiver, which takes the action name after SEPARATOR and
 * calls the observer method of that name by reflection on each registered observer. cancel and
 * pause stop the HTTP call through DownLoadUtil, with cancel also deleting an unfinished file; the
 * manager calls setFinished and unRegisterReceiver from its callbacks.
 */
package com.zalbedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * DownLoadTask进行下载任务的发起，回调由其中的BroadReceiver完成
 * 引用需要同步每个时刻每个DownLoadTask只有一个开始下载
 * 使用观察者实现回调的链接式结构
 */
public class DownLoadTask implements DownloadTaskObservable {
    private static final String TAG = "DownLoadTask";
    private Context context;
    private DownLoadInfo downLoadInfo;
    private int uniqueCode;//唯一标识，基于downloadInfo中的url和filePath
    /**
     * Guards unregisterReceiver so it runs only while a registration made by start is active.
     */
    private boolean hasRegisted;
    private int taskProgress;//通过getTaskProgress获取
    private boolean finished;
    private boolean isStart;//任务是否启动，防止多次启动自身
    private String errorMsg = "no error!";

    private List<DownloadTaskStatusObserver> allObservers = new ArrayList<>();

    protected DownLoadTask(Context context, DownLoadInfo downLoadInfo) {
        this.context = context;
        this.downLoadInfo = downLoadInfo;
        // Together with the reset to offset 0, this makes every newly built task download from
        // scratch, whatever resume offset DownLoadInfo derived from an existing file.
        deleteFile();//删除旧的文件
        downLoadInfo.setStartDownloadIndex(0);
        createUniqueTag();
        Log.d(TAG, "create DownLoadTask  " + toString());
    }

    /**
     * No Handler is passed at registration, so onReceive, and with it every observer call, runs on
     * the main thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //通知所有的观察者回调
            notifyAllObservers(intent);
        }
    };

    private void createUniqueTag() {
        // 以url+filePath的hashcode作为uniqueTag
        uniqueCode = uniqueCodeOf(downLoadInfo);
    }

    /** The code a task for this info gets, so the manager can look a task up before making one. */
    static int uniqueCodeOf(DownLoadInfo downLoadInfo) {
        // The code hashes the url and path joined together, so equal url and path strings always
        // give the same code, whichever DownLoadInfo instance holds them.
        return (downLoadInfo.getUrl() + downLoadInfo.getFilePath()).hashCode();
    }

    /**
     * 开始下载任务
     */
    public synchronized void start() {
        // isStart is set first so repeated calls on this task register the receiver and start the
        // service only once.
        if (!isStart) {
            isStart = true;
            // From TIRAMISU the flagged overload is used; RECEIVER_NOT_EXPORTED accepts only
            // broadcasts from this app, which matches setPackage on the service's intents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, makeDownloadIntentFilter(),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, makeDownloadIntentFilter());
            }
            hasRegisted = true;
            Log.d(TAG, "registerReceiver  " + toString());
            Log.d(TAG, "context = " + context.toString());
            Intent intent = new Intent(context, DownLoadService.class);
            intent.putExtra(DownLoadService.DOWNLOAD_INFO_KEY, downLoadInfo);
            context.startService(intent);
        }
    }

    void unRegisterReceiver() {
        // unregisterReceiver throws for a receiver that is not registered; any exception here is
        // printed and swallowed.
        try {
            if (hasRegisted) {
                context.unregisterReceiver(receiver);
                hasRegisted = false;
            }
            Log.d(TAG, "unregisterReceiver  " + toString());
            Log.d(TAG, "context = " + context.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancel(boolean removeFile) {
        DownLoadUtil.cancelDownload(downLoadInfo);
        // DownLoadUtil.cancelDownload only cancels a call it still stores; OkHttp then fails the
        // call, and the callback reports onCancel. The finished check keeps a completed file even
        // on cancel.
        if (!finished && removeFile) {
            deleteFile();
        }
    }

    /**
     * 删除存储文件
     */
    public void deleteFile() {
        File file = new File(downLoadInfo.getFilePath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 取消下载，清空下载的文件
     */
    public void cancel() {
        cancel(true);
    }

    /**
     * 暂停下载，不清空下载文件
     */
    public void pause() {
        cancel(false);
    }

    public int getUniqueCode() {
        return uniqueCode;
    }

    //产生广播监听
    private IntentFilter makeDownloadIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(
                downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR + DownloadTaskStatusObserver.ON_DOWNLOAD);
        intentFilter.addAction(
                downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR + DownloadTaskStatusObserver.ON_FINISH);
        intentFilter.addAction(
                downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR + DownloadTaskStatusObserver.ON_ERROR);
        intentFilter.addAction(
                downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR + DownloadTaskStatusObserver.ON_START);
        intentFilter.addAction(
                downLoadInfo.getUrl() + DownloadTaskStatusObserver.SEPARATOR + DownloadTaskStatusObserver.ON_CANCEL);
        return intentFilter;
    }

    //观察者相关
    //-----------------------------------------------------------------

    @Override
    public void registerObserver(DownloadTaskStatusObserver observer) {
        if (observer == null) {
            return;
        }
        // Duplicates are allowed, and each added entry is called on every broadcast.
        allObservers.add(observer);
        Log.d(TAG, "registerObserver size = " + allObservers.size());
    }

    @Override
    public void removeObserver(DownloadTaskStatusObserver observer) {
        // indexOf uses equals, so only the first matching entry is removed when an observer was
        // added twice.
        int position = allObservers.indexOf(observer);
        if (position >= 0) {
            allObservers.remove(position);
        }
    }

    @Override
    public void notifyAllObservers(Object o) {
        handleCallback(o);
    }

    /**
     * 遍历每个观察者
     */
    private void handleCallback(Object o) {
        if (!(o instanceof Intent)) {
            return;
        }
        Intent intent = (Intent)o;
        String action =
                intent.getAction().split(DownloadTaskStatusObserver.SEPARATOR)[1];// 得到广播传递的动作action
        // Only onDownload broadcasts carry this extra, so every other action yields -1 and resets
        // taskProgress to 0.
        int progress = intent.getIntExtra(DownloadTaskStatusObserver.ON_DOWNLOAD, -1);//下载进度
        taskProgress = progress == -1 ? 0 : progress;
        String error = intent.getStringExtra(DownloadTaskStatusObserver.ON_ERROR);
        // Only onError carries text; other actions keep the previous message.
        errorMsg = error != null ? error : errorMsg;

        // For a DownLoadTask this is (DownLoadTask), the parameter list of every observer
        // interface method, so getMethod("onFinish", ...) finds onFinish(DownLoadTask).
        Class[] argsTypes = { getClass() };

        Class observerClass;
        Method method;
        // 使用反射按照其action名称取出观察者中的对应方法
        for (DownloadTaskStatusObserver downloadTaskStatusObserver : allObservers) {
            observerClass = downloadTaskStatusObserver.getClass();
            try {
                // getMethod finds public methods only, which implementations of interface methods
                // always are.
                method = observerClass.getMethod(action, argsTypes);
                method.setAccessible(true); // the observer may be an anonymous class of another package
                // An exception thrown by an observer arrives wrapped in InvocationTargetException
                // and is only printed, so the remaining observers still run.
                method.invoke(downloadTaskStatusObserver, this);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getTaskProgress() {
        return taskProgress;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public DownLoadInfo getDownLoadInfo() {
        return downLoadInfo;
    }
}
