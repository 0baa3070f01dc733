package com.dh.mm.android.avplatformsdk.params;

/**
 * 设备升级输入参数
 */
public class AVP_IN_UpdateDevice {
    public String deviceID;//设备ID（设备列表查询时可以获取设备对应的deviceId）
    public String serverAddr;//服务器IP地址
    public int serverPort;//服务端口
    /**
     * Held as a plain String; this class does not check its form.
     */
    public String updateURL;//升级地址
}
