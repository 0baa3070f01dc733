/*
 * One device's ID, the server address and port that reach it, and its channel entries, which start
 * null.
 */
package com.dh.mm.android.avplatformsdk.params;

import java.util.List;

/**
 * 设备信息
 */
public class AVPDeviceInfo {
    public String deviceID;//设备ID（设备列表查询时可以获取设备对应的deviceId）
    public String serverAddr;//服务器地址serverAddr（设备列表查询时可以获取设备对应的serverAddr）
    public int serverPort;//服务端口Port（设备列表查询时可以获取设备对应的serverPort）
    public List<AVPChannelInfo> channels;
}
