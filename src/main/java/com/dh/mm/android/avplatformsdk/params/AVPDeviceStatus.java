package com.dh.mm.android.avplatformsdk.params;

/**
 * 设备状态定义
 */
public enum AVPDeviceStatus {
    /**
     * Reordering these constants changes ordinal() and the order of values().
     */
    Online,//连接状态
    Offline,//离线状态
}
