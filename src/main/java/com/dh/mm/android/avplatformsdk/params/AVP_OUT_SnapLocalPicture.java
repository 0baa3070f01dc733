/*
 * Result of a local snapshot request, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 本地截图输出参数
 */
public class AVP_OUT_SnapLocalPicture {
    public int errorCode;//错误代码
}
