/*
 * Plain mutable holder for one measurement reminder alarm's settings, with no constructor logic or
 * validation.
 */
package com.torvonex.medicalpad.app.model;

public class MeasureRemindAlarmDataClass {
	public int alarmID;
	public boolean ring;
	public boolean isOppen;
	public String remindTime;
	public String remindRemark;
	public String cycleWay;
	public String cycleWayToShow;
}
