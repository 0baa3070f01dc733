package com.mm.android.avplaysdk;

/**
 * Keeps the last error code AVPlaySDK set, for AVPlaySDK.getLastError.
 */
public class AVErrorCenter {
	/**
	 * volatile, so a value put on one thread is seen by get on another.
	 */
	private static volatile int s_nLastError = AVPlaySDK.AVPLAY_OK;

	public static void put(int nError) {
		s_nLastError = nError;
	}

	public static int get() {
		return s_nLastError;
	}
}
