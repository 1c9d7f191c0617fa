/*
 * Base for update checks: the task result is whatever genUpdateInfo returns.
 */
package com.torvonex.appupdate.task;

import com.torvonex.appupdate.entity.UpdateInfo;

public abstract class SniffingTask extends BaseTask<UpdateInfo> {

    @Override
    protected UpdateInfo genResult() throws Exception {
        return genUpdateInfo();
    }

    protected abstract UpdateInfo genUpdateInfo() throws Exception ;
}
