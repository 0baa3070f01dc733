/*
 * Device login result, reduced to a single error code field.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 设备登录接口输出参数
 */
public class AVP_OUT_Login {
    public int errorCode;//错误代码
}
