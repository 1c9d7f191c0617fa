package com.torvonex.medicalpad.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.torvonex.medicalpad.app.service.DataSyncService;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers for tests: wait for the app's background work and the main looper. */
public final class AppTestSupport {
    private AppTestSupport() {}

    /**
     * Idles the main looper and retries until cond holds; fails after about 20 s. The looper's clock
     * moves on as the real one does, so that delayed posts such as layout frames run.
     */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 20 s");
            sleep();
        }
    }

    /** Waits until the app's thread pool has no queued or running task and the main looper is idle. */
    public static void settle() {
        BooleanSupplier idle = () -> {
            ThreadPoolUtil pool = ThreadPoolUtil.getInstance();
            return pool.getQueue().isEmpty() && pool.getActiveCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
        };
        do {
            waitFor(idle);
            sleep(); // a worker may have taken a task off the queue and not yet started it
        } while (!idle.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The host's part in binding: a bind to DataSyncService (the main screen's downloads) reaches the
     * real service, as the system would connect it.
     */
    public static void bindSyncService() {
        Application ctx = RuntimeEnvironment.getApplication();
        DataSyncService service = Robolectric.buildService(DataSyncService.class).create().get();
        Intent bind = new Intent(ctx, DataSyncService.class);
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(ctx, DataSyncService.class), service.onBind(bind));
    }
}
