/*
 * Wraps one shared WifiManager for the app's Wi-Fi work: getInstance keeps a single helper but
 * swaps in the manager passed on each call, and the methods then delegate to that manager. To join
 * a network, CreateWifiConfig builds a configuration from the SSID, the password and a cipher
 * type. getWifiCipherType can derive that type from a scan result's capabilities. addNewWifi then
 * saves and joins the network and leaves its id in mNewId.
 */
package com.mm.android.hsy.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: switches it on and off, scans, and joins, adds and forgets networks through
 * the WifiManager.
 */
public class WifiHelper {

	public enum WifiCipherType {
		WIFICIPHER_NOPASS,
		WIFICIPHER_WEP,
		WIFICIPHER_WPA,
	}

	private static WifiHelper mInstance = null;
	private WifiManager mWifiManager;
	/** network id of the last network addNewWifi added, -1 if it failed */
	public int mNewId = -1;

	private WifiHelper(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	public static synchronized WifiHelper getInstance(WifiManager wifiManager) {
		if (mInstance == null) {
			mInstance = new WifiHelper(wifiManager);
		} else {
			// Each later caller replaces the manager, so every user of the singleton shares
			// whichever manager was passed last.
			mInstance.mWifiManager = wifiManager;
		}
		return mInstance;
	}

	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	public WifiInfo getCurrentWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * The saved network of this SSID, given bare or in quotes; null if none.
	 */
	public WifiConfiguration getWifiConfiguration(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null || ssid == null) {
			return null;
		}
		for (WifiConfiguration config : configs) {
			// Saved SSIDs are normally wrapped in double quotes, so both the bare and the quoted
			// form are compared.
			if (ssid.equals(config.SSID) || ("\"" + ssid + "\"").equals(config.SSID)) {
				return config;
			}
		}
		return null;
	}

	public WifiConfiguration CreateWifiConfig(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// The framework expects a text SSID in double quotes; the keys below are quoted the same
		// way, as ASCII passphrases.
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			// Both open and shared-key authentication are allowed, so the WEP key works with
			// either kind of access point.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		return config;
	}

	/**
	 * Saves the network and joins it; its id is left in mNewId.
	 */
	public boolean addNewWifi(WifiConfiguration config) {
		mNewId = mWifiManager.addNetwork(config);
		if (mNewId == -1) {
			return false;
		}
		// With true, enableNetwork also disables every other saved network, which pushes the phone
		// to join this one.
		return mWifiManager.enableNetwork(mNewId, true);
	}

	public boolean enableWifiByConfig(WifiConfiguration config) {
		return mWifiManager.enableNetwork(config.networkId, true);
	}

	public void removeConfigByNetID(int netId) {
		mWifiManager.removeNetwork(netId);
		// saveConfiguration makes the removal persist.
		mWifiManager.saveConfiguration();
	}

	public void removeConfig(String ssid) {
		WifiConfiguration config = getWifiConfiguration(ssid);
		if (config != null) {
			removeConfigByNetID(config.networkId);
		}
	}

	public static WifiCipherType getWifiCipherType(String capabilities) {
		if (capabilities == null) {
			return WifiCipherType.WIFICIPHER_NOPASS;
		}
		// WEP is tested first; for example "[WPA2-PSK-CCMP][ESS]" gives WPA, and "[ESS]" falls
		// through to no password.
		if (capabilities.contains("WEP")) {
			return WifiCipherType.WIFICIPHER_WEP;
		}
		if (capabilities.contains("WPA") || capabilities.contains("PSK")) {
			return WifiCipherType.WIFICIPHER_WPA;
		}
		return WifiCipherType.WIFICIPHER_NOPASS;
	}
}
