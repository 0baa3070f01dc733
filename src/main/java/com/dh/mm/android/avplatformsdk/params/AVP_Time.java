/*
 * Holds a date and time as separate public fields with a 1-based month. An instance is built from
 * components or from a Date, then turned into epoch seconds or into compact or readable text.
 */
package com.dh.mm.android.avplatformsdk.params;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间对象数据结构
 */
public class AVP_Time implements Serializable {
    private static final long serialVersionUID = 1;
    // 表示时间的各个时间分量
    public int nYear;// 年
    public int nMonth;// 月
    public int nDay; // 日
    public int nHour;// 时
    public int nMinute;// 分
    public int nSecond;// 秒
    public int nMillisecond;//毫秒

    public AVP_Time(int year, int month, int day, int hour, int min, int sec, int mSec) {

        this.nYear = year;
        this.nMonth = month;
        this.nDay = day;
        this.nHour = hour;
        this.nMinute = min;
        this.nSecond = sec;
        this.nMillisecond = mSec;
    }

    public AVP_Time(Date date) {
        // Calendar.getInstance uses the default time zone, so the fields hold local wall-clock
        // time.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        this.nYear = c.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added; for example, Calendar.MARCH, which is 2,
        // becomes 3.
        this.nMonth = c.get(Calendar.MONTH) + 1;
        this.nDay = c.get(Calendar.DAY_OF_MONTH);
        this.nHour = c.get(Calendar.HOUR_OF_DAY);
        this.nMinute = c.get(Calendar.MINUTE);
        this.nSecond = c.get(Calendar.SECOND);
        // Milliseconds are dropped, so a Date at 10:00:00.750 stores 0 here.
        this.nMillisecond = 0;
    }

    /**
     * Every field is left at 0 for the caller to fill in.
     */
    public AVP_Time() {

    }

    public long getSecondsTime() {
        // The fields are read in the default time zone; nMillisecond is ignored, and the division
        // below discards the milliseconds that Calendar.set keeps.
        Calendar c = Calendar.getInstance();

        // nMonth is 1-based, Calendar months are 0-based
        c.set(this.nYear, this.nMonth - 1, this.nDay, this.nHour, this.nMinute, this.nSecond);

        return (c.getTimeInMillis() / 1000);
    }

    @Override
    public String toString() {
        // Each field is zero-padded, the year to four digits and the rest to two, which gives 14
        // digits for four-digit years; milliseconds are left out.
        String result = String.format("%04d%02d%02d%02d%02d%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);

        return result;
    }

    public String formatString() {
        // Gives the same fields with dash, space and colon separators, for display.
        String result = String.format("%04d-%02d-%02d %02d:%02d:%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
        return result;
    }

}
