package com.torvonex.medicalpad.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.HealthTestSupport;
import com.torvonex.medicalpad.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 28: the family's reminders from the server, today's and history tabs and one member's history. */
@RunWith(RobolectricTestRunner.class)
public class RemindPagesTest {

    @Before
    public void logIn() {
        HealthTestSupport.login();
        StubServer.setServedVersionCode(1); // no update screen over the main one
    }

    @Test
    public void tabsListTodaysRemindersAndAHistoryRowPagesThatMembersHistory() throws InterruptedException {
        // the pages sit on the home tab of the main screen
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) host.findViewById(R.id.home_remind_pager);
        RecyclerView today = page(host, pager, 0), history = page(host, pager, 1);
        AppTestSupport.waitFor(() -> today.getChildCount() == 2 && history.getChildCount() == 3);
        // today: each member's newest reminder, newest first
        assertEquals("王建国", text(today, 0, R.id.note_nickName));
        assertEquals("王建国78BPM的心率测量结果为正常", text(today, 0, R.id.note_content));
        assertEquals("王德福7.80mmol/L的空腹血糖测量结果为偏高", text(today, 1, R.id.note_content));
        assertEquals(View.GONE, today.getChildAt(0).findViewById(R.id.remind_arrow).getVisibility());
        Spanned content = (Spanned) ((TextView) today.getChildAt(1).findViewById(R.id.note_content)).getText();
        assertEquals(1, content.getSpans(0, content.length(), ForegroundColorSpan.class).length);

        history.getChildAt(2).performClick();
        Intent member = shadowOf(host).getNextStartedActivity();
        assertEquals("3", member.getStringExtra("MemberId"));
        MemberRemindActivity memberScreen = Robolectric.buildActivity(MemberRemindActivity.class, member).setup().get();
        RecyclerView list = (RecyclerView) memberScreen.findViewById(R.id.member_remind_recview);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("历史提醒", memberScreen.getSupportActionBar().getTitle());
        // the next page goes on after the last id; the one after the oldest is empty: the list stays
        scrollToEnd(list);
        NewsAndHelpTest.poolIdle(); // the page is in: the list changes only when the UI thread takes it
        assertEquals(10, list.getAdapter().getItemCount());
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        scrollToEnd(list);
        AppTestSupport.settle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.waitFor(() -> !list.canScrollVertically(1));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static RecyclerView page(MainActivity host, ViewPager pager, int position) {
        AppTestSupport.waitFor(() -> host.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position) != null);
        return (RecyclerView) host.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position)
                .getView().findViewById(R.id.remind_recycler);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
