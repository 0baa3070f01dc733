/*
 * Performs WLAN get, set and search on a device. Each method takes a new sequence number and
 * builds a JSON request carrying that number and the device's session ID. It sends the request
 * with pushAsSequenceOperate under the global wait time, then maps the device's return code to a
 * CManager last error. Get and search put the string form of the returned WLAN config into
 * outParam.content. The class holds no state, so its caller creates a new instance for each call.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SearchRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SearchResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigResponse;
import dh.android.protocol.rtsp.SequenceCounter;

public class CWLANConfig {
	
	public boolean getConfig(CDevice device, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		boolean result = false;
		
		// The same sequence number goes into the request and into pushAsSequenceOperate, which
		// fills response.
		int nSequenceID = SequenceCounter.getSequnceNum();
		WLAN_GetConfigRequest request = new WLAN_GetConfigRequest(nSequenceID, 
				    device.getDevInfo().sessionId);
		WLAN_GetConfigResponse response = new WLAN_GetConfigResponse();
		
		int nRet = device.pushAsSequenceOperate(request, response, nSequenceID, 
				                                CManager.instance().getNetWorkParam().nWaitTime);
		// Any non-zero push result is reported as a wait timeout.
		if (0 != nRet) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			if (response.mRetCode != 0) {
				// Device codes map as 1 to -1, 2 to illegal parameter, 3 to cannot-set-now, 4 to
				// no permission, and any other non-zero code to -2.
				switch (response.mRetCode) {
				case 1:
					CManager.instance().setLastError(-1);
					break;
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					break;
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					break;
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					break;
				default:
					CManager.instance().setLastError(-2);
					break;
				}
			} else {
				outParam.success = true;
				outParam.content = response.mWLANConfig.toString();
				result = true;
			}	
		}
		return result;
	}
	
	public boolean setConfig(CDevice device, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		boolean result = false;
		
		int nSequenceID = SequenceCounter.getSequnceNum();
		WLAN_SetConfigRequest request = new WLAN_SetConfigRequest(nSequenceID, device.getDevInfo().sessionId, 
				                                        inParam.methodContent);
		WLAN_SetConfigResponse response = new WLAN_SetConfigResponse();

		int nRet = device.pushAsSequenceOperate(request, response, nSequenceID, 
				                                CManager.instance().getNetWorkParam().nWaitTime);
		// Unlike get and search, a failed push here is reported as AV_Illegal_Param.
		if (0 != nRet) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			// There is no zero check, so code 0 and any code outside 1 to 4 reach default and
			// return true. outParam.success becomes true only when mSuccess is set; for example,
			// mRetCode 0 with mSuccess false returns true and leaves success unchanged.
			switch (response.mRetCode) {
			case 1:
				CManager.instance().setLastError(-1);
				break;
			case 2:
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				break;
			case 3:
				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				break;
			case 4:
				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				break;
			default:
				if (response.mSuccess) {
					outParam.success = true;
				}
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public boolean search(CDevice device, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		boolean result = false;
		
		int nSequenceID = SequenceCounter.getSequnceNum();
		// The search request carries no content from inParam; results come back in the response's
		// mWLANConfig, handled like get.
		WLAN_SearchRequest request = new WLAN_SearchRequest(nSequenceID, device.getDevInfo().sessionId);
		WLAN_SearchResponse response = new WLAN_SearchResponse();
		
		int nRet = device.pushAsSequenceOperate(request, response, nSequenceID, 
				                                CManager.instance().getNetWorkParam().nWaitTime);
		if (0 != nRet) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			if (response.mRetCode != 0) {
				switch (response.mRetCode) {
				case 1:
					CManager.instance().setLastError(-1);
					break;
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					break;
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					break;
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					break;
				default:
					CManager.instance().setLastError(-2);
					break;
				}
			} else {
				outParam.success = true;
				outParam.content = response.mWLANConfig.toString();
				result = true;
			}	
		}
		return result;
	}
}
