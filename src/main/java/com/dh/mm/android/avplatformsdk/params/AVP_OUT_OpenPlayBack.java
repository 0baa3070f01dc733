/*
 * Playback stream open result: the playback handle and an error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 打开回放流输出参数
 */
public class AVP_OUT_OpenPlayBack {
    public AVPHandle playbackHandle;//回放流句柄
    public int errorCode;//错误代码
}
