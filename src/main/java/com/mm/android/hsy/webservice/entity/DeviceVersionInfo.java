package com.mm.android.hsy.webservice.entity;

/**
 * The newest firmware the cloud service offers for a device (getDeviceUpgradeVersion).
 */
public class DeviceVersionInfo {
	public String deviceCode;
	/**
	 * The version is kept as text; nothing here compares it.
	 */
	public String deviceVersion;
	public String downloadUrl;
}
