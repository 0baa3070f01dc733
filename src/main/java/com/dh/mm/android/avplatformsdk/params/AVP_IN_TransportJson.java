package com.dh.mm.android.avplatformsdk.params;

/**
 * 传递透传json相关输入参数
 */
public class AVP_IN_TransportJson {
    public String deviceID;//设备ID（设备列表查询时可以获取设备对应的deviceId）
    public String serverAddr;//服务器地址
    public int serverPort;//服务端口
    public String jsonContent;//用户发送的json文本
    /**
     * Left unset, this is 0, which is AVP_TransportType.TRANSMIT_NORMAL.
     */
    public int transportType;//透传的json文本类型（AVP_TransportType）
    public int channelID;//通道号
    public String cameraID;//摄像机ID
}
