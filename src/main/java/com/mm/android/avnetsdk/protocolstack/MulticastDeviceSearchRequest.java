package com.mm.android.avnetsdk.protocolstack;

/**
 * 发现设备请求. Its JSON is not in the code, so it has nothing to send; devices are found from the
 * "client.notifyDevInfo" notices they multicast.
 */
public class MulticastDeviceSearchRequest implements IPDU {
	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
