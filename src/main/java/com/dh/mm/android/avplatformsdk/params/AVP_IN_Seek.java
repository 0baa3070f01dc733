/*
 * Holds only the playback target time, in seconds, for a seek.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 回放Seek输入参数
 */
public class AVP_IN_Seek {
    public long seekClockTime;//seek的目标时间(s)
}
