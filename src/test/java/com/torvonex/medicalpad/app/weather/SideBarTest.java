/*
 * Drives SideBar with raw touch events and records each index and letter its callback reports,
 * checking how a y position maps onto one of its rows.
 */
package com.torvonex.medicalpad.app.weather;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

    @Test
    public void touchPositionPicksTheLetterInThatRow() {
        SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
        // 27 rows (A-Z, #) of 10 px each.
        sideBar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        sideBar.layout(0, 0, 30, 270);
        final List<String> got = new ArrayList<String>();
        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {
                got.add(index + selectStr);
            }
        });
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position. 5 and 8 fall in row 0 (A), 25 in row 2 (C) and
        // 265 in row 26 (#). 400 clamps to row 26 again and -20 clamps to row 0, so the repeats at
        // 8 and 400 report nothing.
        float[][] touches = {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 8},
                {MotionEvent.ACTION_MOVE, 25}, {MotionEvent.ACTION_MOVE, 265},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, -20}};
        for (float[] touch : touches) {
            // x is 10, inside the 30 px width, and every event shares one time.
            sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) touch[0], 10, touch[1], 0));
        }
        // A move inside the same row reports nothing; positions past either end keep to # and A.
        assertEquals("[0A, 2C, 26#, 0A]", got.toString());
    }
}
