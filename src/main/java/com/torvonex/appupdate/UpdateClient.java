/*
 * Holds the settings for each update stage and hands out the calls that use them. Sniffing takes a
 * URL, content and result parser, and the data source stage takes update info, a target file,
 * context and a download worker. Installation takes the data source and context. A TaskDispatcher,
 * created lazily, caches one call per stage, built from these settings on first request. The
 * RawParams methods instead build a call from a caller's task and store it in that cache. Every
 * method synchronizes on the client.
 */
package com.torvonex.appupdate;

import android.content.Context;

import com.torvonex.appupdate.call.UpdateDataSourceCall;
import com.torvonex.appupdate.call.UpdateInstallationCall;
import com.torvonex.appupdate.call.UpdateSniffingCall;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.task.DownloadDataSourceTask;
import com.torvonex.appupdate.task.NetowrkSniffingTask;
import com.torvonex.appupdate.task.Taskable;

import java.io.File;

public class UpdateClient {

    /**
     * Created by dispatcher() on first use and bound to this client.
     */
    private TaskDispatcher mDispatcher;
    private Context        context;


    //Sniffing参数
    private String                            sniffngUrl;
    private String                            sniffngContent;  //嗅探的参与内容
    private NetowrkSniffingTask.IUpdateInfoParse sniffngInfoParse;  //嗅探的结果解析器

    //datasource参数
    private File      datasourceFile;
    /**
     * Data source stage input, read only when the data source call is first built.
     */
    private UpdateInfo datasourceUpdateInfo;
    private DownloadDataSourceTask.IDownloadWorker datasourceDownloadWorker; //自定义下载器

    /**
     * Installation stage input, read only when the installation call is first built.
     */
    private DataSource dataSource;

    /**
     * Synchronized and the only writer of mDispatcher, so concurrent first calls still create a
     * single dispatcher.
     */
    public synchronized TaskDispatcher dispatcher() {
        if (mDispatcher == null) {
            //初始化这个任务管理者
            mDispatcher = new TaskDispatcher(this);
        }
        return mDispatcher;
    }


    /**
     * Example: sniffingCallWithRawParams(task, url) gives the task params [url] and makes that
     * call the cached one, so sniffingCall() returns it from then on instead of the factory
     * default.
     */
    public synchronized UpdateSniffingCall sniffingCallWithRawParams(Taskable<UpdateInfo> task, Object... params) {
        UpdateSniffingCall sc = dispatcher().newSniffingCall(task, params);
        if (params.length != 0) {
            task.setParams(params);
        }
        dispatcher().setSniffingCall(sc);
        return sc;
    }

    /**
     * On first use the call is built from the sniffing settings as set now, so set them before
     * calling.
     */
    public synchronized UpdateSniffingCall sniffingCall() {
        return dispatcher().getSniffingCall();
    }


    /**
     * Same pattern as the sniffing variant: the new call replaces the cached data source call.
     */
    public synchronized UpdateDataSourceCall dataSourceCallWithRawParams(Taskable<DataSource> task, Object... params) {
        UpdateDataSourceCall dc = dispatcher().newDataSourceCall(task, params);
        if (params.length != 0) {
            task.setParams(params);
        }
        dispatcher().setDataCall(dc);
        return dc;
    }

    /**
     * First use reads update info, file, context and download worker, so set those first.
     */
    public synchronized UpdateDataSourceCall dataSourceCall() {
        return dispatcher().getDataCall();
    }


    /**
     * Replaces the cached installation call with one built around the caller's task.
     */
    public synchronized UpdateInstallationCall installationCallWithRawParams(Taskable<UpdateResult> task, Object... params) {
        UpdateInstallationCall ic = dispatcher().newInstallationCall(task, params);
        if (params.length != 0) {
            task.setParams(params);
        }
        dispatcher().setInstallCall(ic);
        return ic;
    }

    /**
     * First use reads the data source and context, so set them first.
     */
    public synchronized UpdateInstallationCall installationCall() {
        return dispatcher().getInstallationCall();
    }




    ///////////////////////////
    /////// Sniffing 参数
    ///////////////////////////
    public synchronized String getSniffngUrl() {
        return sniffngUrl;
    }

    /**
     * Changes made after the sniffing call is cached do not reach it; sniffingCallWithRawParams
     * builds a replacement.
     */
    public synchronized void setSniffngUrl(String sniffngUrl) {
        this.sniffngUrl = sniffngUrl;
    }

    public synchronized String getSniffngContent() {
        return sniffngContent;
    }

    public synchronized void setSniffngContent(String sniffngContent) {
        this.sniffngContent = sniffngContent;
    }

    public synchronized NetowrkSniffingTask.IUpdateInfoParse getSniffngInfoParse() {
        return sniffngInfoParse;
    }

    public synchronized void setSniffngInfoParse(NetowrkSniffingTask.IUpdateInfoParse sniffngInfoParse) {
        this.sniffngInfoParse = sniffngInfoParse;
    }

    ///////////////////////////
    /////// DataSource 参数
    ///////////////////////////

    public synchronized UpdateInfo getDatasourceUpdateInfo() {
        return datasourceUpdateInfo;
    }

    public synchronized void setDatasourceUpdateInfo(UpdateInfo datasourceUpdateInfo) {
        this.datasourceUpdateInfo = datasourceUpdateInfo;
    }

    public synchronized File getDatasourceFile() {
        return datasourceFile;
    }

    public synchronized void setDatasourceFile(File datasourceFile) {
        this.datasourceFile = datasourceFile;
    }

    public synchronized DownloadDataSourceTask.IDownloadWorker getDatasourceDownloadWorker() {
        return datasourceDownloadWorker;
    }

    public synchronized void setDatasourceDownloadWorker(DownloadDataSourceTask.IDownloadWorker datasourceDownloadWorker) {
        this.datasourceDownloadWorker = datasourceDownloadWorker;
    }

    public synchronized Context getContext() {
        return context;
    }

    /**
     * Read by both the data source and installation call builders.
     */
    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized DataSource getDataSource() {
        return dataSource;
    }

    public synchronized void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }


}
