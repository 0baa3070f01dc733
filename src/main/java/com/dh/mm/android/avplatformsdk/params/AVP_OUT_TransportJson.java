/*
 * JSON pass-through result; the jsonBack StringBuffer starts null until it is assigned.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 传递透传json相关输出参数
 */
public class AVP_OUT_TransportJson {
    public int errorCode;//错误代码
    public StringBuffer jsonBack;//返回的json文本
}
