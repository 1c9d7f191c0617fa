/*
 * Base for tasks whose result is a DataSource, such as DownloadDataSourceTask.
 */
package com.torvonex.appupdate.task;

import com.torvonex.appupdate.entity.DataSource;

public abstract class DataSourceTask extends BaseTask<DataSource> {

}
