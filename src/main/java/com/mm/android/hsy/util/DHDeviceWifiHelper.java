/*
 * Reads and writes a device's Wi-Fi settings through AVNetSDK.AV_TransimtForConfig, exchanging
 * JSON text under the method names WLAN_GET, WLAN_SEARCH and WLAN_SET. The configuration fetched
 * by WLAN_GET is kept in mWifiConfig. setWifi edits its table.eth2 object and sends the whole
 * document back, so it relies on an earlier successful fetch, which getWifiList provides.
 * setWifiWithoutSearchList does its own fetch and edit without a scan. On both fetch paths, a
 * disabled eth2 is first enabled with a WLAN_SET.
 */
package com.mm.android.hsy.util;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;

import org.json.JSONArray;
import org.json.JSONObject;

public class DHDeviceWifiHelper {
	/**
	 * May be null; getWifiList and setWifiWithoutSearchList return early in that case, but setWifi
	 * does not check it.
	 */
	private AV_HANDLE mDevice;
	/**
	 * Null until a WLAN_GET has been parsed; setWifi then hits an exception, which it catches
	 * before returning false.
	 */
	private JSONObject mWifiConfig;

	public DHDeviceWifiHelper(AV_HANDLE device) {
		this.mDevice = device;
	}

	/**
	 * Returns the search result's wlanDevice array. It returns null when the device is null, any
	 * call or parse fails, or the array is absent.
	 */
	public JSONArray getWifiList() {
		if (mDevice == null) {
			return null;
		}
		AV_IN_Transmit param = new AV_IN_Transmit();
		param.methodName = "WLAN_GET";
		AV_OUT_Transmit result = new AV_OUT_Transmit();
		boolean getWifi = AVNetSDK.AV_TransimtForConfig(mDevice, param, result);
		if (getWifi && result.success) {
			try {
				String wifiConfig = result.content;
				mWifiConfig = new JSONObject(wifiConfig);
				JSONObject table = mWifiConfig.getJSONObject("table");
				JSONObject eth2 = table.getJSONObject("eth2");
				// Enable may arrive as a boolean or a number, so both forms are read; optInt gives
				// 0 and optBoolean gives false for the other form.
				int enableInt = eth2.optInt("Enable");
				boolean enableBoolean = eth2.optBoolean("Enable");
				// Short-circuiting means the enable request is sent only when neither form says
				// enabled. For that request, only the call's return value is checked.
				if (enableBoolean || enableInt == 1 || channgeWifiState(true, mWifiConfig)) {
					AV_IN_Transmit param1 = new AV_IN_Transmit();
					param1.methodName = "WLAN_SEARCH";
					AV_OUT_Transmit result1 = new AV_OUT_Transmit();
					boolean searchWifi = AVNetSDK.AV_TransimtForConfig(mDevice, param1, result1);
					if (searchWifi && result1.success) {
						String wifiListStr = result1.content;
						JSONObject wifi;
						try {
							wifi = new JSONObject(wifiListStr);
							return wifi.optJSONArray("wlanDevice");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Overwrites Keys[0] with the password, and KeyID 0 selects it. The encryption name comes from
	 * the scanned entry, e.g. AuthMode 5 and EncrAlgr 3 give tag 53 and "WPA2-PSK-AES". A missing
	 * Keys array throws, which is caught, and the method returns false.
	 */
	public boolean setWifi(JSONObject wifiDevice, String password) {
		boolean success = false;
		try {
			JSONObject eth2 = mWifiConfig.getJSONObject("table").getJSONObject("eth2");
			eth2.put("SSID", wifiDevice.optString("SSID"));
			eth2.put("LinkEnable", true);
			eth2.put("LinkMode", getLinkMode(wifiDevice.optInt("LinkMode")));
			eth2.put("KeyID", 0);
			eth2.optJSONArray("Keys").put(0, password);
			int tag = wifiDevice.optInt("AuthMode") * 10 + wifiDevice.optInt("EncrAlgr");
			eth2.put("Encryption", getEncryption(tag));

			AV_IN_Transmit param = new AV_IN_Transmit();
			AV_OUT_Transmit result = new AV_OUT_Transmit();
			param.methodName = "WLAN_SET";
			param.methodContent = mWifiConfig.toString();
			boolean set = AVNetSDK.AV_TransimtForConfig(mDevice, param, result);
			if(set && result.success){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Uses the same tag mapping as setWifi, so a scanned entry's label matches what would be
	 * written.
	 */
	public String getCapabilities(JSONObject wifiDevice) {
		int tag = wifiDevice.optInt("AuthMode") * 10 + wifiDevice.optInt("EncrAlgr");
		return getEncryption(tag);
	}

	/**
	 * Codes other than 0 to 2 fall back to "Auto".
	 */
	private String getLinkMode(int mode) {
		String modeStr = "Auto";
		switch (mode) {
		case 0:
			modeStr = "Auto";
			break;
		case 1:
			modeStr = "Ad-hoc";
			break;
		case 2:
			modeStr = "Infrastructure";
			break;
		}
		return modeStr;
	}

	// mode is AuthMode * 10 + EncrAlgr
	private String getEncryption(int mode) {
		String Encryption = "Off";
		switch (mode) {
		case 0:
			Encryption = "Off";
			break;
		case 1:
			Encryption = "WEP_Open";
			break;
		case 11:
			Encryption = "WEP_Shared";
			break;
		case 32:
			Encryption = "WPA-PSK-TKIP";
			break;
		case 33:
			Encryption = "WPA-PSK-CCMP";
			break;
		case 34:
			Encryption = "WPA-PSK-TKIP";
			break;
		case 42:
			Encryption = "WPA2-TKIP";
			break;
		case 52:
			Encryption = "WPA2-PSK-TKIP";
			break;
		case 53:
			Encryption = "WPA2-PSK-AES";
			break;
		case 54:
			Encryption = "WPA2-PSK-TKIP";
			break;
		case 72:
			Encryption = "WPA2-PSK-TKIP";
			break;
		case 73:
			Encryption = "WPA2-PSK-AES";
			break;
		case 74:
			Encryption = "WPA2-PSK-TKIP";
			break;
		}
		return Encryption;
	}

	/**
	 * Edits the passed object in place, so mWifiConfig keeps the new Enable value for later
	 * WLAN_SET calls. Returns the call's return value without checking result.success.
	 */
	private boolean channgeWifiState(boolean state, JSONObject wifiConfig) {
		boolean ret = false;
		if (wifiConfig == null) {
			return ret;
		}
		try {
			JSONObject table = wifiConfig.getJSONObject("table");
			JSONObject eth2 = table.getJSONObject("eth2");
			eth2.put("Enable", state);
			AV_IN_Transmit param = new AV_IN_Transmit();
			param.methodName = "WLAN_SET";
			param.methodContent = wifiConfig.toString();
			AV_OUT_Transmit result = new AV_OUT_Transmit();
			ret = AVNetSDK.AV_TransimtForConfig(mDevice, param, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Takes the final field values from the caller and also forces Enable to true. Returns true
	 * only when the closing WLAN_SET reports success.
	 */
	public boolean setWifiWithoutSearchList(String ssid, boolean linkEnable, String linkMode, int keyID, String pwd, String encryption) {
		if (mDevice == null) {
			return false;
		}
		AV_IN_Transmit param = new AV_IN_Transmit();
		param.methodName = "WLAN_GET";
		AV_OUT_Transmit result = new AV_OUT_Transmit();
		boolean getWifi = AVNetSDK.AV_TransimtForConfig(mDevice, param, result);
		if (getWifi && result.success) {
			try {
				String wifiConfig = result.content;
				mWifiConfig = new JSONObject(wifiConfig);
				JSONObject table = mWifiConfig.getJSONObject("table");
				JSONObject eth2 = table.getJSONObject("eth2");
				int enableInt = eth2.optInt("Enable");
				boolean enableBoolean = eth2.optBoolean("Enable");
				if (enableBoolean || enableInt == 1 || channgeWifiState(true, mWifiConfig)) {
					// Looks up table.eth2 again, the same object checked above.
					JSONObject eth1 = mWifiConfig.getJSONObject("table").getJSONObject("eth2");
					eth1.put("SSID", ssid);
					eth1.put("LinkEnable", linkEnable);
					eth1.put("LinkMode", linkMode);
					eth1.put("KeyID", keyID);
					eth1.put("Enable", true);
					JSONArray Keys = eth1.optJSONArray("Keys");
					// A missing Keys array throws here; the exception is logged and the method
					// returns false.
					Keys.put(0, pwd);
					eth1.put("Encryption", encryption);

					AV_IN_Transmit param1 = new AV_IN_Transmit();
					AV_OUT_Transmit result1 = new AV_OUT_Transmit();
					param1.methodName = "WLAN_SET";
					param1.methodContent = mWifiConfig.toString();
					boolean set = AVNetSDK.AV_TransimtForConfig(mDevice, param1, result1);
					if (set && result1.success) return true;
				}
			} catch (Exception ex) {
				Log.d("setWifi", "Exception!");
				ex.printStackTrace();
			}
		}
		return false;
	}
}
