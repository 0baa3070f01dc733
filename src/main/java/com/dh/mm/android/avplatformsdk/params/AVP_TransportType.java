/*
 * Codes for AVP_IN_TransportJson.transportType: a normal request or one of three
 * network-configuration requests.
 */
package com.dh.mm.android.avplatformsdk.params;

public class AVP_TransportType {
    public static final int TRANSMIT_NORMAL = 0;//普通请求
    public static final int TRANSMIT_WLAN_GET = 1;//配网请求
    public static final int TRANSMIT_WLAN_SET = 2;//配网配置
    public static final int TRANSMIT_WLAN_SEARCH = 3;//配网查询
}
