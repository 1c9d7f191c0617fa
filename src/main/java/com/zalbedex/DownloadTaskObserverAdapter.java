/*
 * Gives empty bodies for all five status callbacks, so a subclass overrides only those it needs.
 * DownLoadTask finds them by name through reflection, so overrides must keep their public
 * (DownLoadTask) signature.
 */
package com.zalbedex;

/**
 * 对应观察者模式中具体的观察者
 */
public class DownloadTaskObserverAdapter implements DownloadTaskStatusObserver {

    @Override
    public void onStart(DownLoadTask task) {

    }

    @Override
    public void onDownload(DownLoadTask task) {

    }

    @Override
    public void onFinish(DownLoadTask task) {

    }

    @Override
    public void onError(DownLoadTask task) {

    }

    @Override
    public void onCancel(DownLoadTask task) {

    }
}
