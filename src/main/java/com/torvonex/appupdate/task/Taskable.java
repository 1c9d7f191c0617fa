/*
 * Describes a runnable task: its Callable, parameters, validation, id and scheduler, plus optional
 * Call and cancel hooks.
 */
package com.torvonex.appupdate.task;

import com.torvonex.appupdate.call.Call;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

public interface Taskable<E> {

    Callable<E> content();

    Object[] params();

    void setParams(Object[] objects);

    default void setCall(Call<E> call) {};

    default Call<E> call() {
        return null;
    }

    String taskId();

    Scheduler scheduler();

    default void tryCancel() { }

    boolean isParamsValid();
}
