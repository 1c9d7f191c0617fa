/*
 * Checks the chart data builders against rows saved straight into the local tables. A week of
 * blood sugar splits into a fasting series and an after-meal series that share label positions.
 * The year view of each measurement kind drops a row that lies just before its first month. The
 * oxygen builder sends the latest reading again after a save. Each builder reports through its
 * data callback, which stores the array in payload.
 */
package com.torvonex.medicalpad.app.data.chartdata;

import static com.torvonex.medicalpad.app.HealthTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calrerex.chart.data.Entry;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartDataTest {
    private MedicalDBHelper db;
    /**
     * Last array given to a data callback; element 0 holds the series list or a single reading,
     * element 1 the x-axis labels where a chart has them.
     */
    private Object[] payload;

    @Before
    public void setUp() {
        // A fresh Member is made current before any row is saved or queried.
        Member m = new Member(RuntimeEnvironment.getApplication());
        GlobalObject.getInstance().currentMember = m;
        db = new MedicalDBHelper(RuntimeEnvironment.getApplication());
    }

    private List<List<Entry>> query(int days) {
        BSChartDataNew chart = new BSChartDataNew(RuntimeEnvironment.getApplication());
        chart.setDataCallback((id, data) -> payload = data);
        chart.getData(days);
        // Read right after getData, so it relies on the callback having run within that call; the
        // cast is unchecked.
        return (List<List<Entry>>) payload[0];
    }

    @Test
    public void weekSplitsFastingFromAfterMealReadings() {
        long now = System.currentTimeMillis();
        db.save(bs(5.0f, BS.State.LIMOSIS, now - 3 * HOUR));
        db.save(bs(9.0f, BS.State.POSTPRANDIAL_2H, now - 2 * HOUR));
        db.save(bs(8.0f, BS.State.POSTPRANDIAL_2H, now - HOUR));
        List<List<Entry>> series = query(7);
        assertEquals(2, series.size());
        assertEquals(1, series.get(0).size());  // fasting first, x shared with the labels
        assertEquals(Boolean.TRUE, series.get(0).get(0).getData());
        // Positions follow time order across both series: the fasting reading at now − 3 h takes x
        // 0, and the after-meal readings at −2 h and −1 h take 1 and 2. The label list therefore
        // has one entry for each of the 3 readings.
        assertEquals(Arrays.asList(1f, 2f), Arrays.asList(series.get(1).get(0).x, series.get(1).get(1).x));
        assertEquals(3, ((List<String>) payload[1]).size());
    }

    @Test
    public void yearViewSkipsRowsOlderThanItsFirstMonth() {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -11);
        long inFirst = first.getTimeInMillis();
        // Moves the calendar to 00:00 on the first day of the month eleven months back, so an hour
        // earlier falls in the month before it.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        long older = first.getTimeInMillis() - HOUR;  // still in the 360-day query on most days
        // Each kind gets three rows: one before the first month, one inside it, and one an hour
        // ago in the current month.
        for (long t : new long[]{older, inFirst, System.currentTimeMillis() - HOUR}) {
            db.save(bp(120, 80, t));
            db.save(bo(0.97f, t));
            db.save(bs(6.0f, BS.State.POSTPRANDIAL_2H, t));
            ECG ecg = new ECG();
            ecg.hr = 70;
            ecg.timestamp = t;
            db.save(ecg);
            BF bf = new BF();
            bf.fat = 0.2f;
            bf.timestamp = t;
            db.save(bf);
        }
        Context c = RuntimeEnvironment.getApplication();
        for (DataFactory<?> chart : new DataFactory<?>[]{new BPChartDataNew(c), new BOChartDataNew(c),
                new BSChartDataNew(c), new ECGChartDataNew(c), new BFChartDataNew(c, BFChartDataNew.FATORWEIGHT.FAT)}) {
            payload = null;
            chart.setDataCallback((id, data) -> payload = data);
            chart.getData(360);
            List<List<Entry>> series = (List<List<Entry>>) payload[0];
            // Only two points may remain, so the builder must drop the earliest row even when its
            // 360-day query returns it.
            assertEquals(chart.getClass().getSimpleName(), 2, series.get(series.size() - 1).size());  // first month, this month
        }
    }

    @Test
    public void aSaveAfterTheLatestReadingSendsTheLatestReadingAgain() {
        BOChartDataNew latest = new BOChartDataNew(RuntimeEnvironment.getApplication());
        int[] id = new int[1];
        latest.setDataCallback((i, data) -> { id[0] = i; payload = data; });
        // With 0 the builder delivers a single BO as payload[0] rather than a series; DataSaved
        // then makes it send the newly saved row under the same id.
        latest.getData(0);
        db.save(bo(0.95f, System.currentTimeMillis() - HOUR));
        latest.DataSaved();  // what its helper calls after a save
        assertEquals(2105353, id[0]);
        assertEquals(0.95f, ((BO) payload[0]).bo, 0.001f);
    }
}
