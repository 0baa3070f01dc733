package com.mm.android.hsy.webservice.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new account; toString() is what addUser sends (password already hashed by WebServiceHelper).
 */
public class RegisterData {
	public String userName;
	public String password;
	public String phoneNumber;
	public String authCode;

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			// Keys match the field names. A null field is left out of the text, since put with
			// null removes the key.
			obj.put("userName", userName);
			obj.put("password", password);
			obj.put("phoneNumber", phoneNumber);
			obj.put("authCode", authCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
