/*
 * Plain record of one device with no methods, filled field by field by other code. Each field
 * keeps the Java default (null, 0 or false) until it is set, except p2pType.
 */
package com.mm.android.hsy.webservice.entity;

/**
 * A device of the user's list (getDeviceList); ui.VirtualInfo extends it.
 */
public class DeviceInfo {
	public String deviceCode;
	public String serialNum;
	public String name;
	public String DMSId;
	public String DMSIp;
	public String DeviceIp;
	public String shareFunction;
	public String shareSourceName;
	public String model;
	public String version;
	public String deviceCaps;
	public String currentMode;
	public int isOnline;
	public int DMSPort;
	public int DevicePort;
	public int progress;
	public int type;
	/**
	 * p2pType starts at -1, so a device whose P2P type was never set differs from one that was set
	 * to 0.
	 */
	public int p2pType = -1;
	public int isBuyedVideoStrategy;
	public boolean addOrNot;
	public boolean isDefinded;
	public boolean isUpdate;
	public boolean isShareToOther;
	public boolean isShareToMe;
	public boolean isAuthorizeToOther;
	public boolean isAuthorizeToMe;
	public boolean isEncrypt;
	public boolean isOldVersion;
	public boolean hasPir;
	public boolean hasWifi;
	public boolean hasTalk;
	public boolean hasPTZ;
	/**
	 * channelList stays null until it is assigned, so code that walks the channels must check it
	 * for null first.
	 */
	public ChannelInfo[] channelList;
}
