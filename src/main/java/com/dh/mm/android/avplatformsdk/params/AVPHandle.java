package com.dh.mm.android.avplatformsdk.params;

/**
 * 媒体对象句柄
 */
public interface AVPHandle {
}
