/*
 * Receives each LanDevice a LAN search finds, with an id, and a result code when the search
 * finishes.
 */
package com.mm.android.avnetsdk.param;

public interface SearchLanDeviceListener {
	public void onFindDevice(int id, LanDevice lanDevice);

	public void onSearchFinish(int result);
}
