package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;

/**
 * The device's alarm capabilities. Their wire form is not in the code, so reading them fails.
 */
public class CAlarmCapsConfig {
	/**
	 * Always returns false without touching outParam or the last error.
	 */
	public boolean getAlarmCaps(CDevice device, AV_IN_AlarmCaps inParam, AV_OUT_AlarmCaps outParam) {
		return false;
	}
}
