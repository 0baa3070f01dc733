/*
 * Scene mode query result: an error code and the returned JSON text.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 获取设备环境mode模式输出参数
 */
public class AVP_OUT_GetDeviceScene {
    public int errorCode;//错误代码
    public String jsonContent;//设备环境模式数据提供者处理返回j的json数据
}
