/*
 * Arm-state setting result; stateList starts as an empty list, not null.
 */
package com.dh.mm.android.avplatformsdk.params;

import java.util.ArrayList;

/**
 * 设置设备布防状态输出参数
 */
public class AVP_OUT_Defender {
    public int errorCode;//错误代码
    public ArrayList<Boolean> stateList = new ArrayList<>();
}
