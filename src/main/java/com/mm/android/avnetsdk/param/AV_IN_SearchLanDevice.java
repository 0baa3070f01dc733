/*
 * LAN search input: a SearchLanDeviceListener, a timeout and an id.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SearchLanDevice {
	public SearchLanDeviceListener searchDeviceListener;
	public int timeout;
	public int id;
}
