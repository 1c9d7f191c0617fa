/*
 * Static factory giving each update stage its default task: JSON sniffing, data source download
 * and full APK installation, plus a default download worker. Every method returns a new instance,
 * so separate calls never share task or worker state.
 */
package com.torvonex.appupdate;

import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.impl.DefaultDownloadWorker;
import com.torvonex.appupdate.task.DownloadDataSourceTask;
import com.torvonex.appupdate.task.FullApkInstallationTask;
import com.torvonex.appupdate.task.JsonNetowrkSniffingTask;
import com.torvonex.appupdate.task.Taskable;

import java.io.File;

/**
 * 任务获取工厂
 * 不是装饰器
 */
public class UpdateFactory {


    /**
     * Builds a worker bound to the given URL and target file.
     */
    public synchronized static DownloadDataSourceTask.IDownloadWorker getDownloadWorker(String url, File absoluteFile) {
        return new DefaultDownloadWorker(url, absoluteFile);
    }

    /**
     * 解析升级地址
     */
    public synchronized static Taskable<UpdateInfo> getUpdateInfoTask() {
        return new JsonNetowrkSniffingTask();
    }

    /**
     * 获取升级资源
     */
    public synchronized static Taskable<DataSource> getDataSourceTask() {
        return new DownloadDataSourceTask();
    }

    /**
     * 安装本地升级包
     */
    public synchronized static Taskable<UpdateResult> getInstallationTask() {
        return new FullApkInstallationTask();
    }
}
