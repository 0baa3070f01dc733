/*
 * Device entity extended with public name, SSID, number, added-time, state and timeout fields.
 */
package com.mm.android.hsy.ui;

import com.mm.android.hsy.webservice.entity.DeviceInfo;

public class VirtualInfo extends DeviceInfo {
	public String vName;
	public String vSsid;
	public String vSNo;//设备id
	public long vAddedTimeMs;
	public int vState;
	public boolean vIsTimeOut;
}
