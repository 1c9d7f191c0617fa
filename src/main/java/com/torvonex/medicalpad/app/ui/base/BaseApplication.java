/*
 * When the process starts, and after the parent application's setup, this installs the crash
 * handler and stores the application context in the shared global object.
 */
package com.torvonex.medicalpad.app.ui.base;

import com.mob.MobApplication;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.util.CrashHandler;

public class BaseApplication extends MobApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        initCrashHandler();
        initGlobalObject();
    }

    private void initCrashHandler() {
        CrashHandler.getInstance().init(getApplicationContext());
    }

    private void initGlobalObject() {
        GlobalObject.getInstance().applicationContext = getApplicationContext();
    }
}
