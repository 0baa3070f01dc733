/*
 * Result of a pan-tilt-zoom command, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 控制云台运动控制输出参数
 */
public class AVP_OUT_PTZCtrl {
    public int errorCode;//错误代码
}
