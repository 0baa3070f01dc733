package com.mm.android.avnetsdk.protocolstack.entity.config;

import org.json.JSONObject;

/**
 * What the device does on an event. Its keys are not in the code, so the device's JSON is kept
 * as it came and written back as it is.
 */
public class EventHandler {
	/**
	 * Null until a deserialize call sets it; serializing then writes nothing.
	 */
	public JSONObject mJson;
}
