/*
 * Plain public-field holder for one health news or help record, with no logic. Field names match
 * the keys of the sample record above character for character, so renaming a field would break any
 * mapping done by key name.
 */
package com.torvonex.medicalpad.app.model;

public class HealthInformation {

	/**
	 * {"id":,"newsClassfify":"","newsStatus":"","newsHead":"","newsFront":"","newsSecond":"","newsUrl":"","newsLarge":"",
	 * "newsType":"","newsContent":"","newsDescription":"",
	 * "createBy":"","createCompany":"","createDate":"","newsStick":0,
	 * "delflag":0,"netUrl":"","help_title":"","help_content":"","refuseReason":""}
	 */

	public int id;
	public String newsClassfify;
	public String newsStatus;
	public String newsHead;
	public String newsFront;
	public String newsSecond;

	public String newsUrl;
	public String newsLarge;
	public String newsType;
	public String newsContent;
	public String newsDescription;
	
	public String createBy;
	public String createCompany;
	public String createDate;
	/**
	 * Like id, newsStick and delflag are ints, matching the numeric values in the sample; every
	 * other field is a String.
	 */
	public int newsStick;

	public int delflag;
	public String netUrl;
	public String help_title;
	public String help_content;
	public String refuseReason;
	
}
