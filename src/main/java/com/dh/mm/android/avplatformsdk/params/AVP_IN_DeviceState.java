package com.dh.mm.android.avplatformsdk.params;

/**
 * 获取设备布撤防状态输入参数
 */
public class AVP_IN_DeviceState {
    /**
     * Same address triple as AVP_IN_Defender, without a defender type.
     */
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
    public int channel;//通道
}
