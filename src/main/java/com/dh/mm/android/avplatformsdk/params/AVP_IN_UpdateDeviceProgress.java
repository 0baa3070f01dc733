/*
 * Identifies the device whose upgrade progress is queried: its ID, server address and port.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 获取设备升级进度输入参数
 */
public class AVP_IN_UpdateDeviceProgress {
    public String deviceID;//设备ID（设备列表查询时可以获取设备对应的deviceId）
    public String serverAddr;//服务器IP地址
    public int serverPort;//服务端口
}
