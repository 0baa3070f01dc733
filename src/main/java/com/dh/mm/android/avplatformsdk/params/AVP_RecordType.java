/*
 * Record type filter codes; AVP_IN_QueryRecord.recordType defaults to 0, which is ALL here.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 录像类型
 */
public class AVP_RecordType {
    public static final int ALL = 0;//表示全部录像
    public static final int Motion = 3;//表示移动侦测录像
    public static final int Infrared = 2;//表示视频遮挡触发的录像
}
