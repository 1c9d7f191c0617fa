/*
 * Robolectric tests of the measurement reminders: the list screen, adding and editing, the window
 * shown when a reminder fires, and re-arming after boot. The tests observe AlarmManager through
 * its shadow and read the reminders as the JSON array stored under "AlarmJsonData" in the
 * "jiangnan" preferences. add() opens the add screen from the menu, pick() fills in time, repeat
 * and remark through dialogs and popup windows, and save() confirms. alarmsById() maps each
 * alarm's request code to its trigger time. next() computes the expected trigger time, and
 * assertAt() compares the two with a tolerance of 2 s.
 */
package com.torvonex.medicalpad.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.service.BootBroadcastAlarmSetService;
import com.torvonex.medicalpad.app.ui.dialog.MeasureSimpleDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** The measurement reminders, checked through AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRemindTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager; every alarm the code under test sets is read back
     * through it.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private MeasureRemindFirstActivity activity;

    @Before
    public void setUp() {
        // Gives every media source a 1000 ms duration and no preparation delay, so playing the
        // reminder sound works in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(MeasureRemindFirstActivity.class).setup().get();
    }

    @Test
    public void listShowsStoredRemindersOrTheEmptyHint() {
        // With nothing stored, the list screen shows this hint text.
        assertEquals("您还未设置提醒事项～", text(R.id.add_text));
        // Keys are unquoted and strings use single quotes; org.json accepts this lenient form.
        prefs().edit().putString("AlarmJsonData", "[{cycleWay:'每天',remindTime:'08:05',remindRemark:'量血压',"
                + "isOppen:true,ring:true,alarmID:0,cycleWayToShow:'每天'}]").commit();
        // Rebuilt so that a new activity reads the reminder just stored.
        activity = Robolectric.buildActivity(MeasureRemindFirstActivity.class).setup().get();
        idle();
        View row = list().getChildAt(0);
        assertEquals(View.GONE, activity.findViewById(R.id.add_text).getVisibility());
        // The time 08:05 is shown split into an hour view "08" and a minute view ":05".
        assertEquals("08", ((TextView) row.findViewById(R.id.time_text)).getText().toString());
        assertEquals(":05", ((TextView) row.findViewById(R.id.time_text_s)).getText().toString());
        assertEquals("量血压", ((TextView) row.findViewById(R.id.time_alarm_content)).getText().toString());
        assertEquals("每天", ((TextView) row.findViewById(R.id.recycle_tv)).getText().toString());
    }

    @Test
    public void aRecycledRowOfAnOffReminderIsNotGreyForAnOnOne() {
        prefs().edit().putString("AlarmJsonData", "[{cycleWay:'每天',remindTime:'08:05',isOppen:true,alarmID:0},"
                + "{cycleWay:'每天',remindTime:'09:05',isOppen:false,alarmID:1},{cycleWay:'每天',remindTime:'10:05',isOppen:true,alarmID:2}]").commit();
        activity = Robolectric.buildActivity(MeasureRemindFirstActivity.class).setup().get();
        idle();
        // Row 1 is built for the off reminder, and then that same view is passed back as
        // convertView for the on reminder in row 2, so the adapter must reset the text colour
        // instead of keeping the off row's colour.
        View offRow = list().getAdapter().getView(1, null, list());
        View onRow = list().getAdapter().getView(2, offRow, list());
        assertEquals(app.getResources().getColor(R.color.alarm_black), ((TextView) onRow.findViewById(R.id.time_text)).getCurrentTextColor());
    }

    @Test
    public void addingAWeeklyReminderSetsOneAlarmPerWeekday() {
        // "1,3" means Monday and Wednesday.
        add(7, 30, "1,3", "量血压");
        assertEquals("量血压", ((TextView) list().getChildAt(0).findViewById(R.id.time_alarm_content)).getText().toString());
        Map<Integer, Long> set = alarmsById();
        // One alarm per weekday is expected, with request codes 1000 and 1001; the TreeMap returns
        // keys in ascending order.
        assertEquals(Arrays.asList(1000, 1001), Arrays.asList(set.keySet().toArray()));
        assertAt(next(Calendar.MONDAY, 7, 30), set.get(1000));
        assertAt(next(Calendar.WEDNESDAY, 7, 30), set.get(1001));
    }

    @Test
    public void aSecondReminderAtTheSameTimeIsRefused() {
        add(7, 30, "daily", null);
        // Only the repeat differs from the first reminder; the same time alone is enough for it to
        // be refused, and only one reminder stays stored.
        add(7, 30, "once", null);
        assertEquals("该闹钟已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().length());
    }

    @Test
    public void editingWeeklyToDailyCancelsTheWeekdayAlarms() {
        add(7, 30, "1,3", null);
        // Clicking row 0 opens that reminder for editing.
        list().performItemClick(list().getChildAt(0), 0, 0);
        idle();
        pick(9, 0, "daily", null);
        save();
        // After the change to daily, only request code 0 remains, so the weekday alarms 1000 and
        // 1001 must have been cancelled.
        assertEquals(new TreeSet<>(Arrays.asList(0)), alarmsById().keySet());
        assertAt(next(0, 9, 0), alarmsById().get(0));
    }

    @Test
    public void longPressingTheRemarkOffersOnlyToDeleteIt() {
        // Opens the add screen, where the remark row is shown.
        shadowOf(activity).clickMenuItem(R.id.add_remind_action_settings);
        idle();
        View remark = activity.findViewById(R.id.alarm_remark_layout);
        // Window count before the long press; exactly one new window must appear after it.
        int windows = windows().size();
        long down = SystemClock.uptimeMillis();
        // Touches down at (1,1), lets the main looper pass the long-press timeout plus 100 ms,
        // then lifts, so the view sees a long press and not a click.
        remark.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        remark.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(windows + 1, windows().size());
        assertEquals("确定删除备注？", ((TextView) lastWindow().findViewById(R.id.subject_content)).getText().toString());
    }

    @Test
    public void deletingAReminderCancelsAllItsAlarms() {
        add(7, 30, "daily", null);
        add(8, 0, "2,4,6", null);
        // A long press followed by a click on row 1 removes the "2,4,6" reminder; afterwards only
        // the daily reminder's alarm 0 remains and one reminder is stored.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(1), 1, 1);
        idle();
        list().performItemClick(list().getChildAt(1), 1, 1);
        idle();
        assertEquals(new TreeSet<>(Arrays.asList(0)), alarmsById().keySet());
        assertEquals(1, stored().length());
    }

    @Test
    public void firingOpensTheWindowAndRearmsOnlyRepeatingReminders() throws Exception {
        // Reminders get ids in the order they are added, so this one is alarm 0 and the next is
        // alarm 1.
        add(6, 45, "once", "量血糖");
        add(21, 0, "daily", "吃药");
        // Sending the PendingIntent directly stands in for AlarmManager firing it.
        alarm(0).operation.send();
        idle();
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureRemindWindowAppActivity.class.getName(), window.getComponent().getClassName());
        // A one-time reminder is expected to be switched off in storage once it has fired.
        assertFalse(stored().getJSONObject(0).getBoolean("isOppen"));
        MeasureRemindWindowAppActivity shown = Robolectric.buildActivity(MeasureRemindWindowAppActivity.class, window).setup().get();
        MeasureSimpleDialog dialog = (MeasureSimpleDialog) ShadowDialog.getLatestDialog();
        assertEquals("量血糖", ((TextView) dialog.findViewById(R.id.measure_simple_message)).getText().toString());
        // Confirming the dialog must finish the window activity.
        dialog.bt_confirm.performClick();
        assertTrue(shown.isFinishing());

        alarm(1).operation.send();
        idle();
        // The daily reminder must be set again about 24 hours from now and stay on.
        assertAt(System.currentTimeMillis() + 24 * 3600 * 1000L, alarmsById().get(1));
        assertTrue(stored().getJSONObject(1).getBoolean("isOppen"));
    }

    @Test
    public void leavingTheWindowStopsItsVibrationAndTimer() {
        // The test expects soundOrVibrator 2 to start the vibrator while the window is shown.
        Intent window = new Intent(app, MeasureRemindWindowAppActivity.class).putExtra("msg", "量血压").putExtra("soundOrVibrator", 2);
        ActivityController<MeasureRemindWindowAppActivity> shown = Robolectric.buildActivity(MeasureRemindWindowAppActivity.class, window).setup();
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        shown.pause().stop().destroy();
        assertFalse(vibrator.isVibrating());
        // Advancing the clock 41 s runs any task still queued after destroy; the test expects this
        // to finish without an exception.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
    }

    @Test
    public void bootReArmsTheStoredReminders() {
        // the first one has lost its time: it alone stays unset
        prefs().edit().putString("AlarmJsonData", "[{cycleWay:'每天',remindRemark:'x',isOppen:true,ring:true,alarmID:3},"
                + "{cycleWay:'每天',remindTime:'08:00',remindRemark:'a',isOppen:true,ring:true,alarmID:4},"
                + "{cycleWay:'2,7',remindTime:'09:15',remindRemark:'b',isOppen:true,ring:false,alarmID:5},"
                + "{cycleWay:'只响一次',remindTime:'10:00',remindRemark:'c',isOppen:false,ring:true,alarmID:6}]").commit();
        // The boot broadcast is expected to start BootBroadcastAlarmSetService. Robolectric only
        // records the started service, so the test builds it and runs startCommand itself.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BootBroadcastAlarmSetService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BootBroadcastAlarmSetService.class, start).create().startCommand(0, 1);
        Map<Integer, Long> set = alarmsById();
        // Expected request codes: 4 for the daily reminder, and 1035 and 1036 for the two weekdays
        // of id 5. Id 3 has no time and id 6 is off, so neither is set.
        assertEquals(Arrays.asList(4, 1035, 1036), Arrays.asList(set.keySet().toArray()));
        assertAt(next(0, 8, 0), set.get(4));
        assertAt(next(Calendar.TUESDAY, 9, 15), set.get(1035));
        // In "2,7", 2 is Tuesday and 7 is Sunday, following 1 = Monday.
        assertAt(next(Calendar.SUNDAY, 9, 15), set.get(1036));
    }

    /** Adds a reminder from the list screen; repeat is "once", "daily" or weekdays "1,3" (1 = Monday). */
    private void add(int hour, int minute, String repeat, String remark) {
        shadowOf(activity).clickMenuItem(R.id.add_remind_action_settings);
        idle();
        pick(hour, minute, repeat, remark);
        save();
    }

    /**
     * Sets the time through the TimePickerDialog, then the repeat through the popup window, then
     * the remark only when one is given.
     */
    private void pick(int hour, int minute, String repeat, String remark) {
        activity.findViewById(R.id.time_pick).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.repeat_rl).performClick();
        // The popup opened by the repeat row is the most recently added window.
        View popup = lastWindow();
        if ("once".equals(repeat)) {
            popup.findViewById(R.id.cycle_only_once).performClick();
        } else if ("daily".equals(repeat)) {
            popup.findViewById(R.id.cycle_every_day).performClick();
        } else {
            for (String day : repeat.split(",")) {
                // Each weekday button is looked up by the resource name "cycle_week_" plus the
                // day, so "1,3" clicks cycle_week_1 and cycle_week_3.
                popup.findViewById(app.getResources().getIdentifier("cycle_week_" + day, "id", app.getPackageName())).performClick();
            }
            popup.findViewById(R.id.cycle_custom_confirm).performClick();
        }
        if (remark != null) {
            activity.findViewById(R.id.alarm_remark_layout).performClick();
            // The remark popup is now the newest window, taking the place of the repeat popup.
            popup = lastWindow();
            ((TextView) popup.findViewById(R.id.measure_remind_tip_content)).setText(remark);
            popup.findViewById(R.id.set_positive).performClick();
        }
    }

    private void save() {
        // The confirm menu item stores the reminder and sets its alarms; idle() then runs whatever
        // that work posted.
        shadowOf(activity).clickMenuItem(R.id.add_alarm_action_sure);
        idle();
    }

    private View lastWindow() {
        List<View> views = windows();
        // Assumes at least one window is open; with none, get(-1) throws.
        return views.get(views.size() - 1);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private Map<Integer, Long> alarmsById() {
        Map<Integer, Long> byId = new TreeMap<>();
        // Every alarm must be RTC_WAKEUP. An alarm whose request code repeats overwrites the
        // earlier entry.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            byId.put(shadowOf(alarm.operation).getRequestCode(), alarm.triggerAtTime);
        }
        return byId;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) return alarm;
        }
        throw new AssertionError("no alarm " + id);
    }

    /** The next hour:minute:01 after now, on the given Calendar weekday (0 = any day). */
    private static long next(int weekday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 1);
        c.set(Calendar.MILLISECOND, 0);
        // Seconds are set to 1 to match the expected trigger. The day is moved forward while the
        // time is not after now, or while the weekday is wrong. For example, if now is Wednesday
        // 10:00, next(MONDAY, 7, 30) starts at Wednesday 07:30:01, which is past, and steps
        // forward day by day until Monday 07:30:01.
        while (c.getTimeInMillis() <= System.currentTimeMillis() || weekday != 0 && c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    private static void assertAt(long expected, long actual) {
        // The expected and actual times come from separate readings of the clock, so they may
        // differ by up to 2 s.
        assertTrue("expected " + expected + " got " + actual, Math.abs(actual - expected) < 2000);
    }

    private JSONArray stored() {
        try {
            // With nothing stored, "[]" gives an empty array of length 0; a parse error is turned
            // into a test failure.
            return new JSONArray(prefs().getString("AlarmJsonData", "[]"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.alarm_listview_first);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
