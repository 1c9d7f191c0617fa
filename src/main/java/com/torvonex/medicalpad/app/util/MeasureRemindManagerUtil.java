/*
 * Schedules and cancels reminder alarms in AlarmManager as broadcasts with ALARM_ACTION, limited
 * to this package. setAlarm and setAlarmForCircle build the same extras (interval, message, id,
 * hour, minute, weekday and more), use the reminder id as the PendingIntent request code and get
 * the first trigger from nextAlarmTime. They differ in their base time: today's hour:minute or a
 * timestamp passed in. Because FLAG_CANCEL_CURRENT and the id are used everywhere, setting the
 * same id again replaces the earlier alarm, and cancelAlarm can find it. setAlarmTime schedules a
 * given intent, reading its id and window from extras like these.
 */
package com.torvonex.medicalpad.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class MeasureRemindManagerUtil {
	/**
	 * The action of every intent built here; cancelAlarm matches alarms by it, the package and the
	 * request code.
	 */
	public static final String ALARM_ACTION = "com.example.measureremind.alarm";

	/**
	 * On KITKAT and later the alarm may fire anywhere within TimeWindowLength ms after
	 * timeInMillis, or exactly then when the extra is absent and 0 is used; on older versions
	 * nothing is scheduled.
	 */
	public static void setAlarmTime( Context context, long timeInMillis, Intent intent) {
		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		// The id extra becomes the request code, and it must match the one the alarm was first set
		// with for this call to replace it.
		int id = intent.getIntExtra("id", 0);
		//设置一个PendingIntent对象，发送广播
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		int timeWindowLength = (int)intent.getLongExtra("TimeWindowLength",0L);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setWindow(AlarmManager.RTC_WAKEUP,timeInMillis,timeWindowLength,sender);
		}
	}


	/**
	 * Works like setAlarm, but the first trigger comes from mTime rather than today's hour:minute,
	 * and isOppen is only stored as an extra.
	 */
	public static void setAlarmForCircle(Context context, int flag, int hour, int minute, int ID, int week, String msg, int soundOrVibrator, boolean isOppen, long mTime) {
		System.out.println("提醒ID＝" + ID);
		System.out.println("是否打开＝" + isOppen);
		System.out.println("周期性＝" + flag);

		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

		long intervalMillis = 0;
		// flag 1 repeats daily (86,400,000 ms) and flag 2 weekly (604,800,000 ms); 0 or any other
		// value leaves 0, a one-shot alarm.
		if (flag != 0) {
			if (flag == 1) {
				intervalMillis = 24 * 3600 * 1000;// 一天
			} else if (flag == 2) {
				intervalMillis = 24 * 3600 * 1000 * 7;// (七天)
			}
		}

		Intent iIntent = new Intent(ALARM_ACTION);
		iIntent.setPackage(context.getPackageName());
		iIntent.putExtra("intervalMillis", intervalMillis);
		iIntent.putExtra("msg", msg);
		iIntent.putExtra("id", ID);
		iIntent.putExtra("soundOrVibrator", soundOrVibrator);
		iIntent.putExtra("flag", flag);
		iIntent.putExtra("TimeWindowLength", 5000L);
		iIntent.putExtra("timeToShow", intToString(hour, minute));
		iIntent.putExtra("week",week);
		iIntent.putExtra("isOppen",isOppen);
		iIntent.putExtra("hour",hour);
		iIntent.putExtra("minute",minute);

		//设置闹钟
		System.out.println("设置循环闹钟时间戳＝" + mTime);
		// Request code ID: an earlier PendingIntent with the same ID is cancelled and replaced.
		PendingIntent sender = PendingIntent.getBroadcast(context, ID, iIntent, PendingIntent.FLAG_CANCEL_CURRENT);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// setWindow fires only once, with up to 5 s of slack, even for daily or weekly flags,
			// and the interval goes along only as an extra.
			am.setWindow(AlarmManager.RTC_WAKEUP, nextAlarmTime(week, mTime), 5*1000L, sender);
			System.out.println("Android4.4以上版本＝" + flag);
		}
		else
		{
			if (flag == 0)
			{
				// Before KITKAT, a one-shot alarm uses mTime unchanged, while repeating alarms go
				// through nextAlarmTime.
				am.set(AlarmManager.RTC_WAKEUP, mTime, sender);
				System.out.println("只响一次＝" + flag);
			} else {
				// On older versions AlarmManager itself repeats every intervalMillis from the
				// first computed trigger.
				am.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime(week, mTime), intervalMillis, sender);
				System.out.println("每天循环＝" + flag);
			}

		}
	}



	/**
	 * Cancels the alarm with request code id and, for ids below 1000, seven derived ids as well;
	 * for example, id 3 covers 1021 through 1027. All of those are at least 1000, so the recursion
	 * stops after one level.
	 */
	public static void cancelAlarm(Context context, int id)
	{
		Intent iIntent = new Intent(ALARM_ACTION);
		iIntent.setPackage(context.getPackageName());
		// Extras are not compared when intents are matched, so a bare intent with the same action,
		// package and request code finds the alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, id,
				iIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		// A weekly reminder's alarms are set under id*7+1000+i, one per chosen weekday.
		for (int i = 0; id < 1000 && i < 7; i++)
			cancelAlarm(context, id * 7 + 1000 + i);
	}

	/**
	 * 设置alarm
	 * @param flag 0:只响一次, 1:每天, 2:每周
	 * @param hour
	 * @param minute
	 * @param ID
	 * @param week
	 * @param msg
	 * @param soundOrVibrator
	 * @param isOppen 为false时取消闹钟
	 */
	public static void setAlarm(Context context, int flag, int hour, int minute, int ID,int week,String msg,int soundOrVibrator, boolean isOppen)
	{

		System.out.println("提醒ID＝" + ID);
		System.out.println("是否打开＝" + isOppen);
		System.out.println("周期性＝" + flag);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);



		Calendar c = Calendar.getInstance();
		// Sets today at hour:minute:01. nextAlarmTime moves a past time forward, except for
		// one-shot alarms before KITKAT, which use the time as it is.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 1);

		long intervalMillis = 0;
		if (flag != 0) {
			if (flag == 1) {
				intervalMillis = 24 * 3600 * 1000;// 一天
			} else if (flag == 2) {
				intervalMillis = 24 * 3600 * 1000 * 7;// (七天)
			}
		}
		Intent iIntent = new Intent(ALARM_ACTION);
		iIntent.setPackage(context.getPackageName());
		iIntent.putExtra("intervalMillis", intervalMillis);
		iIntent.putExtra("msg", msg);
		iIntent.putExtra("id", ID);
		iIntent.putExtra("soundOrVibrator", soundOrVibrator);
		iIntent.putExtra("TimeWindowLength", 5000L);
		iIntent.putExtra("flag", flag);
		iIntent.putExtra("timeToShow",intToString(hour,minute));
		iIntent.putExtra("week",week);
		iIntent.putExtra("isOppen",isOppen);
		iIntent.putExtra("hour",hour);
		iIntent.putExtra("minute",minute);
		PendingIntent sender = PendingIntent.getBroadcast(context, ID, iIntent, PendingIntent.FLAG_CANCEL_CURRENT);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			am.setWindow(AlarmManager.RTC_WAKEUP, nextAlarmTime(week, c.getTimeInMillis()), 5*1000L, sender);
			System.out.println("Android4.4以上版本＝" + flag);
		}
		else
		{
			if (flag == 0)
			{
				am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
				System.out.println("只响一次＝" + flag);
			} else {
				am.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime(week, c.getTimeInMillis()), intervalMillis, sender);
				System.out.println("每天循环＝" + flag);
			}


		}

		// When isOppen is false, the alarm is set and then cancelled through the same
		// PendingIntent, so none stays scheduled.
		if (!isOppen) {
			am.cancel(sender);
			System.out.println("取消闹钟＝" + isOppen);
		}

	}

	/**********
	 * 获取下次开始时间
	 */
	private static long nextAlarmTime(int week, long time) {
		// week 0 means every day, and 1 to 7 mean Monday to Sunday, as mWay maps them. The result
		// is time moved forward by whole days to the next matching day.
		long setTime = 0;
		if (week != 0) // 不是每天
		{
			Calendar myCa = Calendar.getInstance();
			int dayOfWeek = myCa.get(Calendar.DAY_OF_WEEK);

			// Calendar counts Sunday as 1, so the day is remapped to Monday = 1 through Sunday = 7
			// to compare it with week.
			int mWay = dayOfWeek;
			if (1 == dayOfWeek) {
				mWay = 7;
			} else if (2 == dayOfWeek) {
				mWay = 1;
			} else if (3 == dayOfWeek) {
				mWay = 2;
			} else if (4 == dayOfWeek) {
				mWay = 3;
			} else if (5 == dayOfWeek) {
				mWay = 4;
			} else if (6 == dayOfWeek) {
				mWay = 5;
			} else if (7 == dayOfWeek) {
				mWay = 6;
			}

			// On the target weekday itself, a past time is pushed a full week ahead and a future
			// one is kept.
			if (week == mWay)//天数相同
			{
				if (time <= System.currentTimeMillis())// 已早于当前时间
				{
					setTime = time + 7 * 24 * 60 * 60 * 1000;// 闹钟时间加一个星期时间
				} else {
					setTime = time;// 今天有效
				}
			} else if (week > mWay)// 目标天数大于当前天数
			{
				// Example: on a Wednesday (mWay 3), week 5 adds 2 days, and week 1 adds 1 − 3 + 7
				// = 5 days. On other days the clock is not checked, because with a time from today
				// the added days alone put it in the future.
				setTime = time + (week - mWay) * 24 * 60 * 60 * 1000;// 当前时间加几天时间
			} else if (week < mWay)// 目标天数小于当前天数
			{
				setTime = time + (week - mWay + 7) * 24 * 60 * 60 * 1000;// 当前时间加几天时间
			}
		} else// 每天
		{
			// Only one day is added, so the result is in the future only when time lies within the
			// past day, as a time set for today does.
			if (time <= System.currentTimeMillis()) {
				setTime = time + 1 * 24 * 60 * 60 * 1000;
			} else {
				setTime = time;
			}
		}
		return setTime;
	}

	/**
	 * 将小时数换成"00:00" 样式
	 */
	private static String intToString(int hour, int minute) {

		// Pads each part to two digits: 9,5 gives "09:05", 12,5 gives "12:05" and 9,30 gives
		// "09:30".
		if ((minute < 10) | (hour < 10)) {
			if (minute < 10 & hour >= 10)//分钟<10
			{
				return String.valueOf(hour) + ":0" + String.valueOf(minute);
			} else if (hour < 10 & minute >= 10) {
				return "0" + String.valueOf(hour) + ":" + String.valueOf(minute);
			} else {
				return "0" + String.valueOf(hour) + ":0" + String.valueOf(minute);
			}
		} else {
			return String.valueOf(hour) + ":" + String.valueOf(minute);
		}


	}



}
