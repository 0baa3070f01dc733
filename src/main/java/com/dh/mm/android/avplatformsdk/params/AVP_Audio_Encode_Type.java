package com.dh.mm.android.avplatformsdk.params;

/**
 * 音频编码列表
 */
public enum AVP_Audio_Encode_Type {
    /**
     * Reordering these constants changes ordinal() and the order of values().
     */
    PCM,//pcm编码
    G711A,//g711a编码
    G711U //g711u编码
}
