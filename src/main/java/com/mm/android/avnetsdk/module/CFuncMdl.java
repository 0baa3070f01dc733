package com.mm.android.avnetsdk.module;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;

/**
 * Base of the SDK's function modules.
 */
public class CFuncMdl {
	/**
	 * Sends the operation's request to the device and waits up to nWaitTime ms for its reply;
	 * 0 when the reply came, -1 otherwise.
	 */
	protected int pushOperate(CDevice device, COperate operate, int nWaitTime) {
		// Passes the device's result on unchanged, so -1 also covers a disconnected device.
		return device.pushOperate(operate, nWaitTime);
	}
}
