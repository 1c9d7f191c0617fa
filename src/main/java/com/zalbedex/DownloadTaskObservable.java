/*
 * Contract that DownLoadTask implements for adding, removing and notifying download status
 * observers.
 */
package com.zalbedex;

/**
 * 下载任务的被观察者接口，由DownLoadTask实现
 */
public interface DownloadTaskObservable {
    void registerObserver(DownloadTaskStatusObserver observer);

    void removeObserver(DownloadTaskStatusObserver observer);

    void notifyAllObservers(Object o);
}
