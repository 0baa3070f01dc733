/*
 * Stream type codes: 0 selects the Main stream and 1 selects the Assist stream.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 码流类型列表
 */
public class AVP_StreamType {
    public final static int Main = 0;
    public final static int Assist = 1;
}
