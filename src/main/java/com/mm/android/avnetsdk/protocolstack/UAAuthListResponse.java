/*
 * Authority list reply: for each AuthType, values keyed either by integer or by string.
 * Deserialize returns false and assigns neither map, so both are null unless set elsewhere.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.Map;

public class UAAuthListResponse implements IPDU {
	public Map<AuthType, Map<Integer, Integer>> m_mapIntAuth;
	public Map<AuthType, Map<String, Integer>> m_mapStrAuth;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
