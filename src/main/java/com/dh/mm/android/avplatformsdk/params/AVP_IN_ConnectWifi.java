package com.dh.mm.android.avplatformsdk.params;

/**
 * 连接wifi接口输入参数
 */
public class AVP_IN_ConnectWifi {
    /**
     * deviceID, serverAddr and serverPort together pick the device, as in the other input types.
     */
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
    public String SSID;//wifi名称
    public String BSSID;//BSSID
    public String password;//密码
}
