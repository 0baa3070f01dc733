/*
 * Result of starting a local recording, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 开启本地录像输出参数
 */
public class AVP_OUT_Record {
    public int errorCode;//错误代码
}
