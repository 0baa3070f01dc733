package com.mm.android.avnetsdk.protocolstack;

/**
 * Changes a user's password. Its wire form is not in the code, so it has nothing to send and
 * the change fails.
 */
public class UAModifyUserPWRequest implements IPDU {
	public int m_type;
	public String accountName;
	public String oldPassword;
	public String newPassword;
	public String checkPassword;

	/**
	 * Only the type is set here; the account and password fields stay null until assigned.
	 */
	public UAModifyUserPWRequest(int type) {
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
