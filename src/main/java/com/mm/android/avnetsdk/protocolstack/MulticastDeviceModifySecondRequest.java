package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;

/**
 * Second, authenticated step of changing a LAN device's network settings. Its JSON is not in the
 * code, so it has nothing to send.
 */
public class MulticastDeviceModifySecondRequest implements IPDU {
	public LanDevice lanDev;
	/**
	 * Named after MulticastDeviceModifyFirstResponse's fields, whose values the authenticated
	 * second step carries.
	 */
	public String encryption;
	public String random;
	public String realm;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
