/*
 * Talk session open result: the talk handle and an error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 开启对讲时的输出参数
 */
public class AVP_OUT_Talk {
    public AVPHandle talkHandle;//对讲句柄
    public int errorCode;//错误代码
}
