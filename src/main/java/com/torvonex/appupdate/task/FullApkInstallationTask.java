/*
 * Installs a complete APK. isParamsValid requires exactly two parameters, a DataSource and then a
 * Context, and stores both. genResult reports start and a preparation prompt, then hands the
 * DataSource's file to Utils.installFullApk. Any exception from installation is printed and
 * rethrown, so the task fails instead of returning a result. The UpdateResult it returns keeps
 * success false, because the empty constructor is used.
 */
package com.torvonex.appupdate.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torvonex.appupdate.Utils;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateResult;

/**
 * 全量安装任务
 */
public class FullApkInstallationTask extends InstallationTask {

    private DataSource                dataSource;

    private Context                         context;
    private boolean DEBUG                   = true;
    private String TAG                     = getClass().getSimpleName();

    private BroadcastReceiver packageReceiver       = new BroadcastReceiver() {

                                                        @Override
                                                        public void onReceive(Context context, Intent intent) {
                                                        }
                                                    };

    @Override
    public boolean isParamsValid() {
        // Index 0 must be the DataSource and index 1 the Context; no other count is accepted.
        if (params() == null || params().length != 2) {
            if (DEBUG) Log.d(TAG, "params error");
            return false;
        }
        if (!(params()[0] != null && params()[0] instanceof DataSource)) {
            if (DEBUG) Log.d(TAG, "params 0 error");
            return false;
        }
        dataSource = (DataSource) params()[0];
        if (!(params()[1] != null && params()[1] instanceof Context)) {
            if (DEBUG) Log.d(TAG, "params 1 error");
            return false;
        }
        context = (Context) params()[1];
        return true;
    }

    /**
     * No cancel handling; tryCancel leaves a running installation alone.
     */
    @Override
    public void tryCancel() {}

    @Override
    protected UpdateResult genResult() throws Exception {
        processTaskOnStart();
        processTaskOnPrompt("正在准备环境");

        Log.d(TAG, "start install package");
        try {
            // Only dataSource.file is used; the stream and message are ignored.
            Utils.installFullApk(context, dataSource.file);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return new UpdateResult();
    }
}
