/*
 * Shared base for update tasks. It stores a copy of the parameters, the Call set on the task, and
 * a Callable whose call records the executing thread and then delegates to genResult. Subclasses
 * produce their result in genResult. They report start, progress and prompt text through the
 * processTaskOn helpers, which forward each event to the Call's TaskCallback. Each helper returns
 * false when there is no Call, no callback, or an unusable value.
 */
package com.torvonex.appupdate.task;

import android.text.TextUtils;

import com.torvonex.appupdate.call.Call;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

public abstract class BaseTask<E> implements Taskable<E> {

    private Call<E>                 mCall;
    protected Thread                   mThread;
    private Object[]                params;

    /**
     * Recording the thread lets subclasses such as SampleTask interrupt it from tryCancel.
     */
    private Callable<E> callable           = new Callable<E>() {
                                                public E call() throws Exception {
                                                    mThread = Thread.currentThread();
                                                    return genResult();
                                                }
                                            };

    @Override
    public Callable<E> content() {
        return callable;
    }

    @Override
    public Object[] params() {
        return params;
    }

    @Override
    public void setParams(Object[] objects) {
        // A null or empty array is ignored and leaves any earlier parameters in place.
        if (objects == null || objects.length == 0) {
            return;
        }
        // Copies the array, so later changes to the caller's array do not affect the task; the
        // elements themselves are shared.
        params = new Object[objects.length];
        System.arraycopy(objects, 0, params, 0, params.length);
    }

    @Override
    public void setCall(Call<E> call) {
        mCall = call;
    }

    public Call<E> call() {
        return mCall;
    }

    @Override
    public String taskId() {
        return "BaseTask";
    }

    @Override
    public Scheduler scheduler() {
        return null;
    }

    protected abstract E genResult() throws Exception;

    protected boolean processTaskOnStart() {
        if (call() == null) {
            return false;
        }
        if (call().taskCallback() == null) {
            return false;
        }
        call().taskCallback().onTaskStart(call());
        return true;
    }

    protected boolean processTaskOnProgress(int progress) throws Exception {
        if (call() == null) {
            return false;
        }
        if (call().taskCallback() == null) {
            return false;
        }
        // Only 0 through 100 are forwarded; for example, 150 is dropped and false is returned.
        if (progress < 0 || progress > 100) {
            return false;
        }
        call().taskCallback().onTaskProgress(call(), progress);
        return true;
    }

    protected boolean processTaskOnPrompt(String strPrompt) {
        if (call() == null) {
            return false;
        }
        if (call().taskCallback() == null) {
            return false;
        }
        // Null or empty prompts are dropped.
        if (TextUtils.isEmpty(strPrompt)) {
            return false;
        }
        call().taskCallback().onTaskPrompt(call(), strPrompt);
        return true;
    }
}
