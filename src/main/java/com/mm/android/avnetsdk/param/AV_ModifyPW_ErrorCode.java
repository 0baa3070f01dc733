package com.mm.android.avnetsdk.param;

/**
 * Results of a password change; other values are the device's own result code.
 */
public class AV_ModifyPW_ErrorCode {
	public static final int AV_ModifyPW_noPremission = -1;
}
