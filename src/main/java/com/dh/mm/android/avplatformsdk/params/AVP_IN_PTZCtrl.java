package com.dh.mm.android.avplatformsdk.params;

/**
 * 控制云台运动控制输入参数
 */
public class AVP_IN_PTZCtrl {
    public int channelID;//设备通道号(从设备列表查询时可以获取设备通道对应的channelId)
    public String deviceID;//设备id号
    public String serverAddr;//服务器地址
    public int serverPort;//服务器端口
    /**
     * This is a String, although the field comment speaks of 0 and 1.
     */
    public String operation;//0表示开始动作，1表示停止该动作
    public int nH = 0;//水平方向值
    public int nV = 0;//垂直方向值
    /**
     * Zoom defaults to 1.0, and the pan values nH and nV default to 0.
     */
    public double fZ = 1.000000;//摄像机焦距调节的参数
    public int duration = 1000;//持续时间
}
