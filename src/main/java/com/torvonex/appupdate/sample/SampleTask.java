/*
 * Shows a cancellable SniffingTask. genUpdateInfo sleeps on the worker thread that BaseTask
 * records and then reports no update. tryCancel interrupts that thread, which ends the sleep with
 * TaskCanceledException.
 */
package com.torvonex.appupdate.sample;

import android.util.Log;

import com.torvonex.appupdate.TaskCanceledException;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.task.SniffingTask;

public class SampleTask extends SniffingTask{

    @Override
    public boolean isParamsValid() {
        // Valid only with exactly two parameters; their contents are not checked.
        return params() != null && params().length == 2;
    }

    @Override
    public void tryCancel() {
        // mThread stays null until the Callable has begun, so cancelling before then does nothing.
        if (mThread != null && !mThread.isInterrupted()) {
            Log.d("SampleTask", "attempt to interrupt...");
            mThread.interrupt();
        }
    }

    @Override
    protected UpdateInfo genUpdateInfo() throws Exception {
        Log.d("SampleTask", "thread name = " + mThread.getName());
        Log.d("SampleTask", "begin to wait 3000 ms");
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Log.d("SampleTask", "interrupted");
            throw new TaskCanceledException();
        }
        Log.d("SampleTask", "end waiting");
        return new UpdateInfo(false);
    }
}
