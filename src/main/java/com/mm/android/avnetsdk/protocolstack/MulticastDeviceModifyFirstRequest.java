package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;

/**
 * First step of changing a LAN device's network settings. Its JSON is not in the code, so it has
 * nothing to send and the change times out.
 */
public class MulticastDeviceModifyFirstRequest implements IPDU {
	/**
	 * The device to change. Set it before sending, as nothing here checks it for null.
	 */
	public LanDevice lanDev;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
