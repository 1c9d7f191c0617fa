/*
 * Runs the three update steps on one lazily created UpdateClient. It forwards their events to
 * whichever TaskCallback a screen has registered at the moment each event arrives. Each step
 * stores its Call for cancelling, registers the caller's callback and sets currentMode before
 * executing. When no screen listens, a finished check or failed download stops the service, and a
 * finished download installs on its own. An installation stops the service when it succeeds or
 * fails, and OTAActivity reads currentMode on destroy to decide whether to stop it.
 */
package com.torvonex.appupdate.wrap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torvonex.appupdate.UpdateClient;
import com.torvonex.appupdate.call.Call;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.task.DownloadDataSourceTask;
import com.torvonex.appupdate.task.NetowrkSniffingTask;
import com.torvonex.appupdate.task.TaskCallback;

import java.io.File;

/**
 * 该类封装了客户端ota升级几个服务步骤，向界面提供了检测升级、准备升级资料、安装升级包等调用方法，支持服务独立运行
 * 界面断开后，后台可继续完成升级
 */

public class OTAService extends Service {
    private boolean DEBUG = true;
    private String TAG = getClass().getSimpleName();
    /**
     * 空闲状态
     */
    public static final int MODE_NORMAL = 0;
    /**
     * 检测升级
     */
    public static final int MODE_CHECK_UPDATE = 1;
    /**
     * 下载升级包
     */
    public static final int MODE_PREPARE_DATAL = 2;

    /**
     * Installation in progress; like the other busy modes, it returns to MODE_NORMAL when the task
     * succeeds or fails.
     */
    public static final int MODE_INSTALLATION = 3;
    public static final String KEY_AUTO_CHECK = "auto_check";
    private int currentMode = MODE_NORMAL;
    private UpdateClient client;
    /**
     * The call of the latest step, kept so stopUpdate can cancel it; each new step overwrites it.
     */
    private Call call;
    private MyBinder binder = new MyBinder();
    /**
     * The screen's listener, or null while no screen is attached. The wrappers read it on every
     * event, so a reattached screen receives later events of a running task.
     */
    private TaskCallback currentTaskCallback;

