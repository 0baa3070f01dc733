package com.dh.mm.android.avplatformsdk.params;

/**
 * 设置设备布防状态输入参数
 */
public class AVP_IN_Defender {
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
    /**
     * channel defaults to 0 when it is not set, like every int field.
     */
    public int channel;//通道
    public int defenderType;//防区报警类型 (AVP_DefenderType)
}
