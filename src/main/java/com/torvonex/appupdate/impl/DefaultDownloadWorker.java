/*
 * Adapts DownLoadManager to the IDownloadWorker contract used by DownloadDataSourceTask.
 * setExtraParams must supply the Context before startDownload runs. startDownload creates a task
 * for the url and file, attaches an observer and starts it. The observer turns each library event
 * into a call on the shared TaskCallback: progress and start pass straight through, finish reports
 * a DataSource that points at the target file, and error or cancel report failure. Because isSync
 * returns false, the caller must wait for onTaskSuccess or onTaskFail itself. stopDownload cancels
 * the task if one was started.
 */
package com.torvonex.appupdate.impl;

import android.content.Context;
import android.util.Log;

import com.zalbedex.DownLoadManager;
import com.zalbedex.DownLoadTask;
import com.zalbedex.DownloadTaskStatusObserver;
import com.torvonex.appupdate.TaskCanceledException;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.task.DownloadDataSourceTask;
import com.torvonex.appupdate.task.TaskCallback;

import java.io.File;

public class DefaultDownloadWorker extends DownloadDataSourceTask.IDownloadWorker {
    private Context          context;
    private TaskCallback<DataSource> callback;
    private DownLoadTask     task;
    private String                  url;
    private File                    file;
    private boolean DEBUG                   = true;
    private String TAG                     = getClass().getSimpleName();

    @Override
    public DownloadDataSourceTask.IDownloadWorker setExtraParams(Object... obj) {
        // The first extra argument must be a Context; startDownload passes it to
        // DownLoadManager.getInstance, so this has to run before the download starts.
        context = (Context) obj[0];
        return this;
    }

    @Override
    public boolean isSync() {
        // Results arrive later through the observer callbacks, so DownloadDataSourceTask polls its
        // callback instead of reading a result right after startDownload.
        return false;
    }

    @Override
    public DefaultDownloadWorker setTaskCallback(TaskCallback<DataSource> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public TaskCallback<DataSource> taskCallback() {
        return callback;
    }

    /**
     * The url and file are kept here because the base constructor stores neither.
     */
    public DefaultDownloadWorker(String url, File file) {
        super(url, file);
        this.url = url;
        this.file = file;
    }

    @Override
    public void startDownload() {
        // Each call creates a new task and replaces the previous reference, so stopDownload only
        // reaches the most recent one.
        task = DownLoadManager.getInstance(context).createTask(url, file, false);
        task.registerObserver(new DownloadTaskStatusObserver() {

            @Override
            public void onDownload(DownLoadTask task) {
                if (DEBUG) {
                    Log.d(TAG, "onDownload, progress = " + task.getTaskProgress());
                }
                if (taskCallback() != null) {
                    try {
                        // The Call argument is null because this worker has no Call;
                        // DownloadDataSourceTask's InternalCallback relays progress to its own
                        // Call. Exceptions from the callback are caught and printed rather than
                        // thrown back into the library's observer.
                        taskCallback().onTaskProgress(null, task.getTaskProgress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart(DownLoadTask task) {
                if (DEBUG) {
                    Log.d(TAG, "onStart");
                }
                if (taskCallback() != null) {
                    try {
                        taskCallback().onTaskStart(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(DownLoadTask task) {
                if (DEBUG) {
                    Log.d(TAG, "onFinish");
                }
                if (taskCallback() != null) {
                    try {
                        // Success carries only the target file, with no stream or message, so
                        // hasFile is true for the waiting task's MD5 check.
                        taskCallback().onTaskSuccess(null, new DataSource(file, null, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(DownLoadTask task) {
                if (DEBUG) {
                    Log.d(TAG, "onError, msg = " + task.getErrorMsg());
                }
                // 失败了用DownLoadTask.getErrorMsg()获取失败信息
                if (taskCallback() != null) {
                    try {
                        // The library's error text becomes the message of the exception that
                        // DownloadDataSourceTask rethrows from genResult.
                        taskCallback().onTaskFail(null, new RuntimeException(task.getErrorMsg()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancel(DownLoadTask task) {
                if (DEBUG) {
                    Log.d(TAG, "onCancel");
                }
                if (taskCallback() != null) {
                    try {
                        // Cancellation is reported as a failure with TaskCanceledException, which
                        // sets finish and lets the waiting task leave its loop.
                        taskCallback().onTaskFail(null, new TaskCanceledException());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        // The observer is attached before start, so events from the start onward reach the
        // callback.
        task.start();
    }

    @Override
    public void stopDownload() {
        if (task != null) {
            // Does nothing if startDownload has not run yet.
            task.cancel();
        }
    }
}