    @Override
    public void onCreate() {
        if (DEBUG) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) Log.d(TAG, "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DEBUG) Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (DEBUG) Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) Log.d(TAG, "onStartCommand, intent = " + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Local binder that hands bound clients this service instance directly.
     */
    public class MyBinder extends Binder {
        public OTAService getService() {
            return OTAService.this;
        }
    }

    /**
     * One client serves all steps, so settings made for one step stay in place for the next.
     */
    private UpdateClient getClient() {
        if (client == null) {
            client = new UpdateClient();
        }
        return client;
    }

    public void checkUpdate(String url, String content, NetowrkSniffingTask.IUpdateInfoParse parser, TaskCallback<UpdateInfo> stateCallback) {
        getClient().setSniffngUrl(url);
        getClient().setSniffngContent(content);
        getClient().setSniffngInfoParse(parser);

        call = getClient().sniffingCall();
        // Callback and mode are set before execute so any event the call reports already sees
        // them.
        setCurrentTaskCallback(stateCallback);
        currentMode = MODE_CHECK_UPDATE;
        call.execute(new CallbackWrapper<UpdateInfo>() {
            @Override
            public void onTaskSuccess(Call<UpdateInfo> call, UpdateInfo result) throws Exception {
                super.onTaskSuccess(call, result);
                // With no screen attached nobody uses the result, so the service ends itself.
                if (getCurrentTaskCallback() == null) {
                    stopSelf();
                }
            }

            @Override
            public void onTaskFail(Call<UpdateInfo> call, Exception e) {
                super.onTaskFail(call, e);
                if (getCurrentTaskCallback() == null) {
                    stopSelf();
                }
            }
        });
    }

    public void prepareDataSource(File dstFile, UpdateInfo updateInfo, TaskCallback<DataSource> stateCallback, DownloadDataSourceTask.IDownloadWorker mDownloadWorker) {
        getClient().setContext(OTAService.this);
        getClient().setDatasourceFile(dstFile);
        getClient().setDatasourceUpdateInfo(updateInfo);
        getClient().setDatasourceDownloadWorker(mDownloadWorker);

        call = getClient().dataSourceCall();
        setCurrentTaskCallback(stateCallback);
        currentMode = MODE_PREPARE_DATAL;
        call.execute(new CallbackWrapper<DataSource>() {
            @Override
            public void onTaskSuccess(Call<DataSource> call, DataSource result) throws Exception {
                super.onTaskSuccess(call, result);
                if (getCurrentTaskCallback() != null) {//界面仍在监听时交由界面处理，否则在后台直接安装
                    return;
                }
                // The background install passes a null callback, leaving events to the internal
                // wrapper only.
                installUpdate(result, null);
            }

            @Override
            public void onTaskFail(Call<DataSource> call, Exception e) {
                super.onTaskFail(call, e);
                // A failed download stops the service whether or not a screen is attached.
                stopSelf();
            }
        });
    }

    public void installUpdate(DataSource dataSource, TaskCallback<UpdateResult> stateCallback) {
        getClient().setContext(getApplicationContext());
        getClient().setDataSource(dataSource);

        call = getClient().installationCall();
        setCurrentTaskCallback(stateCallback);
        currentMode = MODE_INSTALLATION;
        // All installations share one wrapper, which stops the service once the result is in.
        call.execute(internalInstallCallback);
    }

    public void setCurrentTaskCallback(TaskCallback callback) {
        this.currentTaskCallback = callback;
    }

    public TaskCallback getCurrentTaskCallback() {
        return currentTaskCallback;
    }

    public void stopUpdate() {
        if (call != null) {
            call.cancel();
        }
        // stopSelf only ends the started state; while a screen is still bound, Android keeps the
        // service until that screen unbinds.
        stopSelf();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    private TaskCallback<UpdateResult> internalInstallCallback = new CallbackWrapper<UpdateResult>() {
        @Override
        public void onTaskSuccess(Call<UpdateResult> call, UpdateResult result) throws Exception  {
            super.onTaskSuccess(call, result);
            stopSelf();
        }

        @Override
        public void onTaskFail(Call<UpdateResult> call, Exception e) {
            super.onTaskFail(call, e);
            stopSelf();
        }
    };

    public boolean isServiceNewStarted() {
        // True until the first step creates the client, meaning no step has run in this service
        // instance.
        return client == null;
    }
    /**
     * Forwards every event to the screen callback current at the time it fires. On success or
     * failure it resets currentMode to MODE_NORMAL before forwarding, so a screen reacting to the
     * result reads the idle mode.
     */
    private class CallbackWrapper<E> implements TaskCallback<E> {
        TaskCallback<E> otherCallback;

        public CallbackWrapper<E> setTaskCallback(TaskCallback<E> otherCallback) {
            this.otherCallback = otherCallback;
            return this;
        }

        @Override
        public void onTaskSuccess(Call<E> call, E result) throws Exception {
            currentMode = MODE_NORMAL;
            if (getCurrentTaskCallback() != null) {
                getCurrentTaskCallback().onTaskSuccess(call, result);
            }
        }

        @Override
        public void onTaskFail(Call<E> call, Exception e) {
            currentMode = MODE_NORMAL;
            if (getCurrentTaskCallback() != null) {
                getCurrentTaskCallback().onTaskFail(call, e);
            }
        }

        @Override
        public void onTaskProgress(Call<E> call, int progress) throws Exception {
            if (getCurrentTaskCallback() != null) {
                getCurrentTaskCallback().onTaskProgress(call, progress);
            }
        }

        @Override
        public void onTaskStart(Call<E> call) {
            if (getCurrentTaskCallback() != null) {
                getCurrentTaskCallback().onTaskStart(call);
            }
        }

        @Override
        public void onTaskPrompt(Call<E> call, String message) {
            if (getCurrentTaskCallback() != null) {
                getCurrentTaskCallback().onTaskPrompt(call, message);
            }
        }
    }
}
