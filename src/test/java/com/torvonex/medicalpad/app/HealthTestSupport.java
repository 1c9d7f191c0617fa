package com.torvonex.medicalpad.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.common.MedicalDataUpload;
import com.torvonex.medicalpad.app.data.LauncherFamilyData;
import com.torvonex.medicalpad.app.data.LauncherMemberData;
import com.torvonex.medicalpad.app.data.db.MedicalDB;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.BaseModel;
import com.torvonex.medicalpad.app.model.Member;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Login, readings on the stand-in and local-table reads for the health tests. */
public final class HealthTestSupport {
    public static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private HealthTestSupport() {}

    /**
     * Logs the seed family in through the app's own data classes; member 爸爸 becomes current. A
     * bind to DataSyncService reaches the real service.
     */
    public static void login() {
        Application ctx = RuntimeEnvironment.getApplication();
        StubServer.start();
        StubServer.reset();
        AppTestSupport.bindSyncService();
        new LauncherFamilyData(ctx).getData("13800138000", "health123");
        new LauncherMemberData(ctx).getData();
        GlobalObject.getInstance().currentMember = member(0);
    }


    public static Member member(int index) {
        return GlobalObject.getInstance().allMember.get(index);
    }

    /** Puts a reading on the stand-in through the app's own upload, as a measuring screen would. */
    public static void put(Member m, BaseModel x) {
        Context ctx = RuntimeEnvironment.getApplication();
        final boolean[] ok = new boolean[1];
        MedicalDataUpload.UploadResultListener l = (success, error) -> ok[0] = success;
        if (x instanceof BP) MedicalDataUpload.uploadSync(ctx, m, (BP) x, l);
        else if (x instanceof BS) MedicalDataUpload.uploadSync(ctx, m, (BS) x, l);
        else MedicalDataUpload.uploadSync(ctx, m, (BO) x, l);
        assertTrue("upload to the stand-in", ok[0]);
    }

    public static BP bp(int sp, int dp, long time) {
        BP bp = new BP();
        bp.sp = sp;
        bp.dp = dp;
        bp.hr = 70;
        bp.timestamp = time;
        return bp;
    }

    public static BS bs(float value, int stateCode, long time) {
        BS bs = new BS();
        bs.bs = value;
        bs.timestamp = time;
        bs.state = new BS.State();
        bs.state.setCode(stateCode);
        bs.isEmpty = stateCode == BS.State.LIMOSIS;
        return bs;
    }

    public static BO bo(float value, long time) {
        BO bo = new BO();
        bo.bo = value;
        bo.timestamp = time;
        return bo;
    }

    /** Runs one query on the app's database file and counts its rows; args are bound to the "?"s in order. */
    public static int count(String sql, String... args) {
        Cursor c = new MedicalDB(RuntimeEnvironment.getApplication(), MedicalDB.DB_NAME, null, 4)
                .getReadableDatabase().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A finger tap in the middle of the view. */
    public static void tap(View v) {
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A finger tap on the parent, in the middle of its child. */
    public static void tap(View parent, View child) {
        tap(parent, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    private static void tap(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
