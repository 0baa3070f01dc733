package com.mm.android.avnetsdk.protocolstack;

/**
 * Asks for the device's talk audio formats. Its wire form is not in the code, so it has nothing
 * to send and the query fails.
 */
public class AudioFormatRequest implements IPDU {
	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
