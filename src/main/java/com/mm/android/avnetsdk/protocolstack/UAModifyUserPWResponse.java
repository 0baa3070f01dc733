/*
 * Reply to UAModifyUserPWRequest. Serialize returns null, and Deserialize returns false without
 * setting resultCode.
 */
package com.mm.android.avnetsdk.protocolstack;

public class UAModifyUserPWResponse implements IPDU {
	public int resultCode;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
