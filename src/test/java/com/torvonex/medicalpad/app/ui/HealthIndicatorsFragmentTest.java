/*
 * Drives the health indicators page end to end. Readings put on the server for the second member
 * appear after a pull to refresh. They show as latest values, as week charts whose point colours
 * follow MedicalStandard, and as a year chart of monthly points. A second test checks that
 * CLineChart.setData updates an existing line in place and adds a line when more series arrive.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.HealthTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calrerex.chart.data.Entry;
import com.calrerex.chart.data.LineData;
import com.calrerex.chart.data.LineDataSet;
import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.MedicalStandard;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.DateUtil;
import com.torvonex.medicalpad.app.view.CLineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HealthIndicatorsFragmentTest {

    /**
     * Reads the text of the view with that id; a view that is not a TextView fails the cast.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pullToRefreshShowsServerReadingsAndYearView() {
        login();
        Member mom = member(1);  // 妈妈: the seed gives her no blood pressure or oxygen readings
        com.torvonex.medicalpad.app.common.GlobalObject.getInstance().currentMember = mom;
        long now = System.currentTimeMillis();
        Calendar old = Calendar.getInstance();
        old.add(Calendar.MONTH, -11);
        put(mom, bp(118, 76, old.getTimeInMillis()));  // the first month of the year view
        put(mom, bp(118, 76, now - 358 * DAY));        // older than that month, still in the query
        // The older of the two recent pressure readings, so it becomes the first week point, and
        // 120/80 an hour ago becomes the latest value.
        put(mom, bp(150, 95, now - 90 * 60000L));
        put(mom, bp(120, 80, now - HOUR));
        put(mom, bs(9.0f, BS.State.POSTPRANDIAL_2H, now - HOUR));
        put(mom, bo(0.97f, now - HOUR));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ((ViewPager) a.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        AppTestSupport.settle();
        HealthIndicatorsFragment f = (HealthIndicatorsFragment) a.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":1");
        f.onRefresh();  // the SwipeRefreshLayout's pull
        // Waits until the refresh has put the newest pressure on screen, then settles so that the
        // charts built from the same data are finished too.
        AppTestSupport.waitFor(() -> text(a, R.id.id_bp_value).equals("120/80mmHg"));
        AppTestSupport.settle();

        // The time label starts with 今天 or 昨天, so a run within an hour after midnight still
        // matches.
        String day = DateUtil.isSameDay(now, now - HOUR) ? "今天" : "昨天";
        assertEquals(day + new SimpleDateFormat("HH:mm").format(now - HOUR), text(a, R.id.id_bp_time));
        assertEquals("9.0mmol/L", text(a, R.id.id_bs_value));
        assertEquals("97%", text(a, R.id.id_bo_value));
        // week chart: DP then SP series, one point a reading; holes coloured by the thresholds
        LineData week = ((CLineChart) a.findViewById(R.id.id_bp_chart)).getData();
        // Data set 1 is systolic; its holes run oldest first, 150 as a warning, then 120 as
        // normal.
        assertEquals(Arrays.asList(MedicalStandard.WARNING_COLOR, MedicalStandard.NORMAL_COLOR),
                week.dataSets.get(1).circleColorHoles);
        assertEquals(150f, week.dataSets.get(1).values.get(0).y, 0f);
        // after a meal 6.1 (the seed's) is normal and 9.0 a warning, not the fasting error
        LineData sugar = ((CLineChart) a.findViewById(R.id.id_bs_chart)).getData();
        assertEquals(Arrays.asList(MedicalStandard.NORMAL_COLOR, MedicalStandard.WARNING_COLOR),
                sugar.dataSets.get(0).circleColorHoles);
        // -1 is the int value of opaque white (0xFFFFFFFF).
        assertEquals(-1, sugar.dataSets.get(0).color);  // the white after-meal line

        // Switching to the year view rebuilds the charts from monthly points.
        a.findViewById(R.id.id_year).performClick();
        AppTestSupport.settle();
        LineData year = ((CLineChart) a.findViewById(R.id.id_bp_chart)).getData();
        assertEquals(2, year.dataSets.get(1).values.size());  // the first month and this month
        assertEquals(118f, year.dataSets.get(1).values.get(0).y, 0f);
        // 135 is the mean of this month's 150 and 120, so each monthly point averages that month's
        // readings.
        assertEquals(135f, year.dataSets.get(1).values.get(1).y, 0f);
    }

    @Test
    public void settingChartDataAgainShowsTheNewValuesAndAnyNewLine() {
        CLineChart chart = new CLineChart(RuntimeEnvironment.getApplication());
        // The int array gives each line's colour, as the final assertion shows with 2 for the
        // second line; the last argument is the label list.
        chart.setData(Arrays.asList(Arrays.asList(new Entry(0, 120))), new int[]{1}, new ArrayList<>());
        LineDataSet line = chart.getData().dataSets.get(0);
        chart.setData(Arrays.asList(Arrays.asList(new Entry(0, 130))), new int[]{1}, new ArrayList<>());
        // The LineDataSet object is kept, now holding 130, instead of being replaced by a new one.
        assertEquals(Arrays.asList(line), chart.getData().dataSets);  // refreshed in place
        assertEquals(130f, line.values.get(0).y, 0f);
        // A second series adds a line, while the first keeps its object and takes the new value
        // 140.
        chart.setData(Arrays.asList(Arrays.asList(new Entry(0, 140)), Arrays.asList(new Entry(0, 80))),
                new int[]{1, 2}, new ArrayList<>());
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(140f, line.values.get(0).y, 0f);
        assertEquals(2, chart.getData().dataSets.get(1).color);
    }
}
