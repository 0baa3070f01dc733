/*
 * Wi-Fi info query result: an error code and the returned JSON text.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 获取wifi信息输出参数
 */
public class AVP_OUT_GetWifiInfo {
    public int errorCode;//错误代码
    public String jsonContent;//返回的wifi信息json数据
}
