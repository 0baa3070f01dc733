/*
 * Request for opening a live video stream, giving the view to render into, a listener for the
 * asynchronous result, the device's server address and stream options.
 */
package com.dh.mm.android.avplatformsdk.params;

import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.mm.android.avplaysdk.IPlayView;

/**
 * 打开视频流输入参数
 */

public class AVP_IN_OpenMedia {
    //    以下为必传字段
    public IPlayView playView;//播放View
    public IAVPPlayListener playListener;//视频流打开异步结果回调
    public String deviceID;//设备ID（设备列表查询时可以获取设备对应的deviceId）
    public String serverAddr;//服务器地址serverAddr（设备列表查询时可以获取设备对应的serverAddr）
    public int serverPort;//服务端口Port（设备列表查询时可以获取设备对应的serverPort）

    public int streamType;//码流类型
    public int channelID;//设备通道号(从设备列表查询时可以获取设备通道对应的channelId)
    /**
     * The default of -1 is none of the listed line types 0, 1 or 2.
     */
    public int p2pType = -1;//P2P线路类型（0，MTU；1，P2P；2，纯P2P，不启动TURN）
    public boolean isEncrypt;//打开加密流
    public int timeout;//超时时间
}
