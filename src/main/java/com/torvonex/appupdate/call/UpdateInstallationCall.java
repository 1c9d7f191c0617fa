/*
 * Call fixed to UpdateResult results, adding nothing else to BaseCall.
 */
package com.torvonex.appupdate.call;

import com.torvonex.appupdate.UpdateClient;
import com.torvonex.appupdate.entity.UpdateResult;
import com.torvonex.appupdate.task.Taskable;

public class UpdateInstallationCall extends BaseCall<UpdateResult> {
    public UpdateInstallationCall(UpdateClient client, Taskable<UpdateResult> task) {
        super(client, task);
    }
}
