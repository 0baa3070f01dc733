/*
 * Shared string keys for a recorder file, the year, month and day, start and end hours and
 * minutes, a device code, a channel id and a few navigation flags. Code that sends and code that
 * reads these values uses the same names.
 */
package com.mm.android.hsy.util;

public class Key {

	public static final String RECORDERFILE = "recorderFile";

	public static final String YEAR = "year";

	public static final String MONTH = "month";

	public static final String DAY = "day";

	public static final String STARTHOUR = "startHour";

	public static final String STARTMINUTE = "startMinute";

	public static final String ENDHOUR = "endHour";

	public static final String ENDMINUTE = "endMinute";

	public static final String FINDDEVICE = "isFindDevice";
	
	public static final String DEVICECODE = "deviceCode";
	
	public static final String CHANNELID = "channelId";
	
	public static final String ISSHOWORDERDETAILBACK = "isShowOrderDetailBack";
	
	public static final String FROMWHERE = "fromWhere";
}
