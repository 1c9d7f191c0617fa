/*
 * Hosts the update dialog and hands each update step to OTAService, which runs the work so it can
 * outlive the screen. onCreate wires the views and default buttons, then binds and starts the
 * service. A step requested before the binding completes is parked on the connection and run once
 * the service arrives. Subclasses supply each step's inputs and the UpdateInfo, while mProgressUi
 * maps progress onto the bar and its text.
 */
package com.torvonex.appupdate.wrap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonex.appupdate.R;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.task.DownloadDataSourceTask;
import com.torvonex.appupdate.task.NetowrkSniffingTask;
import com.torvonex.appupdate.task.TaskCallback;
import com.torvonex.appupdate.ui.IProgressUi;
import com.torvonex.appupdate.ui.IUpdateUi;

import java.io.File;

/**
 * 实现OTA升级的用户对话框界面
 * 该界面封装了检测升级、下载升级包、安装升级包几个步骤
 * 通过mProgressUi提供IProgressUi对象，获取对象后设置进度条位置及最大进度，并且支持显示进度文字或不显示进度文字两种模式；
 * 用户可以自定义标准按钮(确定，取消按钮)的文字和对话框标题文字；
 * 提供检测、下载、安装几个步骤的函数，支持单独调用及顺次调用
 * 借助OTAService在后台执行升级，由于界面可能在升级过程中被回收，后台用于保持升级状态
 */

public abstract class OTAActivity extends AppCompatActivity implements IUpdateUi {
    /**
     * Subclass hooks that supply the step inputs. The parser, url and post content feed
     * checkUpdate, the destination file and download worker feed prepareUpdate, and the data
     * source feeds installUpdate. Each is read when its step actually runs, which may be after a
     * deferred bind.
     */
    protected abstract NetowrkSniffingTask.IUpdateInfoParse getParser();

    protected abstract DataSource getDataSource();

    protected abstract File getDstFile();

    protected abstract DownloadDataSourceTask.IDownloadWorker getDownloadWorker();

    protected abstract String getUrl();

    protected abstract String getPostContent();
    public static final String KEY_CONTENT="content";
    public static final String KEY_URL="url";
    public static final String KEY_PARSER="parser";
    public static final String KEY_UPDATEINFO="updateinfo";
    private boolean DEBUG = true;
    private String TAG = getClass().getSimpleName();
    /**
     * Null until onServiceConnected sets it; checkServiceAndDo uses that to choose between running
     * a step now and binding first.
     */
    private OTAService service;
    /**
     * One connection object serves every bind and the final unbindService, so a step parked on it
     * is run by this same connection.
     */
    private MyServiceConnection connection = new MyServiceConnection();
    private TextView titleTv;
    private TextView contentTv;
    private TextView progressTv;
    private ProgressBar progressBar;
    private Button okButton;
    private Button cancelButton;

    private String jsonContent;
    private String url;
    private NetowrkSniffingTask.IUpdateInfoParse parser;

    protected int getLayoutId(){
        return R.layout.activity_library_ota;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initRes();
        // Binding gives this screen a handle on the service. Starting it as well keeps it alive
        // after unbind until stopSelf, which lets a download continue once the screen is gone.
        doBindService(connection);
        startService(new Intent(this, OTAService.class));

        parseIntent(getIntent());

    }

    /**
     * 解析传递的intent信息，供子类覆盖
     */
    protected void parseIntent(Intent intent){

    }

    public OTAService getService() {
        return service;
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Detach first so the service stops forwarding events to this destroyed screen. A running
        // download or installation then carries on and finishes in the background, while an idle
        // or checking service is stopped. A service that never connected has nothing to detach.
        if (service != null) {
            service.setCurrentTaskCallback(null);//解除界面对后台任务回调的关联
            if (service.getCurrentMode() == OTAService.MODE_CHECK_UPDATE||
                    service.getCurrentMode()==OTAService.MODE_NORMAL) {
                stopUpdate();
            }
        }
        unbindService(connection);
    }

