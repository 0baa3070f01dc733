/*
 * Reply listing audio formats. Serialize returns null and Deserialize returns false without
 * touching the fields, so both stay unset.
 */
package com.mm.android.avnetsdk.protocolstack;

public class AudioFormatResponse implements IPDU {
	public int m_audioFormatCount;
	public int[] m_audioFormat;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
