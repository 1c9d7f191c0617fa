/*
 * Downloads the update file described by an UpdateInfo into a target File and returns it as a
 * DataSource. isParamsValid must run first: it extracts the UpdateInfo, url and file, plus an
 * optional Context and an optional custom IDownloadWorker. genResult reuses an existing file whose
 * MD5 matches. Otherwise it gets a worker and starts it; for an asynchronous worker it polls
 * InternalCallback until success or failure is reported, or until tryCancel sets canceled. A
 * downloaded file that fails the MD5 check is deleted. Worker progress and prompts reach this
 * task's own Call through InternalCallback.
 */
package com.torvonex.appupdate.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvonex.appupdate.TaskCanceledException;
import com.torvonex.appupdate.UpdateFactory;
import com.torvonex.appupdate.Utils;
import com.torvonex.appupdate.call.Call;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;

import java.io.File;
import java.io.IOException;

public class DownloadDataSourceTask extends DataSourceTask {
    private UpdateInfo         updateInfo;

    private String                      url;

    private File                        file;

    private IDownloadWorker    downloadWorker;

    private Context                     context;

    private boolean DEBUG            = true;
    private String TAG                     = getClass().getSimpleName();
    /**
     * volatile because tryCancel runs on a different thread from the polling loop in genResult.
     */
    private volatile boolean canceled      = false;

    @Override
    public boolean isParamsValid() {
        if (params() == null || params().length == 0) {
            if (DEBUG) Log.d(TAG, "params error");
            return false;
        }
        // Index 0 must be an UpdateInfo with a non-empty url, and index 1 must be the target File.
        if (!(params()[0] != null && params()[0] instanceof UpdateInfo)) {
            if (DEBUG) Log.d(TAG, "params 0 error");
            return false;
        }
        updateInfo = (UpdateInfo) params()[0];
        url = updateInfo.getUrl();
        if (TextUtils.isEmpty(url)) {
            if (DEBUG) Log.d(TAG, "params 0 error url is null");
            return false;
        }
        if (!(params()[1] != null && params()[1] instanceof File)) {
            if (DEBUG) Log.d(TAG, "params 1 error");
            return false;
        }
        file = (File) params()[1];
        // Index 2 (Context) and index 3 (worker) are optional; a value of the wrong type is
        // ignored rather than rejected.
        if (params().length > 2) {
            if (params()[2] != null && params()[2] instanceof Context) context = (Context) params()[2];
        }
        if (params().length > 3) {
            if (params()[3] != null && params()[3] instanceof IDownloadWorker) {
                downloadWorker = (IDownloadWorker) params()[3];
                // A caller-supplied worker gets an InternalCallback here, replacing any callback
                // it had, so genResult can cast that callback and wait on it.
                downloadWorker.setTaskCallback(new InternalCallback());
            }
        }
        return true;
    }

    @Override
    public void tryCancel() {
        if (downloadWorker != null) {
            downloadWorker.stopDownload();
        }
        // Setting the flag makes the wait loop in genResult exit and throw TaskCanceledException,
        // even if the worker never calls back.
        canceled = true;
    }

    @Override
    protected DataSource genResult() throws Exception {
        processTaskOnStart();
        processTaskOnPrompt("正在准备环境");
        // If the target already exists with a matching digest, the download is skipped; a file
        // that does not match falls through to the download.
        if (file.exists()) {
            String localMd5 = Utils.genMD5(file);
            if (localMd5 != null && localMd5.equalsIgnoreCase(updateInfo.getMd5())) {
                // 目标文件已经存在并且md5校验通过，满足期望，直接返回目标apk的DataSource
                return new DataSource(file, null, null);
            }
        }
        if (downloadWorker == null) {
            // When no worker was supplied, UpdateFactory provides one, wired with a fresh
            // InternalCallback and the optional Context.
            downloadWorker = UpdateFactory.getDownloadWorker(url, file).setTaskCallback(new InternalCallback()).setExtraParams(context);
        }
        if (downloadWorker.taskCallback() == null) {
            throw new IllegalArgumentException("callback can't be null");
        }
        InternalCallback callback = (InternalCallback) downloadWorker.taskCallback();
        // The parent directories are created so the worker has a place to write the file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        downloadWorker.startDownload();
        // For a worker whose isSync is true, the callback is read right after startDownload
        // returns, with no waiting.
        if (!downloadWorker.isSync()) {
            // 等待下载操作完成
            while (!canceled && !callback.finish) { Thread.sleep(10); }
            if (canceled) {
                // 下载任务已取消
                throw new TaskCanceledException();
            }
        }
        if (callback.result == null) { // 不判断canceled, 足够的理由相信，在onTaskSuccess方法里面一定同时设置了result, onTaskFail一定同时设置了exception
            throw callback.exception;
        }
        DataSource result = callback.result;
        String expectedMd5 = updateInfo.getMd5();
        // The downloaded file is checked only when the result has a file and an expected digest
        // exists; when the expected MD5 is empty, the file is returned unchecked.
        if (result.hasFile() && !TextUtils.isEmpty(expectedMd5)) {
            String downloadedMd5 = Utils.genMD5(result.file);
            if (downloadedMd5 == null || !downloadedMd5.equalsIgnoreCase(expectedMd5)) {
                result.file.delete();
                throw new IOException("md5 check failed");
            }
        }
        return result;
    }

    /**
     * Bridges worker events back into this task: success and failure fill result or exception and
     * then set finish. Progress and prompts go through the base helpers to this task's Call.
     * finish is volatile so the polling thread sees it, and result or exception is written before
     * finish.
     */
    private class InternalCallback implements TaskCallback<DataSource> {
        public volatile boolean finish = false;
        public DataSource result;
        public Exception exception;
        @Override
        public void onTaskSuccess(Call<DataSource> call, DataSource dataSource) throws Exception {
            result = dataSource;
            finish = true;
        }

        @Override
        public void onTaskFail(Call<DataSource> call, Exception e) {
            exception = e;
            finish = true;
        }

        @Override
        public void onTaskProgress(Call<DataSource> call, int progress) throws Exception {
            processTaskOnProgress(progress);
        }

        @Override
        public void onTaskPrompt(Call<DataSource> call, String prompt) {
            processTaskOnPrompt(prompt);
        }
    }

    /**
     * Contract for a pluggable downloader. The constructor arguments are not stored here, so each
     * implementation keeps its own url and file.
     */
    public static abstract class IDownloadWorker {

        public IDownloadWorker(String url, File file) { }

        public IDownloadWorker setExtraParams(Object... obj) {
            return this;
        }

        public abstract IDownloadWorker setTaskCallback(TaskCallback<DataSource> callback);

        public abstract TaskCallback<DataSource> taskCallback();

        public abstract void startDownload();

        public abstract void stopDownload();

        public abstract boolean isSync();
    }

}
