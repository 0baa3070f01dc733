package com.mm.android.host;

import com.dh.mm.android.client.ProtocolHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the relay service behind the native ProtocolHelper (the server that commands the
 * cameras). It keeps each camera's state in memory (online, guard, scene, Wi-Fi, upgrade, records,
 * last PTZ move) and answers every call the app makes from it, in the JSON the app parses. A camera
 * it has not seen is registered, online, on first use. Media addresses point at MediaServer. Every
 * call needs the WSSE account the app sets at login (401 without it); an offline camera answers 404.
 */
@Implements(ProtocolHelper.class)
public class ShadowProtocolHelper {

	public static class Wifi {
		public String ssid;
		public String bssid;
		/** "OPEN" or e.g. "WPA2-PSK" */
		public String auth;
		public String password;
		/** 0 (bad) .. 5 (great), the scale the app draws */
		public int intensity;

		public Wifi(String ssid, String bssid, String auth, String password, int intensity) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.auth = auth;
			this.password = password;
			this.intensity = intensity;
		}
	}

	public static class Record {
		public int channel;
		/** seconds since 1970 */
		public long begin;
		public long end;

		public Record(int channel, long begin, long end) {
			this.channel = channel;
			this.begin = begin;
			this.end = end;
		}
	}

	/** A PTZ request as the camera got it. */
	public static class Ptz {
		public String channel;
		public String operation;
		public int horizontal;
		public int vertical;
		public double zoom;
		public int duration;
	}

	/** One camera's state; tests change the fields directly. */
	public static class Device {
		public boolean online = true;
		public int channelCount = 1;
		/** guard per type: 0 motion detection, 1 infrared */
		public boolean[] guard = new boolean[2];
		public String sceneMode = "normal";
		/** the schedule rules, a JSON array of {Mode, Period, BeginTime, EndTime} */
		public JSONArray sceneRules = new JSONArray();
		public boolean wifiEnabled = true;
		public List<Wifi> wifi = new ArrayList<Wifi>();
		public String wifiConnected = null;
		public String version = "1.0.0";
		/** 0 idle, 1 downloading, 2 upgrading */
		public int upgradeState = 0;
		public int upgradePercent = 0;
		public String upgradeUrl = null;
		public List<Record> records = new ArrayList<Record>();
		public List<Ptz> ptz = new ArrayList<Ptz>();

		Device() {
			wifi.add(new Wifi("home", "00:11:22:33:44:55", "WPA2-PSK", "12345678", 4));
			wifi.add(new Wifi("guest", "00:11:22:33:44:66", "OPEN", "", 2));
		}
	}

	private static final Map<String, Device> s_devices = new HashMap<String, Device>();
	private static String s_account = null;

	/** The camera's state, registered on first use. */
	public static synchronized Device device(String strDeviceID) {
		Device device = s_devices.get(strDeviceID);
		if (device == null) {
			device = new Device();
			s_devices.put(strDeviceID, device);
		}
		return device;
	}

	/** The last PTZ request the camera got, or null. */
	public static synchronized Ptz lastPtz(String strDeviceID) {
		List<Ptz> ptz = device(strDeviceID).ptz;
		return ptz.isEmpty() ? null : ptz.get(ptz.size() - 1);
	}

	@Resetter
	public static synchronized void reset() {
		s_devices.clear();
		s_account = null;
	}

	private static JSONObject state(int nCode) {
		try {
			return new JSONObject().put("StateCode", nCode);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 200, or why the call cannot reach the camera. */
	private static int reach(String strDeviceID) {
		if (s_account == null) {
			return 401;
		}
		if (strDeviceID == null || !device(strDeviceID).online) {
			return 404;
		}
		return 200;
	}

	private static String format(long nSeconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nSeconds * 1000);
	}

	private static long parse(String strTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strTime).getTime() / 1000;
		} catch (ParseException e) {
			return -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	@Implementation
	public static synchronized int SetWSSEUserPassWord(String account, String password) {
		s_account = account;
		return 0;
	}

	@Implementation
	public static int SetNetListener(Object netListener) {
		return 0;
	}

	@Implementation
	public static synchronized int SearchDeviceIsOnline(String devIP, int devPort, String devID) {
		return reach(devID);
	}

	@Implementation
	public static synchronized String SearchDeviceChannelIsOnline(String devIP, int devPort, String devID, int channel) throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode == 200) {
			Device device = device(devID);
			json.put("StateArray", new JSONArray().put(new JSONObject().put("channel", channel)
					.put("State", channel >= 0 && channel < device.channelCount ? "online" : "offline")));
		}
		return json.toString();
	}

	/** The camera's records of the channel overlapping begin..end, in time order. */
	private static List<Record> records(String devID, String strChannel, String strBegin, String strEnd) {
		long nBegin = parse(strBegin);
		long nEnd = parse(strEnd);
		List<Record> found = new ArrayList<Record>();
		for (Record r : device(devID).records) {
			if (String.valueOf(r.channel).equals(strChannel) && r.end >= nBegin && r.begin <= nEnd) {
				found.add(r);
			}
		}
		Collections.sort(found, new Comparator<Record>() {
			@Override
			public int compare(Record a, Record b) {
				return Long.compare(a.begin, b.begin);
			}
		});
		return found;
	}

	@Implementation
	public static synchronized String RecordNumbers(String devIP, int devPort, String devID, String channel, int recordSource,
			String beginTime, String endTime) throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode == 200) {
			json.put("RecordNum", String.valueOf(records(devID, channel, beginTime, endTime).size()));
		}
		return json.toString();
	}

	/** range: "first-last", indexes into the found records. */
	@Implementation
	public static synchronized String SearchRecordItems(String devIP, int devPort, String devID, String channel, int recordSource,
			String beginTime, String endTime, String range) throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode != 200) {
			return json.toString();
		}
		List<Record> found = records(devID, channel, beginTime, endTime);
		int nFirst = 0;
		int nLast = found.size() - 1;
		try {
			String[] bounds = range.split("-");
			nFirst = Integer.parseInt(bounds[0].trim());
			nLast = Math.min(nLast, Integer.parseInt(bounds[1].trim()));
		} catch (RuntimeException e) {
			// no range: all
		}
		JSONArray items = new JSONArray();
		for (int i = nFirst; i <= nLast; i++) {
			Record r = found.get(i);
			items.put(new JSONObject().put("BeginTime", format(r.begin)).put("EndTime", format(r.end)));
		}
		return json.put("RecordItems", items).toString();
	}

	/** One character per day of the month: '1' where the channel has a record. */
	@Implementation
	public static synchronized String GetRecordBitmap(String devIP, int devPort, String devID, String channel, String month, String year)
			throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode != 200) {
			return json.toString();
		}
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
		int nDays = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		StringBuilder bitmap = new StringBuilder();
		for (int i = 0; i < nDays; i++) {
			long nStart = day.getTimeInMillis() / 1000;
			day.add(Calendar.DAY_OF_MONTH, 1);
			long nEnd = day.getTimeInMillis() / 1000;
			boolean bFound = false;
			for (Record r : device(devID).records) {
				bFound |= String.valueOf(r.channel).equals(channel) && r.begin < nEnd && r.end >= nStart;
			}
			bitmap.append(bFound ? '1' : '0');
		}
		return json.put("Bitmap", bitmap.toString()).toString();
	}

	/** Guard types: 0 motion detection, 1 infrared, 2 or -1 both. */
	private static int[] guardTypes(int nGuardType) {
		return nGuardType == 0 || nGuardType == 1 ? new int[] { nGuardType } : new int[] { 0, 1 };
	}

	@Implementation
	public static synchronized String GetGuard(String devIP, int devPort, String devID, int channel, int nGuardType) throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode == 200) {
			JSONArray states = new JSONArray();
			for (int nType : guardTypes(nGuardType)) {
				states.put(new JSONObject().put("Type", nType).put("State", device(devID).guard[nType] ? "ON" : "OFF"));
			}
			json.put("StateArray", states);
		}
		return json.toString();
	}

	@Implementation
	public static synchronized String SetGuard(String devIP, int devPort, String devID, int channel, int nGuardType, int nGuardState) {
		int nCode = reach(devID);
		if (nCode == 200) {
			for (int nType : guardTypes(nGuardType)) {
				device(devID).guard[nType] = nGuardState == ProtocolHelper.AVP_GUARD_State_ON;
			}
		}
		return state(nCode).toString();
	}

	@Implementation
	public static synchronized String UpdataDevice(String devIP, int devPort, String devID, String updateUrl) {
		int nCode = reach(devID);
		if (nCode == 200) {
			Device device = device(devID);
			device.upgradeUrl = updateUrl;
			device.upgradeState = 1;
			device.upgradePercent = 0;
		}
		return state(nCode).toString();
	}

	/**
	 * Each query moves an upgrade on by half: downloading 0, 50, 100, upgrading 0, 50, 100, then idle
	 * with the version named by the file of the upgrade address.
	 */
	@Implementation
	public static synchronized String GetUpgradeDeviceProcess(String devIP, int devPort, String devID) throws JSONException {
		if (reach(devID) != 200) {
			return null;
		}
		Device device = device(devID);
		JSONObject json = new JSONObject().put("Version", device.version)
				.put("Status", device.upgradeState == 1 ? "Downloading" : device.upgradeState == 2 ? "Upgrading" : "Idle")
				.put("Percent", String.valueOf(device.upgradePercent));
		if (device.upgradeState != 0) {
			if (device.upgradePercent < 100) {
				device.upgradePercent += 50;
			} else if (device.upgradeState == 1) {
				device.upgradeState = 2;
				device.upgradePercent = 0;
			} else {
				device.upgradeState = 0;
				device.upgradePercent = 0;
				String name = device.upgradeUrl.substring(device.upgradeUrl.lastIndexOf('/') + 1);
				device.version = name.contains(".bin") ? name.substring(0, name.lastIndexOf(".bin")) : name;
			}
		}
		return new JSONArray().put(json).toString();
	}

	@Implementation
	public static synchronized String GetWifiInfo(String devIP, int devPort, String devID, String ssid) throws JSONException {
		int nCode = reach(devID);
		if (nCode != 200) {
			return state(nCode).toString();
		}
		Device device = device(devID);
		JSONArray list = new JSONArray();
		if (device.wifiEnabled) {
			for (Wifi w : device.wifi) {
				list.put(new JSONObject().put("SSID", w.ssid).put("BSSID", w.bssid).put("Auth", w.auth)
						.put("LinkStatus", w.ssid.equals(device.wifiConnected) ? "1" : "0").put("Intensity", String.valueOf(w.intensity)));
			}
		}
		return new JSONObject().put("Enable", device.wifiEnabled).put("WLan", list).toString();
	}

	@Implementation
	public static synchronized String OpenWifi(String devIP, int devPort, String devID) {
		int nCode = reach(devID);
		if (nCode == 200) {
			device(devID).wifiEnabled = true;
		}
		return state(nCode).toString();
	}

	@Implementation
	public static synchronized String CloseWifi(String devIP, int devPort, String devID) {
		int nCode = reach(devID);
		if (nCode == 200) {
			device(devID).wifiEnabled = false;
			device(devID).wifiConnected = null;
		}
		return state(nCode).toString();
	}

	/** Connects when the network is open or the password is its own. */
	@Implementation
	public static synchronized String ConnectWifi(String devIP, int devPort, String devID, String ssid, String bssid, String flag,
			String password) throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode != 200) {
			return json.toString();
		}
		Device device = device(devID);
		String status = "Failed";
		for (Wifi w : device.wifi) {
			if (device.wifiEnabled && w.ssid.equals(ssid) && ("OPEN".equals(w.auth) || w.password.equals(password))) {
				device.wifiConnected = ssid;
				status = "Success";
			}
		}
		return json.put("Status", status).toString();
	}

	/** ruleJson: {"Mode": ..., "Rule": [...]}; either part may be left out. */
	@Implementation
	public static synchronized String SetDeviceScene(String devIP, int devPort, String devID, String unused, String ruleJson) {
		int nCode = reach(devID);
		if (nCode == 200) {
			try {
				JSONObject json = new JSONObject(ruleJson);
				Device device = device(devID);
				device.sceneMode = json.optString("Mode", device.sceneMode);
				if (json.optJSONArray("Rule") != null) {
					device.sceneRules = perDay(json.optJSONArray("Rule"));
				}
			} catch (JSONException e) {
				nCode = 400;
			}
		}
		return state(nCode).toString();
	}

	/**
	 * The platform hands the camera the scene rules its owner saved in the cloud (setSceneModes):
	 * rules, a JSON array of {Mode, Period, BeginTime, EndTime}.
	 */
	public static synchronized void setSceneRules(String strDeviceID, JSONArray rules) {
		device(strDeviceID).sceneRules = perDay(rules);
	}

	/**
	 * The camera keeps a weekly rule per weekday: a rule for "everyday", "workday" or several day
	 * names ("Monday,Wednesday") becomes one rule for each of its days; "once" rules stay.
	 */
	private static JSONArray perDay(JSONArray rules) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			String period = rule.optString("Period");
			if ("once".equals(period)) {
				out.put(rule);
				continue;
			}
			String days = "everyday".equals(period) ? "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday"
					: "workday".equals(period) ? "Monday,Tuesday,Wednesday,Thursday,Friday" : period;
			for (String day : days.split(",")) {
				try {
					out.put(new JSONObject(rule.toString()).put("Period", day.trim()));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return out;
	}

	/**
	 * The scene the camera is in now: that of a "once" rule whose dates hold this moment, else of
	 * today's rule whose times hold it, else its own sceneMode.
	 */
	private static String mode(Device device) {
		Date now = new Date();
		String strNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		String strToday = new SimpleDateFormat("EEEE", Locale.US).format(now);
		String strWeekly = null;
		for (int i = 0; i < device.sceneRules.length(); i++) {
			JSONObject rule = device.sceneRules.optJSONObject(i);
			if ("once".equals(rule.optString("Period"))) {
				if (strNow.compareTo(rule.optString("BeginTime")) >= 0 && strNow.compareTo(rule.optString("EndTime")) <= 0) {
					return rule.optString("Mode");
				}
			} else if (strToday.equals(rule.optString("Period")) && strNow.substring(11).compareTo(rule.optString("BeginTime")) >= 0
					&& strNow.substring(11).compareTo(rule.optString("EndTime")) <= 0) {
				strWeekly = rule.optString("Mode");
			}
		}
		return strWeekly != null ? strWeekly : device.sceneMode;
	}

	@Implementation
	public static synchronized String GetDeviceScene(String devIP, int devPort, String devID, String channel) throws JSONException {
		int nCode = reach(devID);
		if (nCode != 200) {
			return state(nCode).toString();
		}
		Device device = device(devID);
		return new JSONObject().put("Mode", mode(device)).put("Rule", device.sceneRules).toString();
	}

	@Implementation
	public static synchronized String GetDeviceSceneNow(String devIP, int devPort, String devID, String channel) throws JSONException {
		int nCode = reach(devID);
		if (nCode != 200) {
			return state(nCode).toString();
		}
		return new JSONObject().put("Mode", mode(device(devID))).toString();
	}

	/** Only "move" is known; the camera keeps every request. */
	@Implementation
	public static synchronized int PTZControl(String devIP, int devPort, String devID, String channel, String operation, int nH, int nV,
			double fZ, int duration) {
		int nCode = reach(devID);
		if (nCode != 200) {
			return nCode;
		}
		if (!"move".equals(operation)) {
			return 400;
		}
		Ptz ptz = new Ptz();
		ptz.channel = channel;
		ptz.operation = operation;
		ptz.horizontal = nH;
		ptz.vertical = nV;
		ptz.zoom = fZ;
		ptz.duration = duration;
		device(devID).ptz.add(ptz);
		return 200;
	}

	/** The camera takes any JSON request and answers result 1. */
	@Implementation
	public static synchronized String PrivateJson(String devIP, int devPort, String devID, String request) throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode == 200) {
			try {
				new JSONObject(request);
				json.put("Json", new JSONObject().put("result", 1));
			} catch (JSONException e) {
				json.put("Json", new JSONObject().put("result", 0));
			}
		}
		return json.toString();
	}

	/**
	 * kind "0" live (a: channel, b: stream type), "2" playback (a: channel, b and c: start and end,
	 * seconds since 1970, which must meet one of the channel's records), "3" talk.
	 */
	@Implementation
	public static synchronized String TransferRTSPAddress(String devIP, int devPort, String devID, String kind, String a, String b,
			String c, String encrypt) throws JSONException {
		int nCode = reach(devID);
		JSONObject json = state(nCode);
		if (nCode != 200) {
			return json.toString();
		}
		String url;
		if ("0".equals(kind)) {
			url = MediaServer.url("/cam/realmonitor?device=" + devID + "&channel=" + a + "&subtype=" + b);
		} else if ("2".equals(kind)) {
			long nBegin = Long.parseLong(b);
			long nEnd = Long.parseLong(c);
			Record found = null;
			for (Record r : device(devID).records) {
				if (String.valueOf(r.channel).equals(a) && r.end >= nBegin && r.begin <= nEnd) {
					found = r;
					break;
				}
			}
			if (found == null) {
				return state(404).toString();
			}
			url = MediaServer.url("/cam/playback?device=" + devID + "&channel=" + a + "&starttime=" + Math.max(nBegin, found.begin)
					+ "&endtime=" + Math.min(nEnd, found.end));
		} else if ("3".equals(kind)) {
			url = MediaServer.url("/cam/talk?device=" + devID);
		} else {
			return state(400).toString();
		}
		return json.put("Resource", url).toString();
	}
}
