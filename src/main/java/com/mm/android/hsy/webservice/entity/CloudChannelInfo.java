package com.mm.android.hsy.webservice.entity;

/**
 * A channel with its cloud storage state (the device list's chnStorage).
 */
public class CloudChannelInfo extends ChannelInfo {
	public boolean isIPC;
	/**
	 * invalidTime and strategeID only have setters; status alone can be read back.
	 */
	private String invalidTime;
	private int strategeID;
	private int status;

	public void setInvalidTime(String invalidTime) {
		this.invalidTime = invalidTime;
	}

	public void setStrategeID(int strategeID) {
		this.strategeID = strategeID;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
