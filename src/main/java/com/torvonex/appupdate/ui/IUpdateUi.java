/*
 * Contract for an update screen that drives three steps, checking, downloading and installing,
 * each reporting through a TaskCallback. It also exposes its progress bar, two buttons, title and
 * body text so callers can show each step's state.
 */
package com.torvonex.appupdate.ui;

import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.task.TaskCallback;

public interface IUpdateUi {

    /**
     * Returns the progress container that step callbacks update.
     */
    IProgressUi getProgressUi();

    /**
     * 更新信息
     */
    UpdateInfo getUpdateInfo();


    void setPositiveButton(String name, Runnable action);

    String getPositiveButtonText();

    boolean enableShowIgnore();

    void setNegativeButton(String name, Runnable action);

    String getNegativeButtonText();

    /**
     * 检查升级
     */
    void checkUpdate(TaskCallback<UpdateInfo> stateCallback);

    /**
     * 是否需要强制升级
     */
    boolean isForceUpdate();

    /**
     * 下载升级包
     */
    void prepareUpdate(TaskCallback<DataSource> stateCallback);

    /**
     * 终止升级
     */
    void stopUpdate();

    /**
     * 安装升级包
     */
    void installUpdate(TaskCallback<UpdateResult> stateCallback);

    /**
     * 隐藏当前UI
     */
    void hideself();

    /**
     * 显示主体内容
     */
    void showInfo(String info);
    /**
     * 显示UI标题
     */
    void showTitle(String title);
}
