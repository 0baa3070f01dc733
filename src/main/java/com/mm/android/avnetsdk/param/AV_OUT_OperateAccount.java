package com.mm.android.avnetsdk.param;

/**
 * The error code is the only result an account operation returns here.
 */
public class AV_OUT_OperateAccount {
	/** an AV_ModifyPW_ErrorCode value */
	public int errorCode;
}
