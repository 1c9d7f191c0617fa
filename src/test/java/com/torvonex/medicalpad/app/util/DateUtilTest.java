/*
 * Checks DateUtil's calendar comparisons and month arithmetic on times built in the default time
 * zone, using pairs that sit close together across a day, year or month boundary.
 */
package com.torvonex.medicalpad.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    /**
     * Month is the zero-based Calendar constant; seconds and milliseconds stay 0.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void daysAndMonthsFollowTheCalendar() {
        long newYear = at(2018, Calendar.JANUARY, 1, 0, 5);
        // Ten minutes before newYear, yet on the previous calendar day and in the previous year.
        long lastNight = at(2017, Calendar.DECEMBER, 31, 23, 55);

        assertTrue(DateUtil.isSameDay(newYear, at(2018, Calendar.JANUARY, 1, 23, 59)));
        assertFalse(DateUtil.isSameDay(newYear, lastNight));
        assertFalse(DateUtil.isSameDay(newYear, at(2019, Calendar.JANUARY, 1, 0, 5)));

        assertTrue(DateUtil.isYesterday(newYear, lastNight));
        assertFalse(DateUtil.isYesterday(newYear, at(2017, Calendar.DECEMBER, 30, 23, 55)));
        // Argument order matters: the second time must fall on the day before the first.
        assertFalse(DateUtil.isYesterday(lastNight, newYear));

        assertTrue(DateUtil.isSameMonth(at(2018, Calendar.MARCH, 1, 0, 0), at(2018, Calendar.MARCH, 31, 23, 0)));
        assertFalse(DateUtil.isSameMonth(at(2018, Calendar.MARCH, 1, 0, 0), at(2017, Calendar.MARCH, 1, 0, 0)));

        // 31 March less a month has no 31 February, so Calendar clamps to the last day, which is
        // 28 because 2018 is not a leap year.
        Calendar back = DateUtil.addTime(at(2018, Calendar.MARCH, 31, 12, 0), Calendar.MONTH, -1);
        assertEquals(Calendar.FEBRUARY, back.get(Calendar.MONTH));
        assertEquals(28, back.get(Calendar.DAY_OF_MONTH));
    }
}
