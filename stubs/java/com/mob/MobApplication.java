// Stand-in for Mob's com.mob.MobApplication (Mob SDK, which no registry serves): the Application
// the app's BaseApplication extends. The SMS stand-in (cn.smssdk.SMSSDK) needs no set-up.
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
