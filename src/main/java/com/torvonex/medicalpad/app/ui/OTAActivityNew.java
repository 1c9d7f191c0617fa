/*
 * Runs an over-the-air app update on top of the appupdate library's OTAActivity. It supplies the
 * check URL, a parser, the download file and task callbacks. onServiceConnected shows an update
 * passed in through the intent, starts a new check, or reattaches a callback to a task that is
 * already running. A successful check leads to showUpdateInfo, whose confirm button starts
 * prepareUpdate with downloadCallback. A successful download starts installUpdate with
 * installationCallback, and the activity finishes after a successful install. The updateInfo and
 * dataSource fields are filled by parseIntent and the callbacks and are returned through
 * getUpdateInfo and getDataSource.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.torvonex.appupdate.call.Call;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.task.DownloadDataSourceTask;
import com.torvonex.appupdate.task.NetowrkSniffingTask;
import com.torvonex.appupdate.task.TaskCallback;
import com.torvonex.appupdate.wrap.OTAActivity;
import com.torvonex.appupdate.wrap.OTAService;
import com.torvonex.medicalpad.app.ota.OTAParser;
import com.torvonex.medicalpad.app.util.DeviceInfo;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.UniqueDeviceUtil;

import java.io.File;

public class OTAActivityNew extends OTAActivity {
    /**
     * Null until downloadCallback succeeds.
     */
    DataSource dataSource;
    /**
     * Comes either from the "updateinfo" intent extra in parseIntent or from a successful check.
     */
    UpdateInfo updateInfo;

    private File dstFile;
    /**
     * Relative to external storage; getDstFile joins the two.
     */
    private static final String FILE_PATH = "HomeDoctor" + File.separator + "ota" + File.separator + "update.apk";
    public static final String SERVER_PATH = NetUtil.server("https://ota-server.example:8070/TF02/V2/appInfo/appOTA");

    @Override
    protected String getPostContent() {
        return null;
    }

    @Override
    protected String getUrl() {
        // Query carries the device unique id as sn, the app version code as innerVersion, and the
        // value found for the launcher_branch meta-data as branch.
        String url = NetUtil.createURL(SERVER_PATH, "sn=" + UniqueDeviceUtil.getDeviceUniqueId(this)
                + "&innerVersion=" + DeviceInfo.getAppVersionCode(this)
                + "&branch=" + DeviceInfo.getAppMetaData(this, "launcher_branch", "stock")).toString();
        Log.d("ota","url = "+url);
        return url;
    }

    @Override
    protected DataSource getDataSource() {
        return dataSource;
    }

    @Override
    protected DownloadDataSourceTask.IDownloadWorker getDownloadWorker() {
        return null;
    }

    @Override
    protected NetowrkSniffingTask.IUpdateInfoParse getParser() {
        return new OTAParser();
    }

    @Override
    protected File getDstFile() {
        // Built once and cached, so every later call returns the same File.
        if (dstFile == null) {
            dstFile = new File(Environment.getExternalStorageDirectory(), FILE_PATH);
        }
        return dstFile;
    }

    @Override
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    @Override
    protected void onServiceConnected() {
        // A new service with an update already known shows it without checking, and a new service
        // without one starts a check. Otherwise a task is already running, and the callback
        // matching its mode is attached. An unknown mode attaches none but still shows the
        // progress UI with a cancel button.
        if (getUpdateInfo() != null && getService().isServiceNewStarted()) {
            showUpdateInfo(getUpdateInfo());
        } else if (getService().isServiceNewStarted()) {
            checkUpdate(checkCallback);
        } else {
            switch (getService().getCurrentMode()) {
                case OTAService.MODE_CHECK_UPDATE:
                    getService().setCurrentTaskCallback(checkCallback);
                    break;
                case OTAService.MODE_PREPARE_DATAL:
                    getService().setCurrentTaskCallback(downloadCallback);
                    break;
                case OTAService.MODE_INSTALLATION:
                    getService().setCurrentTaskCallback(installationCallback);
                    break;
            }

            showInfo("");
            getProgressUi().setMessage("正在更新...").show();
            setNegativeButton("取消", ()-> OTAActivityNew.this.stopUpdate());
            setPositiveButton(null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 按屏幕尺寸调整窗口大小
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The cast truncates; on an 800x1280 display the window becomes 560 high and 1152 wide.
        attributes.height = (int) (0.7 * display.getHeight());
        attributes.width = (int) (0.9 * display.getWidth());
        getWindow().setAttributes(attributes);
        // Stays visible until checkCallback hides it.
        getProgressUi().setIndeterminate(false).setMessage("正在检测更新...").show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("updateinfo")) {
            updateInfo = (UpdateInfo) intent.getSerializableExtra("updateinfo");
        }
    }

    /**
     * The result is stored before anything else, so getUpdateInfo returns it. hasUpdate decides
     * between the update prompt and a "latest version" message whose button stops the update.
     */
    private final TaskCallback<UpdateInfo> checkCallback = new TaskCallback<UpdateInfo>() {

        @Override
        public void onTaskSuccess(Call<UpdateInfo> call, UpdateInfo result) throws Exception {
            updateInfo = result;
            getProgressUi().hide();
            if (result.hasUpdate) {
                showUpdateInfo(result);
            } else {
                showInfo("已经是最新的版本");
                setNegativeButton(null, null);
                setPositiveButton("确定", ()-> OTAActivityNew.this.stopUpdate());
            }
        }

        @Override
        public void onTaskFail(Call<UpdateInfo> call, Exception e) {
            getProgressUi().hide();
            showInfo("检测更新失败，请重试");
        }
    };

    private final TaskCallback<DataSource> downloadCallback = new TaskCallback<DataSource>() {
        @Override
        public void onTaskStart(Call<DataSource> call) {
            runOnUiThread(() -> getProgressUi().setIndeterminate(false).setMessage("下载中...")); // called on the task's thread
        }

        @Override
        public void onTaskSuccess(Call<DataSource> call, DataSource result) throws Exception {
            dataSource = result;
            getProgressUi().setIndeterminate(true);
            getProgressUi().hide();
            showInfo("下载更新包成功");
            setNegativeButton("取消", ()-> OTAActivityNew.this.hideself());
            setPositiveButton(null, null);
            // Installation starts straight away, with no extra confirmation; the cancel button
            // only calls hideself.
            installUpdate(installationCallback);
        }

        @Override
        public void onTaskFail(Call<DataSource> call, Exception e) {
            getProgressUi().setIndeterminate(true);
            getProgressUi().hide();
            showInfo("下载更新包失败，请重试");
            setNegativeButton(null, null);
            setPositiveButton("退出", ()-> OTAActivityNew.this.stopUpdate());
        }

        @Override
        public void onTaskProgress(Call<DataSource> call, int percent) throws Exception {
            // A percent of 42 shows the text 已下载42%.
            getProgressUi().setProgress(percent, "已下载" + percent + "%");
        }
    };
    TaskCallback<UpdateResult> installationCallback = new TaskCallback<UpdateResult>() {
        @Override
        public void onTaskStart(Call<UpdateResult> call) {
            runOnUiThread(() -> getProgressUi().setIndeterminate(false).setMessage("正在安装...")); // called on the task's thread
        }

        @Override
        public void onTaskPrompt(Call<UpdateResult> call, String content) {
        }

        @Override
        public void onTaskProgress(Call<UpdateResult> call, int percent) throws Exception {
            getProgressUi().setProgress(percent, "已安装" + percent + "%");
        }

        @Override
        public void onTaskSuccess(Call<UpdateResult> call, UpdateResult result) throws Exception {
            getProgressUi().setIndeterminate(true);
            getProgressUi().hide();
            showInfo("更新成功");
            setNegativeButton(null, null);
            setPositiveButton("确定", ()-> OTAActivityNew.this.hideself());
            // The success text and buttons are set, but the activity finishes right after.
            finish();
        }

        @Override
        public void onTaskFail(Call<UpdateResult> call, Exception e) {
            getProgressUi().hide();
            showInfo("安装更新失败，请重试");
            setNegativeButton(null, null);
            setPositiveButton("确定", ()-> OTAActivityNew.this.hideself());
        }
    };

    /**
     * Shows the change log and version, then wires the confirm button. Pressing it clears the
     * text, leaves only a cancel button, shows the progress UI and starts the download with
     * downloadCallback.
     */
    final void showUpdateInfo(UpdateInfo result) {
        getProgressUi().hide();
        showInfo(genUpdateText(result));
        showTitle(getVersionName(result));
        setPositiveButton("更新", ()->{
            showInfo("");
            setNegativeButton("取消", ()->OTAActivityNew.this.stopUpdate() );
            setPositiveButton(null, null);
            getProgressUi().setIndeterminate(false);
            getProgressUi().setMessage("开始下载更新包...");
            getProgressUi().show();
            prepareUpdate(downloadCallback);
        });
        setNegativeButton("取消", ()-> OTAActivityNew.this.stopUpdate() );
    }

    /**
     * An empty change log yields only the header line.
     */
    private String genUpdateText(UpdateInfo result) {
        if (!TextUtils.isEmpty(result.getChangeLog())) {
            return "本次更新: \n" + result.getChangeLog();
        }
        return "本次更新: ";
    }

    /**
     * Without a version name the title is just the bare "new version" text.
     */
    private String getVersionName(UpdateInfo result) {
        if (!TextUtils.isEmpty(result.getVersionName())) {
            return "发现新版本" + result.getVersionName();
        }
        return "发现新版本";
    }
}
