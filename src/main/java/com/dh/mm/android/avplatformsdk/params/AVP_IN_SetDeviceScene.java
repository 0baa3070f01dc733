package com.dh.mm.android.avplatformsdk.params;

/**
 * 设置设备环境mode模式接口输入参数
 */
public class AVP_IN_SetDeviceScene {
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
    /**
     * Passed as raw JSON text; this class does not parse or check it.
     */
    public String ruleJson;//设备环境模式数据ruleJson
}
