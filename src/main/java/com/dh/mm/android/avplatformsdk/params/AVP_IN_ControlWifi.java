package com.dh.mm.android.avplatformsdk.params;

/**
 * 控制wifi接口的输入参数
 */
public class AVP_IN_ControlWifi {
    /**
     * Holds only the device address triple; there is no wifi field here.
     */
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
}
