/*
 * Unchecked IllegalStateException carrying a fixed message that the task was canceled.
 */
package com.torvonex.appupdate;

public class TaskCanceledException extends IllegalStateException{

    public TaskCanceledException() {
        super("Task has been canceled");
    }


}
