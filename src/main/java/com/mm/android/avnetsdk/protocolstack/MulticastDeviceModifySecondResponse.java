/*
 * Reply to the second network-change step. Serialize returns null, and Deserialize returns false
 * without setting result.
 */
package com.mm.android.avnetsdk.protocolstack;

public class MulticastDeviceModifySecondResponse implements IPDU {
	public boolean result;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
