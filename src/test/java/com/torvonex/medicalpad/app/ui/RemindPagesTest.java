/*
 * Tests the reminder pages on the home tab of the main screen and the per-member history under
 * Robolectric, as well as the reminder data source and the row adapter on their own. The first
 * test finds each ViewPager page by the fragment tag the pager gives it, follows a history row
 * into MemberRemindActivity and pages that list by scrolling to its end. The other tests point the
 * data source at a local HttpServer that fails once, and feed the adapter hand-made rows to check
 * colouring and number rounding.
 */
package com.torvonex.medicalpad.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.HealthTestSupport;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.LauncherRemindData;
import com.torvonex.medicalpad.app.view.adapter.RemindRecyclerAdapter;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The family's reminders from the server, today's and history tabs and one member's history. */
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
        // Both pages must exist before their lists are read, and page waits for each fragment to
        // appear.
        RecyclerView today = page(host, pager, 0), history = page(host, pager, 1);
        // Today shows two rows and history shows three once the data has loaded.
        AppTestSupport.waitFor(() -> today.getChildCount() == 2 && history.getChildCount() == 3);
        // today: each member's newest reminder, newest first
        assertEquals("王建国", text(today, 0, R.id.note_nickName));
        assertEquals("王建国78BPM的心率测量结果为正常", text(today, 0, R.id.note_content));
        assertEquals("王德福7.80mmol/L的空腹血糖测量结果为偏高", text(today, 1, R.id.note_content));
        // Today's rows hide the arrow, and the row with a high result carries exactly one coloured
        // span.
        assertEquals(View.GONE, today.getChildAt(0).findViewById(R.id.remind_arrow).getVisibility());
        Spanned content = (Spanned) ((TextView) today.getChildAt(1).findViewById(R.id.note_content)).getText();
        assertEquals(1, content.getSpans(0, content.length(), ForegroundColorSpan.class).length);

        // History row 2 belongs to member 3, whose id is passed as the MemberId extra.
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
        // The second page adds two rows, taking the list from 10 to 12.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        scrollToEnd(list);
        // Settling lets the empty third page arrive, and the count staying at 12 shows that an
        // empty page neither adds nor clears rows.
        AppTestSupport.settle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadLeavesLaterLoadsOnTheSameSourceSuccessful() throws Exception {
        // a server that fails the first request and answers the next
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts requests so that only the first, when calls[0] is 0, gets a 500. Every later
        // request gets a 200 with an empty data list.
        int[] calls = new int[1];
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":\"0\",\"info\":\"\",\"data\":[]}".getBytes("UTF-8");
            ex.sendResponseHeaders(calls[0]++ == 0 ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String stub = System.getProperty("medicalpad.server");
        // Points the medicalpad.server property at this server, and the finally block puts the
        // saved value back so later tests reach the usual server.
        System.setProperty("medicalpad.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            LauncherRemindData reminds = new LauncherRemindData(RuntimeEnvironment.getApplication());
            Object[][] got = new Object[1][];
            reminds.setDataId(2097157);
            // The callback keeps the last data array, and element 1 is asserted false after the
            // 500 reply and true after the 200.
            reminds.setDataCallback((id, data) -> got[0] = data);
            reminds.getData();
            assertEquals(false, got[0][1]);
            // A second getData on the same object must succeed, so the earlier failure left
            // nothing that blocks later loads.
            reminds.getData();
            assertEquals(true, got[0][1]);
        } finally {
            System.setProperty("medicalpad.server", stub);
            server.stop(0);
        }
    }

    @Test
    public void rowsColourTheWholeResultRoundOnlyTheFirstDecimalAndShowTextWithoutDigits() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<JSONObject> rows = new ArrayList<>();
        // Three contents: a result after one number, a result after two numbers, and text with no
        // digits.
        for (String content : new String[]{"王德福7.80mmol/L的空腹血糖测量结果为偏高",
                "王德福5.678mmol/L的空腹血糖比上次4.2mmol/L高，测量结果为偏高", "王德福今天还没有测量"}) {
            rows.add(new JSONObject().put("picture", "").put("remindContent", content)
                    .put("membersname", "王德福").put("memberId", "3"));
        }
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new RemindRecyclerAdapter(host, rows, false));
        host.setContentView(list);
        // setContentView attaches the list so that it lays out its three rows.
        AppTestSupport.waitFor(() -> list.getChildCount() == 3);
        // the lazy pattern takes one character after 结果为, and that character is coloured
        Spanned first = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.note_content)).getText();
        ForegroundColorSpan red = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        assertEquals("偏", first.subSequence(first.getSpanStart(red), first.getSpanEnd(red)).toString());
        // 5.678 is shown as 5.68, while 4.2, the second number, is left as it is.
        assertTrue(text(list, 1, R.id.note_content).startsWith("王德福5.68mmol/L的空腹血糖比上次4.2mmol/L高"));
        // Content with no digits is shown unchanged.
        assertEquals("王德福今天还没有测量", text(list, 2, R.id.note_content));
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last item and waits until the list can move no further down. It then
        // calls onScrollStateChanged with SCROLL_STATE_IDLE directly, as a finished scroll would.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.waitFor(() -> !list.canScrollVertically(1));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static RecyclerView page(MainActivity host, ViewPager pager, int position) {
        // Each page's fragment is tagged "android:switcher:" plus the pager id and the position,
        // and the wait covers pages the pager adds after setup.
        AppTestSupport.waitFor(() -> host.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position) != null);
        return (RecyclerView) host.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position)
                .getView().findViewById(R.id.remind_recycler);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
