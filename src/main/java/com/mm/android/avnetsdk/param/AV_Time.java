package com.mm.android.avnetsdk.param;

/**
 * A local date and time, field by field (nMonth runs 1 to 12); ProtocolDefine converts it to and
 * from epoch seconds.
 */
public class AV_Time {
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinute;
	public int nSecond;

	/**
	 * Stores each field as given, with no range check; nMonth must already be 1 to 12.
	 */
	public AV_Time(int year, int month, int day, int hour, int minute, int second) {
		nYear = year;
		nMonth = month;
		nDay = day;
		nHour = hour;
		nMinute = minute;
		nSecond = second;
	}
}
