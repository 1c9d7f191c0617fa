/*
 * Defines the five callbacks a download task reports and the strings that name them in broadcasts.
 * Each action is the url, then SEPARATOR, then one of these names, and each name must equal its
 * method name because DownLoadTask invokes the method found under that name.
 */
package com.zalbedex;

/**
 * 对应观察者模式中的抽象观察者
 */
public interface DownloadTaskStatusObserver {
    String SEPARATOR = "separator";
    String ON_START = "onStart";
    String ON_DOWNLOAD = "onDownload";
    String ON_FINISH = "onFinish";
    String ON_ERROR = "onError";//回调是通过广播的命名机制区分
    String ON_CANCEL = "onCancel";

    void onStart(DownLoadTask task);

    void onDownload(DownLoadTask task);

    void onFinish(DownLoadTask task);

    void onError(DownLoadTask task);

    void onCancel(DownLoadTask task);

}
