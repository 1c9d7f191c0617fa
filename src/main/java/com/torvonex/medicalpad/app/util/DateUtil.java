package com.torvonex.medicalpad.app.util;

import java.util.Calendar;

/**
 * Calendar comparisons of millisecond times in the default time zone.
 */
public class DateUtil {

	private static Calendar calendar(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	public static boolean isSameDay(long t1, long t2) {
		Calendar c1 = calendar(t1);
		Calendar c2 = calendar(t2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** Whether time falls on the calendar day before now's. */
	public static boolean isYesterday(long now, long time) {
		return isSameDay(addTime(now, Calendar.DAY_OF_MONTH, -1).getTimeInMillis(), time);
	}

	public static boolean isSameMonth(long t1, long t2) {
		Calendar c1 = calendar(t1);
		Calendar c2 = calendar(t2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}

	/** A calendar at millis moved by amount units of the Calendar field. */
	public static Calendar addTime(long millis, int field, int amount) {
		Calendar c = calendar(millis);
		c.add(field, amount);
		return c;
	}
}
