package com.mm.android.avnetsdk.param;

public class ParamHelper {
	/**
	 * The device's result codes for account operations are not in the code, so the code is
	 * passed on as it came.
	 */
	public static int accountErrorConvert(int resultCode) {
		// Identity: 0 stays 0, and any other code passes through unchanged.
		return resultCode;
	}
}
