package com.mm.android.host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi radio under Robolectric. Robolectric's WifiManager keeps saved networks and
 * scan results but joins nothing; here a test puts networks in the air (with their passwords), a
 * scan finds them, and enabling a saved network joins it when it is in the air and the saved key
 * is its password: the connection changes and the phone tells the apps (CONNECTIVITY_ACTION with
 * a connected Wi-Fi NetworkInfo), as a phone does. Opt-in: @Config(shadows = ShadowPhoneWifi.class).
 */
@Implements(WifiManager.class)
public class ShadowPhoneWifi extends ShadowWifiManager {
	/** Networks in the air: SSID -> {capabilities as a scan shows them, password or null if open}. */
	private static final Map<String, String[]> sAir = new LinkedHashMap<String, String[]>();

	/** A network in the air, e.g. ("HomeNet", "[WPA2-PSK-CCMP][ESS]", "secret") or ("Cam", "[ESS]", null). */
	public static synchronized void inAir(String ssid, String capabilities, String password) {
		sAir.put(ssid, new String[] {capabilities, password});
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (Map.Entry<String, String[]> one : sAir.entrySet()) {
			ScanResult r = new ScanResult();
			r.SSID = one.getKey();
			r.BSSID = "02:00:00:00:00:0" + results.size();
			r.capabilities = one.getValue()[0];
			// Every network scans with the same fixed signal and 2.4 GHz frequency in this stub,
			// where a phone reports each access point's own.
			r.level = -45;
			r.frequency = 2412;
			results.add(r);
		}
		phone().setScanResults(results);
	}

	/** The network the user joined before: saved with its password, and the phone is on it. */
	public static void joinedBefore(String ssid, String password) {
		WifiManager manager = manager();
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		manager.enableNetwork(manager.addNetwork(config), true);
	}

	/**
	 * Tells the apps the phone's Wi-Fi connection: what a receiver registered for
	 * CONNECTIVITY_ACTION gets from the phone (its sticky broadcast, which a phone hands over after
	 * the registering onCreate, where Robolectric would hand it over inside registerReceiver).
	 */
	public static void announce() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean enabled = super.enableNetwork(netId, attemptConnect);
		WifiConfiguration config = getWifiConfiguration(netId);
		if (enabled && attemptConnect && config != null && config.SSID != null) {
			String ssid = config.SSID.replaceAll("^\"|\"$", "");
			String[] air;
			synchronized (ShadowPhoneWifi.class) {
				air = sAir.get(ssid);
			}
			String key = config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0];
			if (air != null && (air[1] == null || ("\"" + air[1] + "\"").equals(key))) {
				setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8))
						.setNetworkId(netId).build());
				announce();
			}
		}
		return enabled;
	}

	@Resetter
	public static synchronized void reset() {
		sAir.clear();
	}

	private static WifiManager manager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static ShadowPhoneWifi phone() {
		return (ShadowPhoneWifi) Shadow.extract(manager());
	}
}
