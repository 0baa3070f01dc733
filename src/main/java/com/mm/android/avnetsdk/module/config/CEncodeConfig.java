package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;

/**
 * The device's encode config and its capabilities. Their wire form is not in the code, so
 * reading and writing them fail.
 */
public class CEncodeConfig {
	/**
	 * All three methods always return false; nothing is sent, outParam is untouched and the last
	 * error stays as it was.
	 */
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		return false;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		return false;
	}

	public boolean getConfigCaps(CDevice device, AV_IN_ConfigCaps inParam, AV_OUT_ConfigCaps outParam) {
		return false;
	}
}
