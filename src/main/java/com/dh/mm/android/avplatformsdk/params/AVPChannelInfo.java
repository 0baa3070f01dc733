/*
 * One channel's camera ID; AVPDeviceInfo.channels holds a list of these.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 通道列表信息对象
 */
public class AVPChannelInfo {
    public String cameraID;//通道ID（设备列表查询时可以获取通道对应的cameraId）
}
