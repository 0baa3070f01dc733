package com.mm.android.avnetsdk.protocolstack.entity.config;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes EventHandler JSON. The handler's keys are not in the code, so it keeps the
 * object it read and writes the same keys back.
 */
public class JSONHelper {
	public void deserializeEventHandler(JSONObject object, EventHandler eventHandler) {
		// Keeps the same object rather than a copy, so later edits to object show up here.
		eventHandler.mJson = object;
	}

	public void deserializeF5EventHandler(JSONObject object, EventHandler eventHandler) {
		eventHandler.mJson = object;
	}

	public void serializeF5EventHandler(JSONObject object, EventHandler eventHandler,
			int chnCount, int alarmOutCount) throws JSONException {
		if (eventHandler == null || eventHandler.mJson == null) {
			return;
		}
		Iterator<String> keys = eventHandler.mJson.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// put replaces any key object already holds, so the handler's value wins.
			object.put(key, eventHandler.mJson.get(key));
		}
	}
}
