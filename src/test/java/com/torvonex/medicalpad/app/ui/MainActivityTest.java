/*
 * Robolectric tests that drive MainActivity and the screens it opens, after setUp has logged in
 * through HealthTestSupport. Most tests call start(), which takes the activity through its whole
 * lifecycle and then settles pending work before any view is read. The tests share state through
 * the GlobalObject singleton (current member, member list, server token), a local blood_pressure
 * table and shared preferences. They check the home page, the tab and pager staying in step,
 * member switching with a PIN, the member fetch, refresh callback order, the family tab with
 * logout, and where the member strip draws names.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.HealthTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.LauncherMemberData;
import com.torvonex.medicalpad.app.data.prefs.AppConfig;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.view.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set only by start(); the tests that never call it leave it null and do not use it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test; memberFetchLogsNoReply... depends on this login having already
        // fetched the member list.
        login();
    }

    private void start() {
        // setup() runs create, start and resume; settle() is called after it so the views hold
        // their loaded data before the assertions.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
    }

    @Test
    public void homeShowsWeatherAndNewsAndTabsAndPagerStayInStep() {
        // Written before start() so the activity finds the city when it is created; the weather
        // text must then begin with this same value.
        RuntimeEnvironment.getApplication().getSharedPreferences("jiangnan", Context.MODE_PRIVATE).edit()
                .putString("clickDistrict", "上海").commit();  // the weather side bar's choice
        start();
        // the home page: weather of the chosen city and today's recommendations
        String weather = ((TextView) activity.findViewById(R.id.home_weather_text)).getText().toString();
        // Expects the city, a space, one word with no spaces, then a low~high range, for example
        // "上海 晴 12~20℃".
        assertTrue(weather, weather.matches("上海 \\S+ \\d+~\\d+℃"));
        assertTrue(((RecyclerView) activity.findViewById(R.id.home_news_list)).getAdapter().getItemCount() > 0);
        AHBottomNavigation nav = activity.findViewById(R.id.main_bottom_navigation);
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertEquals(4, nav.getItemsCount());
        assertEquals(4, pager.getAdapter().getCount());
        // Checks both directions: selecting tab 3 must move the pager, and moving the pager to 1
        // must move the tab selection.
        nav.setCurrentItem(3);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, nav.getCurrentItem());
    }

    @Test
    public void memberStripSwitchesMemberAndDownloadsTheirReadings() {
        // The reading is stamped one hour before now and is expected to arrive locally once this
        // member becomes current.
        Member grandpa = member(2);
        put(grandpa, bp(131, 84, System.currentTimeMillis() - HOUR));
        start();
        View strip = activity.findViewById(R.id.home_member_strip);
        ((android.view.ViewGroup) strip).getChildAt(2).performClick();
        AppTestSupport.settle();
        assertSame(grandpa, GlobalObject.getInstance().currentMember);
        // Polls until exactly one row with SP 131 exists for this card id, which shows the switch
        // triggered a download of the member's readings.
        AppTestSupport.waitFor(() -> count("SELECT * FROM blood_pressure WHERE User_CardID=? AND SP=?", grandpa.cardid, "131") == 1);

        // 妈妈 is PIN-locked: she becomes current only after her PIN
        ((android.view.ViewGroup) strip).getChildAt(1).performClick();
        // Clicking a locked member must not change the current member yet.
        assertSame(grandpa, GlobalObject.getInstance().currentMember);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View keypad = popup.getContentView();
        // Presses the four keypad buttons in this order; only after the last one is member(1)
        // expected to be current.
        for (int id : new int[]{R.id.change_member_circle_button_1, R.id.change_member_circle_button_2,
                R.id.change_member_circle_button_3, R.id.change_member_circle_button_4}) {
            keypad.findViewById(id).performClick();
        }
        assertSame(member(1), GlobalObject.getInstance().currentMember);
    }

    @Test
    public void memberFetchLogsNoReplyAndAFailedOneKeepsTheMembers() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LauncherMemberData")) {
            // No LauncherMemberData log line may contain a member's card id, so the reply from the
            // login fetch must not be logged.
            assertFalse(item.msg, item.msg.contains(member(0).cardid));  // login() fetched the list
        }
        // With this token the fetch is expected to fail, and the three members already held must
        // still be there afterwards.
        GlobalObject.getInstance().tf02serverToken = "expired";
        new LauncherMemberData(RuntimeEnvironment.getApplication()).getData();
        assertEquals(3, GlobalObject.getInstance().allMember.size());
    }

    @Test
    public void aRefreshDuringAnEarlierSyncCallsBackAfterItsOwnDownloads() throws InterruptedException {
        start();
        Member dad = member(0);
        // The first refresh gets a no-op callback; the looper and pool are then stepped only
        // partway, so that its download results are still queued on the main looper when the
        // second refresh starts.
        activity.onRefresh(() -> {});
        shadowOf(Looper.getMainLooper()).idle();  // connected: the upload pass runs
        NewsAndHelpTest.poolIdle();
        shadowOf(Looper.getMainLooper()).idle();  // its broadcast: the five downloads run
        NewsAndHelpTest.poolIdle();               // their results wait on the main looper
        // The reading is added after the first sync's downloads have run, so only the second
        // refresh's own downloads can bring it in.
        put(dad, bp(133, 85, System.currentTimeMillis() - HOUR));
        // A one-element array lets the lambda write its result; -1 means the callback has not run
        // yet.
        int[] seen = {-1};
        activity.onRefresh(() -> seen[0] = count("SELECT * FROM blood_pressure WHERE User_CardID=? AND SP=?", dad.cardid, "133"));
        AppTestSupport.waitFor(() -> seen[0] != -1);
        // A count of 1 shows that the callback waited for the second refresh's downloads and did
        // not fire when the earlier sync finished.
        assertEquals(1, seen[0]);
    }

    @Test
    public void familyTabOpensMemberPersonalInformation() {
        start();
        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        ListView members = activity.findViewById(R.id.family_member_list);
        shadowOf(members).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalInformationShowActivity.class.getName(), intent.getComponent().getClassName());

        PersonalInformationShowActivity info = Robolectric.buildActivity(PersonalInformationShowActivity.class, intent).setup().get();
        RecyclerView list = info.findViewById(R.id.personal_information_list);
        // The screen for member(2) shows 16 rows: row 0 holds the nickname and row 2 the phone
        // number.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("爷爷", ((TextView) list.getChildAt(0).findViewById(R.id.personal_item_value)).getText().toString());
        assertEquals(member(2).tel, ((TextView) list.getChildAt(2).findViewById(R.id.personal_item_value)).getText().toString());

        // logging out opens the login screen, which then skips its silent login once
        activity.findViewById(R.id.family_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new AppConfig(activity).getPrefs().getBoolean(AppConfig.QUIT_LOGIN_TO_ENABLE_AUTO_LOGIN, false));
        assertTrue(GlobalObject.getInstance().allMember.isEmpty());  // the next family starts with no members held
    }

    @Test
    public void memberStripDrawsEachNameUnderItsOwnAvatar() {
        // The nameless member comes first, so if name positions and avatar positions got out of
        // step, the second name would not sit under the second avatar.
        Member nameless = new Member(null), dad = new Member(null);
        nameless.nickName = "";
        dad.nickName = "爸爸";
        CustomHorizontalScrollView strip = new CustomHorizontalScrollView(RuntimeEnvironment.getApplication());
        int width = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        // A height spec of 0 is UNSPECIFIED, which lets the strip choose its own height.
        strip.measure(width, 0);  // sized first, as on screen, then filled
        strip.layout(0, 0, 800, strip.getMeasuredHeight());
        strip.setMemberArray(new ArrayList<>(Arrays.asList(nameless, dad)));
        // Runs the work that setMemberArray posted, then measures and lays out again so the
        // avatars have their final positions.
        shadowOf(Looper.getMainLooper()).idle();
        strip.measure(width, 0);
        strip.layout(0, 0, 800, strip.getMeasuredHeight());
        float[] centre = new float[1];
        // The Canvas subclass draws nothing and only records the centre of "爸爸", taken as x plus
        // half its measured width, which is the centre when the text is left-aligned.
        strip.draw(new Canvas(Bitmap.createBitmap(800, strip.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("爸爸")) centre[0] = x + paint.measureText(text) / 2;
            }
        });
        View avatar = strip.getChildAt(1);
        // The name's centre must lie within 1 px of the centre of avatar child 1.
        assertEquals((avatar.getLeft() + avatar.getRight()) / 2f, centre[0], 1f);
    }
}
