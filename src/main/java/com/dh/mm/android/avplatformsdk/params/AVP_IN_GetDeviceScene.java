package com.dh.mm.android.avplatformsdk.params;

/**
 * 获取设备环境mode模式接口输入参数
 */
public class AVP_IN_GetDeviceScene {
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
    /**
     * The explicit 0 matches the Java default, so leaving it unset picks channel 0.
     */
    public int channelId=0;//通道号
}
