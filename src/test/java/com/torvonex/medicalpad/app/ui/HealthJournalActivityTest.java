/*
 * Robolectric tests of the health journal. The first test taps the blood-pressure chart on the
 * main screen's second page, then builds the journal from the intent that tap started, then opens
 * a reading's detail and recreates the screen with the detail still open. The second test checks
 * that a DataAdapter's month headers keep January 2025 apart from January 2024. The third test
 * reads an ECG chart's scaled samples by reflection after one refresh and two layouts. Each step
 * that starts background work or a fragment change is followed by settle(), so the assertions see
 * the finished screen.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.HealthTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.DataType;
import com.torvonex.medicalpad.app.view.ECGLineChart;
import com.torvonex.medicalpad.app.view.adapter.DataAdapter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HealthJournalActivityTest {

    @Test
    public void chartTapOpensJournalAndRowOpensDetail() {
        // Logs in through the shared support, so member(0) names a current member before put()
        // stores the reading for that member.
        login();
        // Three days before now; the detail-time check below formats this same value down to the
        // minute.
        long t = System.currentTimeMillis() - 3 * DAY;
        BP reading = bp(152, 88, t);
        // The state's code and extra text both show up later in one detail line: code 1's label, a
        // space, then the extra text.
        reading.state = new BP.State();
        reading.state.setCode(1);
        reading.state.setMoreState("头晕");
        put(member(0), reading);  // with the seed's two of this week, downloaded when the main screen opens

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        // Settling after the page switch lets page 1, where the blood-pressure chart lives, lay
        // out before the tap.
        AppTestSupport.settle();
        tap(main.findViewById(R.id.id_bp_chart));
        // The tap only records the intent in the shadow; the journal is then built from that
        // intent, so its extras reach the journal.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthJournalActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<HealthJournalActivity> controller = Robolectric.buildActivity(HealthJournalActivity.class, intent).setup();
        HealthJournalActivity journal = controller.get();
        AppTestSupport.settle();
        RecyclerView list = journal.findViewById(R.id.id_health_journal_list);
        // The two seeded readings plus the one put above make 3 rows; because the reading from
        // three days back is the oldest, it sorts last, at child index 2.
        assertEquals(3, list.getAdapter().getItemCount());  // newest first
        assertEquals("152/88", ((TextView) list.getChildAt(2).findViewById(R.id.id_value)).getText().toString());
        tap(list, list.getChildAt(2));
        AppTestSupport.settle();
        // The detail is a fragment added on tap, and running its pending transaction makes the
        // detail views findable.
        journal.getFragmentManager().executePendingTransactions();

        // The pulse 70 is not passed to bp() above, so it comes from that helper.
        assertEquals("152/88mmHg  70BPM", ((TextView) journal.findViewById(R.id.detail_value)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(t), ((TextView) journal.findViewById(R.id.detail_time)).getText().toString());
        assertEquals("睡前(睡前半小时内) 头晕", ((TextView) journal.findViewById(R.id.detail_state)).getText().toString());
        assertEquals("偏离正常", ((TextView) journal.findViewById(R.id.detail_report)).getText().toString());

        // rotated with the detail open: the detail stays over the list
        journal = controller.recreate().get();
        AppTestSupport.settle();
        // After recreation the rebuilt journal must bring the detail fragment back, not only the
        // list.
        assertEquals("152/88mmHg  70BPM", ((TextView) journal.findViewById(R.id.detail_value)).getText().toString());
    }

    @Test
    public void monthHeadersKeepYearsApart() {
        DataAdapter journal = new DataAdapter(DataType.BP_TYPE);
        journal.addAll(bp(120, 80, new GregorianCalendar(2025, 0, 20).getTimeInMillis()),
                bp(121, 81, new GregorianCalendar(2025, 0, 5).getTimeInMillis()),
                bp(122, 82, new GregorianCalendar(2024, 0, 28).getTimeInMillis()));
        // Two days of January 2025 share one header.
        assertEquals(journal.getHeaderId(0), journal.getHeaderId(1));
        // January 2024 gets another header, so the header id depends on the year as well as the
        // month.
        assertNotEquals(journal.getHeaderId(1), journal.getHeaderId(2));
    }

    @Test
    public void ecgTraceHoldsEachSampleOnceAfterRefreshAndRelayout() throws Exception {
        // The chart is built alone on the application context, with no hosting screen.
        ECGLineChart ecg = new ECGLineChart(RuntimeEnvironment.getApplication());
        ecg.setData(Arrays.asList(0f, 3000f));
        ecg.notifyDataChanged();  // refreshed before the first layout
        // The two layouts differ only in width (400, then 500), so the checked values must not
        // change between them.
        ecg.layout(0, 0, 400, 300);
        ecg.layout(0, 0, 500, 300);
        // The scaled samples live in a private field, read here through reflection.
        Field samples = ECGLineChart.class.getDeclaredField("mDatas");
        samples.setAccessible(true);
        // Height 300 maps sample 0 to 150 and sample 3000 to 0, and the list must still hold
        // exactly two values, not copies added by the refresh or by either layout.
        assertEquals(Arrays.asList(150f, 0f), samples.get(ecg));  // mid-height, top
    }
}
