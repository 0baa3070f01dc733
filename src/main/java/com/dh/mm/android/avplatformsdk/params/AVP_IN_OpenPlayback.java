package com.dh.mm.android.avplatformsdk.params;

import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.mm.android.avplaysdk.IPlayView;

/**
 * 打开回放流输入参数
 */

public class AVP_IN_OpenPlayback {
    //    以下为必传字段
    public IPlayView playView;//播放View
    public IAVPPlayListener playListener;//视频流打开异步结果回调
    public String deviceID;//设备ID（设备列表查询时可以获取设备对应的deviceId）
    public String serverAddr;//服务器地址serverAddr（设备列表查询时可以获取设备对应的serverAddr）
    public int serverPort;//服务端口Port（设备列表查询时可以获取设备对应的serverPort）

    /**
     * Left unset, this is 0, which is AVP_StreamType.Main.
     */
    public int streamType;//码流类型
    public int channelID;//设备通道号(从设备列表查询时可以获取设备通道对应的channelId)
    /**
     * Time-based opening uses startTime and endTime; file-based opening uses m3uUrl instead.
     */
    public AVP_Time startTime;//如果按时间下载的话，起始时间和结束时间即为输入输入的时间；
    public AVP_Time endTime;//如果按时间下载的话，起始时间和结束时间即为输入输入的时间；
    public String m3uUrl;//如果按文件下载的话，存放录像文件下载地址的m3u文件
    public int timeout;//超时时间
    /**
     * -1 is outside 0 to 2, so "not chosen" is distinct from MTU.
     */
    public int p2pType = -1;//P2P线路类型（0，MTU；1，P2P；2，纯P2P，不启动TURN）
    public boolean isEncrypt;//打开加密流
    public int seekTime;//可选参数，当startTime和endTime之间时间<30s时 或者 设备不支持startTime reset上报是才需要填写
}
