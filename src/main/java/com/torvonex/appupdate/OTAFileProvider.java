/*
 * Subclasses the support library FileProvider unchanged, adding no behaviour.
 */
package com.torvonex.appupdate;

import android.support.v4.content.FileProvider;

public class OTAFileProvider extends FileProvider{
}
