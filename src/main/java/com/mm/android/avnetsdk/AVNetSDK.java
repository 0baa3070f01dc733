/*
 * Static front door of the SDK. AV_Login checks its input, builds a CDevice and logs it in, and
 * that CDevice is itself the handle that AV_Logout and the config and user-info calls take. On
 * failure a call records one of the error codes below through CManager.setLastError. Config calls
 * go to one shared module instance, and user-info calls go to another.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.config.CConfigFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.userinfo.CUserInfoFuncMdl;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;

/**
 * Entry points of the device SDK: log in to a device on its TCP port and configure it.
 */
public class AVNetSDK {
	/**
	 * These are the error codes stored by CManager.setLastError when a call fails, and
	 * AV_Illegal_Param marks bad input.
	 */
	public static final int AV_Illegal_Param = 1;
	public static final int AV_DEV_DISCONNECT = 2;
	public static final int AV_NET_WAIT_TIMEOUT = 3;
	public static final int AV_CAN_NOT_SET_NOW = 4;
	public static final int AV_NO_PERMISSION = 5;

	/**
	 * AV_Startup sets this and AV_SDKInit reads it, but AV_Login does not check it.
	 */
	private static boolean s_bStartup = false;
	private static CConfigFuncMdl s_configMdl = new CConfigFuncMdl();
	private static CUserInfoFuncMdl s_userInfoMdl = new CUserInfoFuncMdl();

	/**
	 * true once the SDK has been started.
	 */
	public static synchronized boolean AV_SDKInit() {
		return s_bStartup;
	}

	public static synchronized boolean AV_Startup(String strAppName) {
		s_bStartup = true;
		return true;
	}

	/**
	 * Connects to the device and logs in; null when it cannot be reached or refuses the user.
	 */
	public static AV_HANDLE AV_Login(AV_IN_Login inParam, AV_OUT_Login outParam) {
		if (inParam == null || inParam.strDevIP == null || inParam.strUsername == null
				|| inParam.strPassword == null) {
			CManager.instance().setLastError(AV_Illegal_Param);
			return null;
		}
		CDevice device = new CDevice(inParam.strDevIP, inParam.nDevPort, inParam.strUsername,
				inParam.strPassword, inParam.connStatusListener);
		// login has already set the last error: a timeout when connecting or waiting for the reply
		// fails, or no permission when the device refuses the user.
		if (!device.login()) {
			return null;
		}
		return device;
	}

	public static boolean AV_Logout(AV_HANDLE hLoginID) {
		// Any handle not made by AV_Login, null included, is rejected as illegal.
		if (!(hLoginID instanceof CDevice)) {
			CManager.instance().setLastError(AV_Illegal_Param);
			return false;
		}
		((CDevice) hLoginID).logout();
		return true;
	}

	public static boolean AV_TransimtForConfig(AV_HANDLE hLoginID, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		return s_configMdl.AV_Transmit(hLoginID, inParam, outParam);
	}

	public static boolean AV_QuerryUserInfo(AV_HANDLE hLoginID, AV_IN_QueryUserInfo inParam, AV_OUT_QueryUserInfo outParam) {
		return s_userInfoMdl.hasPermission(hLoginID, inParam, outParam);
	}
}
