package com.mm.android.avnetsdk.protocolstack;

/**
 * A protocol data unit: a 32-byte header and its body.
 */
public interface IPDU {
	/**
	 * null means there is nothing to send, so callers must check for it.
	 */
	public byte[] Serialize();

	public boolean Deserialize(byte[] serialize);
}
