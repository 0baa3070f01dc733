/*
 * Live stream open result: a status code, the stream handle and an error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 打开视频流输出参数
 */

public class AVP_OUT_OpenMedia {
    public int statusCode;
    public AVPHandle mediaHandle;//视频流句柄
    public int errorCode;//错误代码
}
