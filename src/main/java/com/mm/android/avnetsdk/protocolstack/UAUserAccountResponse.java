/*
 * User account reply mapping each user name to a list of integers. Deserialize returns false and
 * does not fill mMapAllUser.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.List;
import java.util.Map;

public class UAUserAccountResponse implements IPDU {
	public Map<String, List<Integer>> mMapAllUser;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
