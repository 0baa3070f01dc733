/*
 * Converts between AVP_Time fields and epoch seconds in the default time zone, and compares
 * AVP_Time values field by field to pick the earlier or later one.
 */
package com.dh.mm.android.client;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ProtocolDefine {
	
	static public final int HEADER_SIZE = 32; 
	
	/**
	 * AVP_Time months are 1-based and Calendar months 0-based, hence the minus one; set leaves the
	 * current milliseconds in place, but the division by 1000 drops them.
	 */
	static public long getSeconds(AVP_Time avpTime){
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		cal.set(avpTime.nYear, avpTime.nMonth-1, avpTime.nDay, avpTime.nHour, avpTime.nMinute, avpTime.nSecond);
		Date date = cal.getTime();
		long seconds = date.getTime() / 1000 ;
		return seconds;
	}
	
	/**
	 * Inverse of getSeconds in the default time zone, with the month shifted back to 1-based; the
	 * last AVP_Time argument is always 0.
	 */
	static public AVP_Time getAV_Time(long nSeconds){
		Calendar time = Calendar.getInstance();
		long nMill = nSeconds * 1000;
		time.setTimeInMillis(nMill);
		AVP_Time avpTime = new AVP_Time(time.get(Calendar.YEAR), time.get(Calendar.MONTH)+1, time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND), 0);
		return avpTime;
		
		
	}
	
	/**
	 * On a tie, and whenever either side is null, both timeMax and timeMin return b, since timeCmp
	 * gives 0 then.
	 */
	static public AVP_Time timeMax(AVP_Time a, AVP_Time b){
		if(timeCmp(a,b)<=0)
			return b;
		else
			return a;
	}
	
	static public AVP_Time timeMin(AVP_Time a, AVP_Time b){
		if(timeCmp(a,b)>=0)
			return b;
		else
			return a;
	}
	
	/**
	 * Orders by year, then month, day, hour, minute and second, and the first field that differs
	 * decides; a null on either side compares as equal.
	 */
	static public int timeCmp(AVP_Time t1, AVP_Time t2){
		if(t1 == null || t2 == null)
			return 0;
		
		// year
		if(t1.nYear != t2.nYear){
			return t1.nYear > t2.nYear ? 1 : -1;
		}
		
		//month
		if(t1.nMonth != t2.nMonth){
			return t1.nMonth > t2.nMonth ? 1 : -1;
		}
		
		//day
		if(t1.nDay != t2.nDay){
			return t1.nDay > t2.nDay ? 1 : -1;
		}
		
		//hour
		if(t1.nHour != t2.nHour){
			return t1.nHour > t2.nHour ? 1 : -1;
		}
		
		//minute
		if(t1.nMinute != t2.nMinute){
			return t1.nMinute > t2.nMinute ? 1 : -1;
		}
		
		//second
		if(t1.nSecond != t2.nSecond){
			return t1.nSecond > t2.nSecond ? 1 : -1;
		}
		
		return 0;
	}
	
	/**
	 * Gives t1 minus t2 in seconds. Both dates go through the same deprecated constructor, so the
	 * year offset cancels out except around leap days. The int cast overflows for gaps
	 * beyond about 68 years.
	 */
	@SuppressWarnings("deprecation")
	static public int getDifSeconds(AVP_Time t1, AVP_Time t2){
		Date firstDate = new Date(t1.nYear, t1.nMonth-1, t1.nDay, t1.nHour, t1.nMinute, t1.nSecond);
		Date nextDate = new Date(t2.nYear, t2.nMonth-1, t2.nDay, t2.nHour, t2.nMinute, t2.nSecond);
		long difSeconds = (firstDate.getTime() - nextDate.getTime()) / 1000;
		
		return (int)difSeconds;
	}
}