    private void doBindService(ServiceConnection connection) {
        bindService(new Intent(this, OTAService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public IProgressUi getProgressUi() {
        return mProgressUi;
    }

    @Override
    public String getPositiveButtonText() {
        return okButton.getText().toString();
    }

    @Override
    public void setPositiveButton(String name, Runnable action) {
        // A null or empty name hides the button. With a name, a null action leaves the previously
        // set click listener in place.
        if (TextUtils.isEmpty(name)) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(name);
            if(action!=null){
                okButton.setOnClickListener(v -> action.run());
            }
        }
    }

    @Override
    public String getNegativeButtonText() {
        return cancelButton.getText().toString();
    }

    @Override
    public void setNegativeButton(String name, Runnable action) {
        // Same rules as the positive button; the listener set here replaces the finish-only
        // listener from initRes.
        if (TextUtils.isEmpty(name)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(name);
            if(action!=null){
                cancelButton.setOnClickListener(v -> action.run());
            }
        }
    }

    @Override
    public boolean isForceUpdate() {
        // Needs a non-null UpdateInfo from the subclass, otherwise this throws a
        // NullPointerException.
        return getUpdateInfo().isForceUpdate();
    }

    @Override
    public void showInfo(String info) {
        contentTv.setText(info);
    }

    @Override
    public void showTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void checkUpdate(TaskCallback<UpdateInfo> stateCallback) {
        if (DEBUG) Log.d(TAG, "checkUpdate, service = " + service);
        // Inputs are read inside the runnable, so when the service is not bound yet they are taken
        // only once the binding completes.
        checkServiceAndDo(()-> service.checkUpdate(getUrl(),getPostContent(),getParser(), stateCallback));
    }

    @Override
    public void prepareUpdate(TaskCallback<DataSource> stateCallback) {
        checkServiceAndDo(()-> service.prepareDataSource(getDstFile(), getUpdateInfo(), stateCallback,getDownloadWorker()));
    }

    @Override
    public void stopUpdate() {
        checkServiceAndDo(()-> service.stopUpdate());
        // The screen finishes right after the stop is issued or parked, without waiting for the
        // service.
        hideself();
    }

    @Override
    public void installUpdate(TaskCallback<UpdateResult> stateCallback) {
        checkServiceAndDo(()-> service.installUpdate(getDataSource(), stateCallback));
    }

    @Override
    public void hideself() {
        finish();
    }

    private void initRes() {
        titleTv = (TextView) findViewById(R.id.title);
        contentTv = (TextView) findViewById(R.id.content);
        progressTv = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        okButton = (Button) findViewById(R.id.action_ok);
        cancelButton = (Button) findViewById(R.id.action_cancel);
        // This finish-only listener is replaced a few lines below by setNegativeButton, which
        // routes cancel through stopUpdate.
        cancelButton.setOnClickListener(v -> finish());
        showTitle("检测到新版本");
        showInfo("");
        // A bar maximum of 100 matches value2Progress, which scales real values onto 0 to 100.
        // Indeterminate by default keeps the progress text hidden when show() is called.
        getProgressUi().setRange(0,100)
                .setIndeterminate(true);
        setNegativeButton("取消", ()-> stopUpdate());
        setPositiveButton(null,null);
    }

    /**
     * Reads progressBar and progressTv when called, so it may only be used after initRes has run
     * in onCreate.
     */
    private IProgressUi mProgressUi = new IProgressUi() {
        // Kept here rather than on the ProgressBar; it only decides text visibility in show(), not
        // the bar's own mode.
        private boolean mIsIndeterminate = true;
        private double valueMin,valueMax,value;

        @Override
        public void show() {
            progressBar.setVisibility(View.VISIBLE);
            // Visibility is decided only here, so after setIndeterminate the caller must call
            // show() again for the text to appear or vanish.
            if (!isIndeterminate()) {
                progressTv.setVisibility(View.VISIBLE);
            } else {
                progressTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void hide() {
            progressBar.setVisibility(View.GONE);
            progressTv.setVisibility(View.GONE);
        }

        @Override
        public IProgressUi setRange(int min, int max) {
            progressBar.setMax(max);
            return this;
        }

        @Override
        public IProgressUi setRangeValue(double min, double max) {
            valueMin=min;
            valueMax=max;
            return this;
        }

        @Override
        public IProgressUi setProgress(int progress) {
            progressBar.setProgress(progress);
            return this;
        }

        @Override
        public IProgressUi setProgressValue(double progress) {
            // The raw value is stored for getProgressValue before conversion, so it keeps the
            // precision the integer bar loses.
            value=progress;
            return setProgress(value2Progress(progress));
        }

        @Override
        public IProgressUi setProgress(int progress, String displayValue) {
            progressTv.setText(displayValue);
            return setProgress(progress);
        }

        @Override
        public IProgressUi setProgressValue(double progress, String displayValue) {
            progressTv.setText(displayValue);
            return setProgressValue(progress);
        }

        @Override
        public IProgressUi setIndeterminate(boolean indeterminate) {
            mIsIndeterminate = indeterminate;
            return this;
        }

        @Override
        public IProgressUi setMessage(String message) {
            progressTv.setText(message);
            return this;
        }

        @Override
        public boolean isIndeterminate() {
            return mIsIndeterminate;
        }

        @Override
        public boolean isShow() {
            return progressBar.getVisibility() == View.VISIBLE;
        }

        @Override
        public int getProgress() {
            return progressBar.getProgress();
        }

        @Override
        public double getProgressValue() {
            return value;
        }

        private int value2Progress(double realValue){
            // Linear map onto 0 to 100 with truncation. For a range of 0 to 200, value 50 gives
            // 25, and value 199 gives 99.5, truncated to 99.
            return (int)(((realValue-valueMin)/(valueMax-valueMin))*100);
        }

        @Override
        public void release(){

        }
    };

    /**
     * Runs the step now when bound. Otherwise it parks the step on the shared connection and binds
     * again, and onServiceConnected runs it once the service arrives.
     */
    private void checkServiceAndDo(Runnable runnable) {
        if (service == null) {
            doBindService(connection.setConnectedRunnable(runnable));
        } else {
            runnable.run();
        }
    }

    private class MyServiceConnection implements ServiceConnection {
        /**
         * Holds at most one parked step; parking another before the connection arrives replaces
         * the earlier one.
         */
        private Runnable connectedRunnable;

        public MyServiceConnection setConnectedRunnable(Runnable connectedRunnable) {
            this.connectedRunnable = connectedRunnable;
            return this;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (DEBUG) Log.d(TAG, "onServiceConnected");
            // The service is set before the parked step runs, because that step dereferences it.
            OTAActivity.this.service = ((OTAService.MyBinder) service).getService();
            if (connectedRunnable != null) {
                connectedRunnable.run();
            }
            OTAActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DEBUG) Log.d(TAG, "onServiceDisconnected");
            connectedRunnable = null;
        }
    }

    /**
     * Hook for subclasses, for example to start checkUpdate as soon as the service is available.
     */
    protected void onServiceConnected() {

    }

    /**
     * 是否显示忽略按钮
     */
    @Override
    public boolean enableShowIgnore() {
        return false;
    }

}
