package com.dh.mm.android.avplatformsdk.params;

/**
 * 设备升级进度输出参数
 */
public class AVP_OUT_UpdateDeviceProgress {
    public int errorCode;//错误代码
    public int progress;//进度
    /**
     * A value of 0 is none of the listed states, so it means no report yet.
     */
    public int state;//状态 1正在下载, 2下载更新成功开始重启设备，3下载更新失败 返回错误码， 4更新完成重启成功;
    public String version;//版本号 只有在state为4时有效
}
