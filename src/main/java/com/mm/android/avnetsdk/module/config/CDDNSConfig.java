package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;

/**
 * The device's DDNS config. Its wire form is not in the code, so reading and writing it fail.
 */
public class CDDNSConfig {
	/**
	 * Both methods always return false without sending anything or setting the last error.
	 */
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		return false;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		return false;
	}
}
