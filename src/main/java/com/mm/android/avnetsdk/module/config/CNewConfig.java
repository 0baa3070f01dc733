/*
 * Reads and writes one named config in the F5 form. getNewConfig sends a get request for
 * nChannelID and parses the reply with ConfigResponse. setNewConfig sends {name: setBuffer} as the
 * request body. Each call waits in CDevice.pushAsSequenceOperate for the reply keyed by a fresh
 * sequence id.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;

import dh.android.protocol.rtsp.SequenceCounter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel's config by name in the F5 form: the reply's JSON, and the JSON set, hold the
 * config under its name.
 */
public class CNewConfig {
	public boolean getNewConfig(CDevice device, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		int nSequenceID = SequenceCounter.getSequnceNum();
		NewConfigGetRequest request = new NewConfigGetRequest(inParam.nChannelID, nSequenceID, inParam.strCfgName);
		ConfigResponse response = new ConfigResponse(inParam.strCfgName);
		if (device.pushAsSequenceOperate(request, response, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// CDevice wakes the caller even when Deserialize fails, so success is judged by value
		// alone.
		outParam.value = response.value;
		return response.value != null;
	}

	public boolean setNewConfig(CDevice device, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		NewConfigSetRequest request = new NewConfigSetRequest();
		try {
			// Example: the name "Encode" with a JSONArray buffer gives {"Encode":[...]}, sent as
			// bytes of the default charset.
			request.m_buffer = new JSONObject().put(inParam.strCfgName, inParam.setBuffer).toString().getBytes();
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		request.m_nSequence = SequenceCounter.getSequnceNum();
		F6CommonResponse response = new F6CommonResponse();
		if (device.pushAsSequenceOperate(request, response, request.m_nSequence,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		return response.bOK;
	}

	/**
	 * A receive-only PDU that keeps the member named mName from the JSON body of the reply.
	 */
	private static class ConfigResponse implements IPDU {
		private String mName;
		Object value;

		ConfigResponse(String name) {
			mName = name;
		}

		@Override
		public byte[] Serialize() {
			return null;
		}

		@Override
		public boolean Deserialize(byte[] serialize) {
			// Byte 12 of the 32-byte header must be zero, or the reply is refused.
			if (serialize[12] != 0) {
				return false;
			}
			try {
				// The body starts after the 32-byte header, and bad JSON or text is printed and
				// leaves value null.
				value = new JSONObject(new String(serialize, 32, serialize.length - 32, "utf-8")).opt(mName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value != null;
		}
	}
}
