package com.mm.android.avnetsdk.param;

public class AV_IN_Transmit {
	/** WLAN_GET, WLAN_SEARCH or WLAN_SET */
	public String methodName;
	/** JSON text of the config to set */
	public String methodContent;
}
