/*
 * Result of a pause or resume request, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 播放暂停、恢复输出参数
 */
public class AVP_OUT_Pause {
    public int errorCode;//错误代码
}
