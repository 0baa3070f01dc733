package com.mm.android.hsy.webservice.entity;

/**
 * The app versions the cloud service offers (getPhoneNewVersion).
 */
public class AppInfo {
	/**
	 * Versions are kept as text; nothing here compares them.
	 */
	public String baseVersion;
	public String lastVersion;
	public String updateInfo;
	public String apkUrl;
}
