package com.mm.android.hsy.webservice.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A random challenge of the cloud service (getRandomAuth) and the answer to it; toString() is what
 * sendTelephoneValildCode sends, under the keys getRandomAuth gave it.
 */
public class RandomAuthData {
	public String authID;
	public String rawData;
	public String encryptData;

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			// Keys differ from the fields: authID goes out as id and rawData as random. A null
			// field leaves its key out.
			obj.put("id", authID);
			obj.put("random", rawData);
			obj.put("encryptData", encryptData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
