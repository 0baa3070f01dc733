/*
 * Reads a named config through the JSON get request, sent with the login's session id and answered
 * by an AlarmGetConfigResponse; setConfig always returns false.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.AlarmGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigRequest;

import dh.android.protocol.rtsp.SequenceCounter;

/**
 * The device's alarm-input config, read in the JSON form. How an EventHandler is written in that
 * form is not in the code, so writing it fails.
 */
public class CAlarmConfig {
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		int nSequenceID = SequenceCounter.getSequnceNum();
		// getDevInfo is only set by a successful login.
		WLAN_GetConfigRequest request = new WLAN_GetConfigRequest(nSequenceID, device.getDevInfo().sessionId);
		request.mMethodName = inParam.strCfgName;
		AlarmGetConfigResponse response = new AlarmGetConfigResponse();
		// The reply is matched to this request by nSequenceID, and a timeout or a lost connection
		// sets AV_NET_WAIT_TIMEOUT.
		if (device.pushAsSequenceOperate(request, response, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// A reply the device refused, or one with no value, fails without setting any error code.
		if (!response.bOK || response.value == null) {
			return false;
		}
		outParam.retBuffer = response.value;
		return true;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		return false;
	}
}
