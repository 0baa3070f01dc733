package com.mm.android.hsy.webservice.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's push registration: addUserPhone sends toString(), subscribeAlarm sends openPush().
 */
public class PushBean {
	/** The application that registers for pushes: this app's id. */
	public static final String appId = "com.mm.android.gzyd";
	public String phoneId;
	public String language;
	public String subscribed;

	public String openPush() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phoneId", phoneId);
			obj.put("language", language);
			obj.put("subscribed", subscribed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public String toString() {
		try {
			// Rebuilt from openPush so both texts share the same three keys; this one only adds
			// appId.
			JSONObject obj = new JSONObject(openPush());
			obj.put("appId", appId);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If adding appId fails, the text goes out without it.
		return openPush();
	}
}
