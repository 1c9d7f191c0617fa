/*
 * Contract for one asynchronous update step that exposes its task and client and can be canceled.
 */
package com.torvonex.appupdate.call;

import com.torvonex.appupdate.UpdateClient;
import com.torvonex.appupdate.task.TaskCallback;
import com.torvonex.appupdate.task.Taskable;

import io.reactivex.disposables.Disposable;

public interface Call<E> {

    Taskable<E> task();

    UpdateClient updateClient();

    void execute(TaskCallback<E> callback);

    /**
     * These defaults store nothing: they report null and drop any disposable given.
     */
    default Disposable rxDisposable(){
        return null;
    }


    default void setRxDisposable(Disposable disposable){
    }

    default TaskCallback<E> taskCallback() {
        return null;
    }

    void cancel();

    boolean isExecuted();

    boolean isCanceled();
}
