package com.mm.android.avnetsdk.protocolstack;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.mm.android.avnetsdk.param.AV_Time;

/**
 * Time conversions of the device SDK: the same as com.dh.mm.android.client.ProtocolDefine, which
 * does them on AVP_Time.
 */
public class ProtocolDefine {

	static public long getSeconds(AV_Time avTime) {
		// AV_Time has only six fields, so AVP_Time's seventh argument is passed as 0.
		return com.dh.mm.android.client.ProtocolDefine.getSeconds(new AVP_Time(avTime.nYear, avTime.nMonth,
				avTime.nDay, avTime.nHour, avTime.nMinute, avTime.nSecond, 0));
	}

	static public AV_Time getAV_Time(long nSeconds) {
		AVP_Time t = com.dh.mm.android.client.ProtocolDefine.getAV_Time(nSeconds);
		// Only six fields are copied back; AVP_Time's seventh is dropped.
		return new AV_Time(t.nYear, t.nMonth, t.nDay, t.nHour, t.nMinute, t.nSecond);
	}
}
