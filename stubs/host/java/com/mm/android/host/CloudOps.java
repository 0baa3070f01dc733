// The operations of the cloud web service stand-in (CloudServer): each SOAP operation the app sends,
// answered from the server's state. A status-only answer is a bare code, the others are JSON with
// "error" (1 = success, 1003 = no such session, the rest as the app's MsgHelper lists them).
package com.mm.android.host;

import com.mm.android.host.CloudServer.Account;
import com.mm.android.host.CloudServer.Channel;
import com.mm.android.host.CloudServer.Device;
import com.mm.android.host.CloudServer.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class CloudOps {
	private static final String REALM = "www.realm.example";
	private static final long CHALLENGE_MS = 60000;
	private static final Set<String> INT_OPS = new HashSet<String>(Arrays.asList("isUsernameExists",
			"isPhoneNumberRegisted", "judgePassword", "sendTelephoneValildCode", "addUser", "addUserPhone",
			"modifyPhoneNum", "updateUserNickName", "resetPassword", "modifyPassword", "IsAuthCodeVali", "logout",
			"setLoginInfo", "addDevice", "checkDeviceAddOrNot", "deleteDevice", "deleteAuthorityDevice",
			"modifyDeviceName", "modifyChannelName", "retrieveDevice", "setSceneModes", "setShareInfos",
			"markAlarmMsg", "deleteAlarmMsg", "deleteOnlineAlarmMsg", "subscribeAlarm", "saveFeedBack",
			"addOrUpdateUserDevStrategy"));
	private static final Set<String> NO_SESSION = new HashSet<String>(Arrays.asList("isUsernameExists",
			"isPhoneNumberRegisted", "getRandomAuth", "sendTelephoneValildCode", "addUser", "login",
			"resetPassword", "IsAuthCodeVali", "getDemoDeviceList", "getPhoneNewVersion"));

	private final CloudServer s;
	private final SecureRandom random = new SecureRandom();

	CloudOps(CloudServer server) {
		s = server;
	}

	/** The <result> text for the operation, or null for an operation the service does not have. */
	String answer(String op, Map<String, String> p, String ip) {
		Account me = null;
		if (!NO_SESSION.contains(op)) {
			me = s.sessions.get(p.get("sessionId"));
			if (me == null) {
				return "getRemoteMessCode".equals(op) ? "error" : fail(op, 1003);
			}
		}
		try {
			return answer(op, p, me, ip);
		} catch (JSONException e) {
			return fail(op, 1010);
		} catch (RuntimeException e) {
			return fail(op, 1010);
		}
	}

	private String answer(String op, Map<String, String> p, Account me, String ip) throws JSONException {
		JSONObject json = p.get("jsonStr") == null ? new JSONObject() : new JSONObject(p.get("jsonStr"));
		Device d;
		Account a;
		switch (op) {
		case "isUsernameExists":
			return code(find(p.get("username")) != null ? 1005 : 1);
		case "isPhoneNumberRegisted":
			return code(byPhone(p.get("phoneNumber")) != null ? 1001 : 1006);
		case "judgePassword":
			return code(me.passHash.equals(p.get("password")) ? 1 : 1011);
		case "getRandomAuth": {
			String id = String.valueOf(s.nextId++);
			String rand = new BigInteger(64, random).toString(16);
			s.challenges.put(id, new String[] {rand, String.valueOf(System.currentTimeMillis())});
			return new JSONObject().put("id", id).put("random", rand).toString();
		}
		case "sendTelephoneValildCode": {
			String rand = challenge(json.optString("id"));
			if (rand == null) {
				return code(1007);
			}
			if (!md5(md5(REALM + ":" + rand) + ":" + json.optString("id")).equals(json.optString("encryptData"))) {
				return code(1010);
			}
			s.smsCodes.put(p.get("phoneNumber"), String.format(Locale.US, "%06d", random.nextInt(1000000)));
			return code(1);
		}
		case "addUser": {
			String name = json.optString("userName"), phone = json.optString("phoneNumber");
			if (name.isEmpty() || json.optString("password").isEmpty()) {
				return code(1010);
			}
			if (find(name) != null) {
				return code(1005);
			}
			if (!phone.isEmpty() && byPhone(phone) != null) {
				return code(1001);
			}
			if (json.has("authCode") && !json.getString("authCode").equals(s.smsCodes.get(phone))) {
				return code(1004);
			}
			a = s.addAccount(name, phone, "");
			a.passHash = json.getString("password");
			return code(1);
		}
		case "addUserPhone":
		case "subscribeAlarm": {
			JSONObject reg = me.phones.get(json.optString("phoneId"));
			if (reg == null) {
				reg = new JSONObject();
				me.phones.put(json.optString("phoneId"), reg);
			}
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String k = it.next();
				reg.put(k, json.get(k));
			}
			return code(1);
		}
		case "login": {
			String rand = challenge(json.optString("id"));
			if (rand == null) {
				return fail(op, 1007);
			}
			String name = json.optString("loginName");
			a = find(name);
			if (a == null) {
				return fail(op, 1015);
			}
			if (!md5(name + ":" + rand + ":" + a.passHash).equals(json.optString("loginPass"))) {
				return fail(op, 1011);
			}
			String session = new BigInteger(128, random).toString(16);
			s.sessions.put(session, a);
			a.lastLogin = a.thisLogin;
			a.thisLogin = new JSONObject().put("userId", a.userId).put("ip", ip).put("clientType", "")
					.put("loginDateString", CloudServer.now());
			JSONObject reg = a.phones.get(json.optString("phoneId"));
			return ok().put("sessionId", session).put("userId", a.userId)
					.put("subscribed", reg == null ? "" : reg.optString("subscribed"))
					.put("nickName", a.nickName).put("phoneNumber", a.phoneNumber).put("userName", a.loginName)
					.put("sound", a.sound).put("p2pServer", new JSONObject().put("ip", s.p2pIp)
							.put("port", s.p2pPort).put("civilSite", s.civilSite)).toString();
		}
		case "modifyPhoneNum": {
			String phone = json.optString("phoneNumber");
			if (!me.passHash.equals(json.optString("loginPass"))) {
				return code(1011);
			}
			if (byPhone(phone) != null) {
				return code(1001);
			}
			if (!smsCode(phone, json.optString("phoneValiNum"))) {
				return code(1004);
			}
			s.smsCodes.remove(phone);
			me.phoneNumber = phone;
			return code(1);
		}
		case "updateUserNickName":
			me.nickName = p.get("nickName");
			return code(1);
		case "resetPassword": {
			String phone = json.optString("phoneNumber");
			a = byPhone(phone);
			if (a == null) {
				return code(1006);
			}
			if (!smsCode(phone, json.optString("phoneValiNum"))) {
				return code(1004);
			}
			s.smsCodes.remove(phone);
			a.passHash = json.getString("newLoginPass");
			return code(1);
		}
		case "modifyPassword":
			if (!me.passHash.equals(p.get("oldLoginPass"))) {
				return code(1002);
			}
			me.passHash = p.get("newPassword");
			return code(1);
		case "IsAuthCodeVali":
			return code(smsCode(json.optString("phoneNumber"), json.optString("phoneValiNum")) ? 1 : 1004);
		case "logout":
			s.sessions.remove(p.get("sessionId"));
			me.phones.remove(p.get("phoneId"));
			return code(1);
		case "getLoginInfo":
			return me.lastLogin == null ? fail(op, 1012) : ok().put("loginInfo", me.lastLogin).toString();
		case "setLoginInfo":
			me.thisLogin.put("clientType", p.get("clientName"));
			return code(1);
		case "judgePhoneOrUserNameLegal":
			a = find(p.get("phoneOrUserName"));
			return a == null ? fail(op, 1015) : ok().put("user", user(a)).toString();

		case "getDeviceList":
		case "getDemoDeviceList": {
			JSONArray list = new JSONArray();
			String sn = p.get("deviceSn");
			for (Device one : s.devices.values()) {
				if ((me == null ? one.demo : visible(one, me)) && (sn == null || sn.equals(one.code))) {
					list.put(device(one, me));
				}
			}
			return list.length() == 0 ? fail(op, 1012) : ok().put("devices", list).toString();
		}
		case "addDevice":
		case "checkDeviceAddOrNot":
			d = s.devices.get(p.get("addDevice".equals(op) ? "deviceSn" : "deviceCode"));
			if (d == null) {
				return code(1013);
			}
			if (d.owner != null) {
				return code(d.owner == me ? 1017 : 1016);
			}
			if ("checkDeviceAddOrNot".equals(op)) {
				return code(1014);
			}
			d.owner = me;
			return code(1);
		case "deleteDevice":
			d = s.devices.get(p.get("deviceSn"));
			if (d == null || !visible(d, me)) {
				return code(1014);
			}
			if (d.owner == me) {
				d.owner = null;
				d.shares.clear();
				d.authorized.clear();
			} else {
				d.shares.remove(me);
			}
			return code(1);
		case "deleteAuthorityDevice":
			d = s.devices.get(json.optString("deviceCode"));
			return code(d != null && d.authorized.remove(me) != null ? 1 : 1014);
		case "modifyDeviceName":
			d = own(me, json.optString("deviceCode"));
			if (d == null) {
				return code(1014);
			}
			d.name = json.getString("deviceName");
			return code(1);
		case "modifyChannelName": {
			JSONObject channel = new JSONObject(p.get("channelId"));
			d = own(me, channel.optString("deviceCode"));
			if (d == null) {
				return code(1014);
			}
			d.channels.get(channel.getInt("channelSeq")).name = channel.getString("chnName");
			return code(1);
		}
		case "retrieveDevice":
			for (String code : s.devices.keySet()) {
				if (code.equalsIgnoreCase(p.get("deviceCode"))) {
					return code(1);
				}
			}
			return code(1013);
		case "filtrateDevices":
		case "getDeviceUpgradeVersion": {
			JSONArray codes = new JSONObject(p.get("deviceCodeList")).getJSONArray("deviceCodeList");
			JSONArray list = new JSONArray();
			for (int i = 0; i < codes.length(); i++) {
				d = s.devices.get(codes.getString(i));
				if ("filtrateDevices".equals(op)) {
					if (d != null) {
						list.put(d.code);
					}
				} else {
					list.put(new JSONObject().put("deviceCode", codes.getString(i))
							.put("version", d == null ? "" : d.upgradeVersion)
							.put("downLoadUrl", d == null ? "" : d.upgradeUrl));
				}
			}
			return ok().put("filtrateDevices".equals(op) ? "deviceCodeList" : "versions", list).toString();
		}
		case "setSceneModes":
			d = own(me, p.get("deviceCode"));
			if (d == null) {
				return code(1014);
			}
			d.sceneRule = p.get("Rule");
			// the platform passes the rules on to the camera, which reads them back through the relay
			ShadowProtocolHelper.setSceneRules(d.code, new JSONObject(d.sceneRule).getJSONArray("Rule"));
			return code(1);
		case "getVideoAuth":
			d = s.devices.get(p.get("deviceCode"));
			if (d == null || !visible(d, me)) {
				return fail(op, 1014);
			}
			return ok().put("result", d.bought ? 1 : 0).toString();

		case "getShareInfos": {
			JSONObject q = new JSONObject(p.get("json"));
			d = own(me, q.optString("deviceCode"));
			if (d == null) {
				return fail(op, 1014);
			}
			JSONArray list = new JSONArray();
			for (Account one : ("0".equals(q.optString("flag")) ? d.authorized : d.shares).keySet()) {
				list.put(new JSONObject().put("user", user(one)));
			}
			return ok().put("shareInfos", list).toString();
		}
		case "setShareInfos": {
			d = own(me, p.get("deviceCode"));
			if (d == null) {
				return code(1014);
			}
			JSONArray list = new JSONObject(p.get("shareInfos")).getJSONArray("shareInfos");
			for (int i = 0; i < list.length(); i++) {
				JSONObject one = list.getJSONObject(i);
				a = s.accounts.get(one.optString("acceptShareUserId"));
				if (a == null) {
					return code(1015);
				}
				if ("1".equals(one.optString("operateFlag"))) {
					d.shares.put(a, one.optString("shareFunction"));
				} else {
					d.shares.remove(a);
				}
			}
			return code(1);
		}

		case "getAlarmMsgByRange":
		case "getAlarmMsg":
		case "getOnlineMsgByRange": {
			List<Message> list = "getOnlineMsgByRange".equals(op) ? me.onlineMessages : me.alarms;
			int from = Integer.parseInt(p.get("id"));
			int count = p.get("count") == null ? Integer.MAX_VALUE : Integer.parseInt(p.get("count"));
			JSONArray out = new JSONArray();
			for (Message m : newestFirst(list)) {
				boolean in = "getAlarmMsg".equals(op) ? m.id > from : from == -1 || m.id < from;
				if (in && out.length() < count) {
					out.put(alarm(m));
				}
			}
			return ok().put("unreadcount", unread(me)).put("alarms", out).toString();
		}
		case "getAlarmMsgById":
		case "getOnlineMsg":
			for (Message m : "getOnlineMsg".equals(op) ? me.onlineMessages : me.alarms) {
				if (String.valueOf(m.id).equals(p.get("id"))) {
					return ok().put("unreadcount", unread(me)).put("alarm", alarm(m)).toString();
				}
			}
			return fail(op, 1012);
		case "markAlarmMsg":
		case "deleteAlarmMsg":
		case "deleteOnlineAlarmMsg": {
			int n = 0;
			for (Iterator<Message> it = ("deleteOnlineAlarmMsg".equals(op) ? me.onlineMessages : me.alarms)
					.iterator(); it.hasNext();) {
				Message m = it.next();
				if ("-1".equals(p.get("id")) || String.valueOf(m.id).equals(p.get("id"))) {
					n++;
					if ("markAlarmMsg".equals(op)) {
						m.read = Integer.parseInt(p.get("readFlag"));
					} else {
						it.remove();
					}
				}
			}
			return code(n > 0 || "-1".equals(p.get("id")) ? 1 : 1012);
		}
		case "getSystemMsg": {
			JSONArray out = new JSONArray();
			for (Message m : newestFirst(s.systemMessages)) {
				if (m.id > Integer.parseInt(p.get("id"))) {
					out.put(new JSONObject().put("id", m.id).put("title", m.title).put("Content", m.content)
							.put("publishtimeString", m.date));
				}
			}
			return ok().put("messages", out).toString();
		}
		case "saveFeedBack":
			s.feedback.add(json.getString("feedbackContent"));
			return code(1);
		case "getPhoneNewVersion":
			return s.appVersion == null ? "{}" : new JSONObject().put("android", s.appVersion).toString();

		case "getAllStrategy":
			return ok().put("storageServerList", new JSONArray(s.strategies)).toString();
		case "getStrategy": {
			d = s.devices.get(json.optString("deviceCode"));
			if (d == null || !visible(d, me)) {
				return fail(op, 1014);
			}
			JSONObject strategy = strategy(d.strategy);
			return (strategy == null ? new JSONObject().put("error", 1012) : ok().put("storageServer", strategy))
					.put("buyedVideoStrategy", d.bought ? 1 : 0).toString();
		}
		case "addOrUpdateUserDevStrategy":
			d = own(me, json.optString("deviceCode"));
			if (d == null) {
				return code(1014);
			}
			if (strategy(json.optInt("strageyId", -1)) == null) {
				return code(1010);
			}
			d.strategy = json.getInt("strageyId");
			return code(1);
		case "cancelOrder":
			d = own(me, p.get("deviceCode"));
			if (d == null) {
				return fail(op, 1014);
			}
			d.strategy = -1;
			d.bought = false;
			return ok().toString();
		case "getRemoteMessCode":
			d = own(me, p.get("deviceCode"));
			return d == null ? "error" : "ORDER " + d.code;
		case "getRecordByPage": {
			d = s.devices.get(json.optString("deviceCode"));
			if (d == null || !visible(d, me)) {
				return fail(op, 1014);
			}
			String[] need = json.optString("need", "1-15").split("-");
			int first = Integer.parseInt(need[0].trim()), last = Integer.parseInt(need[1].trim());
			List<String[]> found = new ArrayList<String[]>();
			for (String[] r : s.records) {
				if (r[0].equals(d.code) && (json.optString("chnSeq").isEmpty() || r[1].equals(json.optString("chnSeq")))
						&& r[2].compareTo(json.optString("beginTime")) >= 0
						&& (json.optString("endTime").isEmpty() || r[2].compareTo(json.optString("endTime")) <= 0)) {
					found.add(r);
				}
			}
			Collections.sort(found, new Comparator<String[]>() {
				@Override
				public int compare(String[] x, String[] y) {
					return x[2].compareTo(y[2]);
				}
			});
			JSONArray out = new JSONArray();
			for (int i = first - 1; i < last && i < found.size(); i++) {
				String[] r = found.get(i);
				out.put(new JSONObject().put("ChannelID", Integer.parseInt(r[1])).put("CloudUrl", r[4])
						.put("Filename", r[4].substring(r[4].lastIndexOf('/') + 1)).put("Type", "Manual")
						.put("BeginTime", r[2]).put("EndTime", r[3]));
			}
			return ok().put("RecordItems", out).toString();
		}
		case "getRecordBitmap": {
			d = s.devices.get(json.optString("deviceCode"));
			if (d == null || !visible(d, me)) {
				return fail(op, 1014);
			}
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(json.getInt("year"), json.getInt("month") - 1, 1);
			String month = String.format(Locale.US, "%04d-%02d-", json.getInt("year"), json.getInt("month"));
			StringBuilder bitmap = new StringBuilder();
			for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
				String date = month + String.format(Locale.US, "%02d", day);
				char has = '0';
				for (String[] r : s.records) {
					if (r[0].equals(d.code) && r[2].startsWith(date)
							&& (json.optString("channelSeq").isEmpty() || r[1].equals(json.optString("channelSeq")))) {
						has = '1';
					}
				}
				bitmap.append(has);
			}
			return ok().put("bitmap", bitmap.toString()).toString();
		}
		default:
			return null;
		}
	}

	private JSONObject device(Device d, Account me) throws JSONException {
		boolean mine = d.owner == me;
		String function = d.shares.containsKey(me) ? d.shares.get(me) : d.authorized.get(me);
		JSONObject o = new JSONObject().put("deviceCode", d.code).put("deviceSn", d.code).put("isOnline", d.online)
				.put("deviceName", d.name).put("DMSId", d.dmsId).put("DMSIp", d.dmsIp).put("DMSClientPort", d.dmsPort)
				.put("deviceIp", d.deviceIp).put("devicePort", d.devicePort).put("addOrNot", d.owner != null)
				.put("progress", d.progress).put("defindOrNot", armed(d.code))
				.put("updateOrNot", d.online == 3 || !d.upgradeUrl.isEmpty() && !d.upgradeVersion.equals(d.version))
				.put("shareToOther", mine && !d.shares.isEmpty()).put("shareToMe", d.shares.containsKey(me))
				.put("authorizeToOther", mine && !d.authorized.isEmpty())
				.put("authorizeToMe", d.authorized.containsKey(me)).put("shareFunction", function == null ? "" : function)
				.put("shareSourceName", mine || d.owner == null ? "" : d.owner.loginName).put("ability", d.ability)
				.put("originalOrNot", d.oldVersion).put("deviceType", d.type).put("deviceModel", d.model).put("version", d.version);
		JSONArray channels = new JSONArray();
		for (int i = 0; i < d.channels.size(); i++) {
			Channel c = d.channels.get(i);
			channels.put(new JSONObject().put("id", i).put("channelSeq", i).put("chnName", c.name)
					.put("deviceCode", d.code).put("picUrl", c.picUrl).put("isOnline", c.online)
					.put("channelSn", d.code + "-" + i).put("shareToMe", d.shares.containsKey(me))
					.put("authorizeToMe", d.authorized.containsKey(me)).put("shareFunction", function == null ? "" : function)
					.put("chnStorage", new JSONObject().put("strategeId", d.strategy).put("storageValid", d.bought ? 1 : 0)
							.put("invalidTimeStr", "")));
		}
		return o.put("channelBeans", channels);
	}

	/** Armed: the relay stand-in's camera has a guard on. */
	private static boolean armed(String sn) {
		boolean[] guard = ShadowProtocolHelper.device(sn).guard;
		return guard[0] || guard[1];
	}

	private static JSONObject alarm(Message m) throws JSONException {
		return new JSONObject().put("id", String.valueOf(m.id)).put("deviceCode", m.deviceCode)
				.put("channelSeq", m.channelSeq).put("channelName", m.channelName).put("alarmType", m.type)
				.put("alarmDateString", m.date).put("picUrl", m.picUrl).put("alarmReadFlag", m.read);
	}

	private static JSONObject user(Account a) throws JSONException {
		return new JSONObject().put("id", a.userId).put("loginName", a.loginName).put("phoneNumber", a.phoneNumber);
	}

	private static List<Message> newestFirst(List<Message> list) {
		List<Message> copy = new ArrayList<Message>(list);
		Collections.sort(copy, new Comparator<Message>() {
			@Override
			public int compare(Message x, Message y) {
				return y.id - x.id;
			}
		});
		return copy;
	}

	private static int unread(Account a) {
		int n = 0;
		for (Message m : a.alarms) {
			n += m.read == 0 ? 1 : 0;
		}
		return n;
	}

	private JSONObject strategy(int id) {
		for (JSONObject one : s.strategies) {
			if (one.optInt("id") == id) {
				return one;
			}
		}
		return null;
	}

	/** The random of a live challenge, used up by this call; null if unknown or expired. */
	private String challenge(String id) {
		String[] c = s.challenges.remove(id);
		return c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > CHALLENGE_MS ? null : c[0];
	}

	private boolean smsCode(String phone, String code) {
		return code != null && code.equals(s.smsCodes.get(phone));
	}

	private Account find(String nameOrPhone) {
		return nameOrPhone == null || nameOrPhone.isEmpty() ? null : s.account(nameOrPhone);
	}

	private Account byPhone(String phone) {
		for (Account a : s.accounts.values()) {
			if (phone != null && phone.equals(a.phoneNumber)) {
				return a;
			}
		}
		return null;
	}

	private static boolean visible(Device d, Account me) {
		return d.owner == me || d.shares.containsKey(me) || d.authorized.containsKey(me);
	}

	private Device own(Account me, String code) {
		Device d = s.devices.get(code);
		return d != null && d.owner == me ? d : null;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("error", 1);
	}

	private static String code(int code) {
		return String.valueOf(code);
	}

	private static String fail(String op, int code) {
		return INT_OPS.contains(op) ? code(code) : "{\"error\":" + code + "}";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&apos;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	static String md5(String s) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format(Locale.US, "%032x", new BigInteger(1, h));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
