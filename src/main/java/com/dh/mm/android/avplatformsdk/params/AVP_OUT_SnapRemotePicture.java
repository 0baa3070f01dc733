/*
 * Result of a remote snapshot request, holding only its error code.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 远程截图输出参数
 */
public class AVP_OUT_SnapRemotePicture {
    public int errorCode;//错误代码
}
