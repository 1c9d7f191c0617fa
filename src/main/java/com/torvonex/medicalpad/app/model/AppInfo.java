/*
 * Holds an app's icon, name, activity name and package name.
 */
package com.torvonex.medicalpad.app.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable AppIcon;
    public String AppName;
    public String ActivityName;
    public String AppPackage;
}
