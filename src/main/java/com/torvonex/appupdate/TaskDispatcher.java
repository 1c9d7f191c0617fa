/*
 * Runs update calls on RxJava schedulers and caches one call per update stage (sniffing, data
 * source, installation), built from its client's settings. executeCall turns a call's task into a
 * single-value Observable. It runs that Observable on the task's scheduler or the IO scheduler and
 * reports the result or error to the callback on the Android main thread. Cached calls are built
 * lazily from the client's settings as they stand at that moment, and the setters can replace
 * them. Every public method synchronizes on the dispatcher.
 */
package com.torvonex.appupdate;

import com.torvonex.appupdate.call.Call;
import com.torvonex.appupdate.call.UpdateDataSourceCall;
import com.torvonex.appupdate.call.UpdateInstallationCall;
import com.torvonex.appupdate.call.UpdateSniffingCall;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.task.TaskCallback;
import com.torvonex.appupdate.task.Taskable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskDispatcher {

    /**
     * Source of the stage settings; null when built with the executor-only constructor, and the
     * lazy call getters dereference it.
     */
    private UpdateClient          client;
    /**
     * Created on demand by executorService() unless supplied to the constructor.
     */
    private ExecutorService       executorService;
    /**
     * Tracks each subscription made by executeCall while the composite itself is not disposed.
     */
    private CompositeDisposable   disposables = new CompositeDisposable();
    /**
     * Cached per-stage calls; each is built on first get and replaced by its setter.
     */
    private UpdateSniffingCall    sniffingCall;
    private UpdateDataSourceCall  dataCall;
    private UpdateInstallationCall installCall;

    public TaskDispatcher(UpdateClient client) {
        this.client = client;
        init();
    }

    /**
     * Leaves client null, so updateClient() returns null and calls created here are bound to no
     * client.
     */
    public TaskDispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }


    private synchronized void init() {

    }


    public synchronized ExecutorService executorService() {
        // Cached pool with no core threads, an unbounded maximum, a 60-second idle keep-alive and
        // a SynchronousQueue, so each submitted task goes straight to an idle thread or a new one,
        // and idle threads exit after 60 s.
        if (executorService == null) {
            //初始化线程池
            executorService = new ThreadPoolExecutor(
                    0, Integer.MAX_VALUE, 60,
                    TimeUnit.SECONDS, new SynchronousQueue<>(),
                    Utils.threadFactory("TaskDispatcher", false));
        }
        return executorService;
    }


    public synchronized UpdateClient updateClient() {
        return client;
    }


    /**
     * Subscribes at once, which starts the task, and returns the subscription; invalid task
     * parameters throw IllegalArgumentException before anything is scheduled.
     */
    public synchronized <E> Disposable executeCall(final Call<E> call, final TaskCallback<E> callback) {
        final Taskable<E> task = call.task();
        if (!task.isParamsValid()) {
            throw new IllegalArgumentException();
        }

        Scheduler ioScheduler = Schedulers.io();
        // A task may pick its own scheduler; a null scheduler falls back to the shared RxJava IO
        // scheduler.
        Scheduler taskScheduler = task.scheduler() == null ? ioScheduler : task.scheduler();

        Disposable disposable = Observable.create(new ObservableOnSubscribe<E>() {
            @Override
            public void subscribe(ObservableEmitter<E> e) throws Exception {
                // Emits exactly one value, the task's result; an exception from call() goes to the
                // error consumer instead, and under RxJava 2 a null result also arrives there as a
                // NullPointerException.
                e.onNext(task.content().call());
                e.onComplete();
            }
        })
                //observable里处理的操作线程
                .subscribeOn(taskScheduler)
                //onNext里的操作线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (t) -> {  //onNext
                            // Both consumers run on the Android main thread, and with a null
                            // callback the result or error is dropped.
                            if (callback != null) {
                                callback.onTaskSuccess(call, t);
                            }
                        },
                        (e) -> {
                            if (callback != null) {
                                callback.onTaskFail(call, (Exception) e);
                            }
                        }
                );

        // Stored on the call so rxDisposable() exposes it; BaseCall.cancel clears it later.
        call.setRxDisposable(disposable);

        // A disposed CompositeDisposable disposes anything added to it at once, so the
        // subscription is tracked only while the composite is live.
        if (!disposables.isDisposed()) {
            disposables.add(disposable);
        }
        return disposable;
    }


    /**
     * Returns early for a call already marked canceled, never subscribed, or already disposed;
     * BaseCall.cancel invokes this before clearing the disposable and setting its flag, so these
     * checks see the live state.
     */
    public synchronized <E> void cancelCall(final Call<E> call) {
        if (call.isCanceled()) {
            return;
        }

        if (call.rxDisposable() == null) {
            return;
        }

        if (call.rxDisposable().isDisposed()) {
            return;
        }


    }


    /**
     * 提供单例，若已有了相关的连接
     */
    public synchronized UpdateSniffingCall getSniffingCall() {
        // Built once from the client's sniffing URL, content and parser as they are now; later
        // client setter changes do not reach the cached call.
        if (sniffingCall == null) {
            sniffingCall = newSniffingCall(
                    UpdateFactory.getUpdateInfoTask(),
                    client.getSniffngUrl(),
                    client.getSniffngContent(),
                    client.getSniffngInfoParse()
            );
        }
        return sniffingCall;
    }

    /**
     * Replaces the cached call, so the next getSniffingCall returns sc without reading the
     * client's settings.
     */
    public synchronized void setSniffingCall(UpdateSniffingCall sc) {
        this.sniffingCall = sc;
    }


    public synchronized UpdateDataSourceCall getDataCall() {
        // Built once with parameters in the order update info, target file, context, download
        // worker.
        if (dataCall == null) {
            dataCall = newDataSourceCall(
                    UpdateFactory.getDataSourceTask(),
                    client.getDatasourceUpdateInfo(),
                    client.getDatasourceFile(),
                    client.getContext(),
                    client.getDatasourceDownloadWorker()
            );
        }
        return dataCall;
    }

    public synchronized void setDataCall(UpdateDataSourceCall dataCall) {
        this.dataCall = dataCall;
    }


    public synchronized UpdateInstallationCall getInstallationCall() {
        // Built once with the client's data source and context, in that order.
        if (installCall == null) {
            installCall = newInstallationCall(
                    UpdateFactory.getInstallationTask(),
                    client.getDataSource(),
                    client.getContext()
            );
        }
        return installCall;
    }

    public synchronized void setInstallCall(UpdateInstallationCall installCall) {
        this.installCall = installCall;
    }


    /**
     * 新建一个嗅探的连接
     */
    public synchronized UpdateSniffingCall newSniffingCall(Taskable<UpdateInfo> task, Object...params){
        // Example: from getSniffingCall, params holds three values (URL, content, parser), so
        // setParams runs even if each value is null; a call with no extra arguments keeps the
        // task's existing parameters.
        UpdateSniffingCall sc = new UpdateSniffingCall(updateClient(), task);
        if(params.length != 0){
            task.setParams(params);
        }
        return sc;
    }

    /**
     * 新建一个资源获取的连接
     */
    public synchronized UpdateDataSourceCall newDataSourceCall(Taskable<DataSource> task, Object...params){
        UpdateDataSourceCall dc = new UpdateDataSourceCall(updateClient(), task);
        // Same rule: an empty params array leaves the task's parameters untouched.
        if(params.length != 0){
            task.setParams(params);
        }
        return dc;
    }

    /**
     * 新建一个安装的连接
     */
    public synchronized UpdateInstallationCall newInstallationCall(Taskable<UpdateResult> task, Object...params){
        UpdateInstallationCall ic = new UpdateInstallationCall(updateClient(), task);
        // Same rule as the other builders for an empty params array.
        if(params.length != 0){
            task.setParams(params);
        }
        return ic;
    }


}
