package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.LauncherFamilyData;
import com.torvonex.medicalpad.app.data.LauncherMemberData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Logs the seed family in against the stand-in, as LoginActivity does, and starts screens. */
final class ServiceTestSupport {
    private ServiceTestSupport() {}

    static Application login() {
        StubServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        new LauncherFamilyData(app).getData("13800138000", "health123");
        GlobalObject g = GlobalObject.getInstance();
        g.allMember.clear();
        g.allMember.addAll(new LauncherMemberData(app).getData());
        g.currentMember = g.allMember.get(0);
        g.isLogin = true;
        com.torvonex.medicalpad.app.AppTestSupport.bindSyncService();  // the main screen downloads its member's readings
        return app;
    }

    /** The main screen, on the given tab (0 home, 2 health service, 3 my family). */
    static MainActivity mainAt(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) main.findViewById(com.torvonex.medicalpad.app.R.id.main_viewpager)).setCurrentItem(tab);
        return main;
    }

    /** Starts the activity that the given one has just asked for. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
