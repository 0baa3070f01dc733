package com.mm.android.avnetsdk.protocolstack;

/**
 * User and authority query (1 = authority list, 9 = user accounts). Its wire form is not in the
 * code, so it has nothing to send and the query fails.
 */
public class UARequest implements IPDU {
	public byte m_type;

	/**
	 * The type is stored as given; values other than 1 and 9 are not rejected.
	 */
	public UARequest(byte type) {
		m_type = type;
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
