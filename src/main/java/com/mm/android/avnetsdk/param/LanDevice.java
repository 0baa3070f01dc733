package com.mm.android.avnetsdk.param;

/**
 * A device found on the LAN.
 */
public class LanDevice {
	public String MAC;
	public String machineName;
	public String deviceClass;
	public String deviceType;
	public String serialNo;
	public String uuid;
	public int port;
	/** already on the user's account */
	public boolean centralizationManager;
	public NetWorkInfo IPV4;
	public NetWorkInfo IPV6;

	/**
	 * An inner class that is not static, so creating one needs a LanDevice instance: dev.new
	 * NetWorkInfo().
	 */
	public class NetWorkInfo {
		public boolean DHCPEnable;
		public String IPAddress;
		public String subnetMask;
		public String gateway;
	}
}
