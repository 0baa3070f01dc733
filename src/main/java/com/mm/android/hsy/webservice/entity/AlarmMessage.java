package com.mm.android.hsy.webservice.entity;

/**
 * One alarm message of the cloud service (getAlarmMsgByRange, getAlarmMsgById).
 */
public class AlarmMessage {
	public String id;
	public String deviceCode;
	public int channelNum;
	public String channelName;
	public String alarmType;
	public String alarmDate;
	public String picUrl;
	/**
	 * Read flags are ints, not booleans; this class gives them no meaning.
	 */
	public int isRead;
	public int unRead;
}
