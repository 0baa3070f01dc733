package com.mm.android.hsy.webservice.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer of getDeviceList/getDemoDeviceList: the status code and the devices by device code.
 */
public class DeviceListResult {
	public Map<String, DeviceInfo> mDeviceMap = new HashMap<String, DeviceInfo>();
	/**
	 * -1 until setErrorCode runs; the map starts empty, never null.
	 */
	private int errorCode = -1;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
