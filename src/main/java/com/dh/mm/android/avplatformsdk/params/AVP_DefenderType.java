/*
 * Defense zone type codes for AVP_IN_Defender; each value is a distinct power of two.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 授防区类型定义
 */
public class AVP_DefenderType {
    public final static int AVP_DefenderType_All = 1;//全天候
    public final static int AVP_DefenderType_Motion = 2;//移动侦测
    public final static int AVP_DefenderType_Infrared = 4;//视频遮挡
}
