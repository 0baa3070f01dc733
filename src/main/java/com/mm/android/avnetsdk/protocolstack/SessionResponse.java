/*
 * Reply to SessionRequest as string key-value pairs. Deserialize returns false and leaves mMap as
 * it is (empty from the start).
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

public class SessionResponse implements IPDU {
	public Map<String, String> mMap = new HashMap<String, String>();

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
