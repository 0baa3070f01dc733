package com.mm.android.hsy.webservice;

import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.util.Map;

/**
 * The demo account: the demo devices (getDemoDeviceList) and the name and password that open them.
 */
public class DemoInfoHelper {
	private static DemoInfoHelper mInstance;

	public Map<String, DeviceInfo> mDeviceMap;
	public String mName = "demo";
	public String mPassword = "demo";

	/**
	 * One instance per process; mDeviceMap stays null until something assigns it.
	 */
	public static synchronized DemoInfoHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DemoInfoHelper();
		}
		return mInstance;
	}

	private DemoInfoHelper() {
	}
}
