/*
 * Reads or writes one kind of configuration on a logged-in CDevice; true means success, and the
 * parameters carry the values.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;

/**
 * One kind of the device's own configuration.
 */
public interface IConfig {
	public boolean setConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam);

	public boolean getConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam);
}
