package com.mm.android.avnetsdk.protocolstack;

/**
 * Asks the device for a media connection on a channel. Its wire form is not in the code, so it
 * has nothing to send and the request fails.
 */
public class SessionRequest implements IPDU {
	public int m_nChannel;

	/**
	 * Stores the channel as given, with no range check.
	 */
	public SessionRequest(int nChannel) {
		m_nChannel = nChannel;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
