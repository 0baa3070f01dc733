/*
 * Result of a device upgrade request, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 设备升级输出参数
 */
public class AVP_OUT_UpdateDevice {
    public int errorCode;//错误代码
}
