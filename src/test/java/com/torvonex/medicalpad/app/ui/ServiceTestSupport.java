package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Logs the seed family in against the stand-in, as LoginActivity does, and starts screens. */
final class ServiceTestSupport {
    private ServiceTestSupport() {}

    static Application login() {
        com.torvonex.medicalpad.app.HealthTestSupport.login();
        return RuntimeEnvironment.getApplication();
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
