/*
 * Reply to the first network-change step. It carries encryption, random and realm, the same values
 * MulticastDeviceModifySecondRequest takes. Deserialize returns false without setting them.
 */
package com.mm.android.avnetsdk.protocolstack;

public class MulticastDeviceModifyFirstResponse implements IPDU {
	public boolean result;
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
