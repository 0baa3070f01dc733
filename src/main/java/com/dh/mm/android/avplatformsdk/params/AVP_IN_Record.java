/*
 * Holds only the file path where a local recording is written.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 开启本地录像输入参数
 */
public class AVP_IN_Record {
    public String savePath;//文件保存路径
}
