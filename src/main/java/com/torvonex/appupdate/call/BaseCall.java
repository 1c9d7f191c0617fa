/*
 * Shared call state: the task, owning client, callback, Rx disposable and executed and canceled
 * flags, with execute and cancel routed through the client's dispatcher.
 */
package com.torvonex.appupdate.call;

import com.torvonex.appupdate.UpdateClient;
import com.torvonex.appupdate.task.TaskCallback;
import com.torvonex.appupdate.task.Taskable;

import io.reactivex.disposables.Disposable;

public abstract class BaseCall<E> implements Call<E> {

    protected UpdateClient       mClient;
    protected Taskable<E>        mTask;
    private   Disposable         mDisposable;
    private   TaskCallback<E>    mCallback;
    protected boolean            isCanceled;
    protected boolean            isExecuted;


    private BaseCall(Taskable<E> task) {
        this.mTask = task;
    }

    public BaseCall(UpdateClient client, Taskable<E> task) {
        this(task);
        this.mClient = client;
    }


    @Override
    public Taskable<E> task() {
        return mTask;
    }

    @Override
    public UpdateClient updateClient() {
        return mClient;
    }

    /**
     * Links the task back to this call before dispatching; isExecuted is already true if the
     * dispatcher then rejects invalid parameters.
     */
    @Override
    public void execute(final TaskCallback<E> callback) {  //void -> 异步
        isExecuted = true;
        this.mCallback = callback;
        mTask.setCall(this);
        updateClient().dispatcher().executeCall(this, callback);
    }

    @Override
    public Disposable rxDisposable() {
        return mDisposable;
    }

    @Override
    public void setRxDisposable(Disposable disposable) {
        this.mDisposable = disposable;
    }

    @Override
    public TaskCallback<E> taskCallback() {
        return this.mCallback;
    }

    /**
     * Order matters: cancelCall runs while the disposable is still set and the flag still false,
     * since either change first would make it return at its early checks.
     */
    @Override
    public void cancel() {
        updateClient().dispatcher().cancelCall(this);
        setRxDisposable(null);
        task().tryCancel();
        isCanceled = true;
    }

    @Override
    public boolean isExecuted() {
        return isExecuted;
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }
}
