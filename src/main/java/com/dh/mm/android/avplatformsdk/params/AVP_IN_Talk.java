/*
 * Request for opening an intercom session on one device channel, with the asynchronous open result
 * sent to the listener.
 */
package com.dh.mm.android.avplatformsdk.params;

import com.dh.mm.android.avplatformsdk.IAVPPlayListener;

/**
 * 开启对讲时的输入参数
 */
public class AVP_IN_Talk {
    public IAVPPlayListener playListener;//打开码流回调结果
    public String deviceID;//设备ID（设备列表查询时可以获取设备对应的deviceId）
    public String serverAddr;//服务器IP地址
    public int serverPort;//服务端口


    public int channelID;//设备通道号(从设备列表查询时可以获取设备通道对应的channelId)
    public int deviceType;//设备类型
    public int timeout;//超时时间
    /**
     * The default of -1 is none of the listed types 0 to 2.
     */
    public int p2pType = -1;//P2P线路类型（0，MTU；1，P2P；2，纯P2P，不启动TURN）
    public boolean isEncrypt;//打开加密流
}
