/*
 * Result of setting the device scene mode, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 设置设备环境mode模式接口输出参数
 */
public class AVP_OUT_SetDeviceScene {
    public int errorCode;//错误代码
}
