/*
 * Receives task events; only success and failure must be implemented, while start, progress and
 * prompt default to doing nothing.
 */
package com.torvonex.appupdate.task;

import com.torvonex.appupdate.call.Call;

public interface TaskCallback<E> {

    void onTaskSuccess(Call<E> call, E result) throws Exception;

    void onTaskFail(Call<E> call, Exception e);

    default void onTaskStart(Call<E> call) {};

    default void onTaskProgress(Call<E> call, int progress) throws Exception {};

    default void onTaskPrompt(Call<E> call, String strPrompt) {};
}
