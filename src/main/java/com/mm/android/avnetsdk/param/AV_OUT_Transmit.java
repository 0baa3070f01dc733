package com.mm.android.avnetsdk.param;

public class AV_OUT_Transmit {
	/**
	 * Defaults to false, so a result that is never filled in reads as a failure.
	 */
	public boolean success;
	/** JSON text of the device's answer */
	public String content;
}
