package com.mm.android.hsy.webservice.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel of a device, as the device list of the cloud service gives it.
 */
public class ChannelInfo {
	public int id;
	public int num;
	public int isOnline;
	public String name;
	public String deviceCode;
	public String picPath;
	public String channelSn;
	public String shareFunction;
	public String currentMode;
	public boolean isShareToOther;
	public boolean isShareToMe;
	public boolean isAuthorizeToOther;
	public boolean isAuthorizeToMe;
	public boolean isDefinded;

	/**
	 * The channel under the keys of the device list's channel objects (modifyChannelName).
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("deviceCode", deviceCode);
			// Keys differ from the field names: num goes out as channelSeq and name as chnName.
			obj.put("channelSeq", num);
			// A null deviceCode or name leaves its key out, since JSONObject.put with null removes
			// the key.
			obj.put("chnName", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
