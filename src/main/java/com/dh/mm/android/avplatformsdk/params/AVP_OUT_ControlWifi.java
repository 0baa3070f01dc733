/*
 * Result of a Wi-Fi control request, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 控制wifi输出参数
 */
public class AVP_OUT_ControlWifi {
    public int errorCode;//错误代码
}
