package com.torvonex.medicalpad.app.data.chartdata;

import static com.torvonex.medicalpad.app.HealthTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.calrerex.chart.data.Entry;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.Member;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartDataTest {
    private MedicalDBHelper db;
    private Object[] payload;

    @Before
    public void setUp() {
        Member m = new Member(RuntimeEnvironment.getApplication());
        GlobalObject.getInstance().currentMember = m;
        db = new MedicalDBHelper(RuntimeEnvironment.getApplication());
    }

    private List<List<Entry>> query(int days) {
        BSChartDataNew chart = new BSChartDataNew(RuntimeEnvironment.getApplication());
        chart.setDataCallback((id, data) -> payload = data);
        chart.getData(days);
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
        assertEquals(Arrays.asList(1f, 2f), Arrays.asList(series.get(1).get(0).x, series.get(1).get(1).x));
        assertEquals(3, ((List<String>) payload[1]).size());
    }
}
