package com.dh.mm.android.avplatformsdk.params;

/**
 * 获取设备wifi信息输入参数
 */
public class AVP_IN_GetWifiInfo {
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
    /**
     * Defaults to an empty string rather than null.
     */
    public String SSID="";//wifi名称
}
