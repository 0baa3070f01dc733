package com.dh.mm.android.avplatformsdk.params;

/**
 * 回放Seek输出参数
 */
public class AVP_OUT_Seek {
}
