package com.dh.mm.android.avplatformsdk.params;

/**
 * 对讲参数
 */
public class AVP_Talk_Param {
    /**
     * A plain holder; every field stays 0 until assigned.
     */
    public int audiobit;//音频位宽
    public int autiotype;//音频编码
    public int sessionId;//会话ID
    public int sampleRate;//采样率
}
