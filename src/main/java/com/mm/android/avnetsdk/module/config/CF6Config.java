/*
 * Reads and writes a config by name with the JSON get and set requests, using the login's session
 * id. Each call sends one request keyed by a fresh sequence id. It then blocks in
 * CDevice.pushAsSequenceOperate until the F6CommonResponse arrives or the wait time runs out.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigRequest;

import dh.android.protocol.rtsp.SequenceCounter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config by name in the JSON form (configManager.getConfig / setConfig), sent like the WLan
 * config with the name in place of "WLan".
 */
public class CF6Config {
	public boolean getF6Config(CDevice device, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		int nSequenceID = SequenceCounter.getSequnceNum();
		WLAN_GetConfigRequest request = new WLAN_GetConfigRequest(nSequenceID, device.getDevInfo().sessionId);
		request.mMethodName = inParam.strCfgName;
		F6CommonResponse response = new F6CommonResponse();
		if (device.pushAsSequenceOperate(request, response, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// value is copied even when bOK is false, so callers should check the result first.
		outParam.value = response.value;
		return response.bOK;
	}

	public boolean setF6Config(CDevice device, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		String content;
		try {
			// The value is wrapped under "table": a value {"Enable":true} is sent as
			// {"table":{"Enable":true}}, and a null value leaves "{}".
			content = new JSONObject().put("table", inParam.value).toString();
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		int nSequenceID = SequenceCounter.getSequnceNum();
		WLAN_SetConfigRequest request = new WLAN_SetConfigRequest(nSequenceID, device.getDevInfo().sessionId, content);
		request.mMethodName = inParam.strCfgName;
		F6CommonResponse response = new F6CommonResponse();
		if (device.pushAsSequenceOperate(request, response, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		return response.bOK;
	}
}
