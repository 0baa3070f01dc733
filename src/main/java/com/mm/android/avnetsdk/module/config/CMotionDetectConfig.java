/*
 * Reads and writes one channel's motion-detect settings in the F5 form. getConfig asks for the
 * named config on nChannelID and returns the parsed MotionDetect in retBuffer. setConfig sends the
 * first table of a MotionDetect, together with the channel and alarm-output counts from the
 * login's device info. Both wait for the reply keyed by a fresh sequence id.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.json.MD_GetMotionDetectResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.MD_SetMotionDetectRequestF5;

import dh.android.protocol.rtsp.SequenceCounter;

/**
 * One channel's motion-detect config, read and written in the F5 form.
 */
public class CMotionDetectConfig {
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		int nSequenceID = SequenceCounter.getSequnceNum();
		NewConfigGetRequest request = new NewConfigGetRequest(inParam.nChannelID, nSequenceID, inParam.strCfgName);
		MD_GetMotionDetectResponseF5 response = new MD_GetMotionDetectResponseF5();
		if (device.pushAsSequenceOperate(request, response, nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// A nonzero return code or a reply with no tables counts as failure without an error code,
		// because the push returns 0 whenever any reply came.
		if (response.mRetCode != 0 || response.mMotionDetect.tables == null) {
			return false;
		}
		outParam.retBuffer = response.mMotionDetect;
		return true;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		// setBuffer must be a MotionDetect, and any other type throws ClassCastException.
		MotionDetect motionDetect = (MotionDetect) inParam.setBuffer;
		if (motionDetect.tables == null || motionDetect.tables.length == 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		Afk_dvrdevice_info devInfo = device.getDevInfo();
		// Only tables[0] is sent, so any further tables are dropped.
		MD_SetMotionDetectRequestF5 request = new MD_SetMotionDetectRequestF5(motionDetect.tables[0],
				devInfo.channelcount, devInfo.alarmoutputcount, inParam.nChannelID);
		// The sequence id is set after construction, and the same id keys the wait.
		request.m_nSequence = SequenceCounter.getSequnceNum();
		F6CommonResponse response = new F6CommonResponse();
		if (device.pushAsSequenceOperate(request, response, request.m_nSequence,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		return response.bOK;
	}
}
