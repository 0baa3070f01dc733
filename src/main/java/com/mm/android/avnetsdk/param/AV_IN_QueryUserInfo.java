/*
 * AV_QuerryUserInfo input: an AuthType and a channel, passed to hasPermission.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.protocolstack.AuthType;

public class AV_IN_QueryUserInfo {
	public AuthType authTpe;
	public int nChanneID;
}
