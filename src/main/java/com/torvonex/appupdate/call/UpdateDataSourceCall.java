/*
 * Call fixed to DataSource results, adding nothing else to BaseCall.
 */
package com.torvonex.appupdate.call;

import com.torvonex.appupdate.UpdateClient;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.task.Taskable;

public class UpdateDataSourceCall extends BaseCall<DataSource> {
    public UpdateDataSourceCall(UpdateClient client, Taskable<DataSource> task) {
        super(client, task);
    }
}
