package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/**
 * Reply to a JSON config request: status byte at offset 12, JSON after the 32-byte header.
 * value holds the reply's "params"; a "result" of false fails it.
 */
public class F6CommonResponse implements IPDU {
	public int nRetCode;
	public boolean bOK;
	public Object value;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		// Needs at least 13 bytes or this throws. The byte is signed, so 0x80 and above read as
		// negative.
		nRetCode = serialize[12];
		bOK = nRetCode == 0;
		if (bOK && serialize.length > 32) {
			// Bad JSON is logged and leaves bOK true, with value unchanged.
			try {
				JSONObject object = new JSONObject(new String(serialize, 32, serialize.length - 32, "utf-8"));
				value = object.opt("params");
				// A missing "result" counts as success; only an explicit false fails.
				if (!object.optBoolean("result", true)) {
					bOK = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bOK;
	}
}
