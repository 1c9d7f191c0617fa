/*
 * Call fixed to UpdateInfo results; its cancel override only delegates to BaseCall, so behaviour
 * is unchanged.
 */
package com.torvonex.appupdate.call;

import com.torvonex.appupdate.UpdateClient;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.task.Taskable;

public class UpdateSniffingCall extends BaseCall<UpdateInfo> {

    public UpdateSniffingCall(UpdateClient client, Taskable<UpdateInfo> task) {
        super(client, task);
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
