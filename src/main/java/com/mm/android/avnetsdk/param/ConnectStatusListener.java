package com.mm.android.avnetsdk.param;

/**
 * Told when the connection to a logged-in device drops.
 */
public interface ConnectStatusListener {
	/**
	 * handle is the logged-in device; szIP and wPort give its address.
	 */
	public int onConnectStatus(AV_HANDLE handle, boolean bConnStatus, String szIP, int wPort, Object pParam);
}
