package com.dh.mm.android.avplatformsdk.params;

/**
 * 查询录像文件的输入参数
 */
public class AVP_IN_QueryRecord {
    /**
     * The default of 0 equals AVP_RecordType.ALL.
     */
    public int recordType = 0;//录像类型（AVP_RecordType）
    public int channelID;//设备通道号
    public String deviceID;//设备ID
    public String serverAddr;//服务器IP
    public int serverPort;//服务端口
    public AVP_Time startTime;//录像起始时间
    public AVP_Time endTime;//录像结束时间
    public int timeout;//超时时间
}
