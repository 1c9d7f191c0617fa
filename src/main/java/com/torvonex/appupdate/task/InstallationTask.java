/*
 * Base for tasks whose result is an UpdateResult, such as FullApkInstallationTask.
 */
package com.torvonex.appupdate.task;

import com.torvonex.appupdate.entity.UpdateResult;

public abstract class InstallationTask extends BaseTask<UpdateResult> {

}
