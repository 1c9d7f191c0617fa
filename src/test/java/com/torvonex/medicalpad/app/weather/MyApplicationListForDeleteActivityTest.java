package com.torvonex.medicalpad.app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationListForDeleteActivityTest {

    @Test
    public void exitClosesEveryLevelAndTheFirstReturnsTheChoice() {
        Activity provinces = Robolectric.buildActivity(Activity.class).setup().get();
        Activity cities = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplicationListForDeleteActivity.getInstance().addActivity(provinces);
        MyApplicationListForDeleteActivity.getInstance().addActivity(cities);

        MyApplicationListForDeleteActivity.getInstance().exit("广东", "深圳");

        assertTrue(provinces.isFinishing() && cities.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(provinces).getResultCode());
        Intent result = Shadows.shadowOf(provinces).getResultIntent();
        assertEquals("广东/深圳", result.getStringExtra("province") + "/" + result.getStringExtra("city"));
    }
}
