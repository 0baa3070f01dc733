/*
 * Gives a recording's time range both as epoch seconds and as AVP_Time; nothing here keeps the two
 * forms consistent.
 */
package com.dh.mm.android.avplatformsdk.params;

import java.io.Serializable;

/**
 * 录像的基本信息，包括录像文件的开始时间和结束时间
 */
public class RecordFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 开始时间，相对1970的时间
     */
    public long startTimeSeconds;

    /**
     * 结束时间，相对1970的时间
     */
    public long endTimeSeconds;

    /**
     * 开始时间
     */
    public AVP_Time startTime;

    /**
     * 结束时间
     */
    public AVP_Time endTime;
}
