/*
 * Maps numeric error codes to string resource ids for display. The constructor fills one table for
 * web service codes and another for platform codes. getServiceMsg and getPlatformMsg look up a
 * code and fall back to a default message when it is absent. instance() creates the helper on its
 * first call and reuses it after that.
 */
package com.mm.android.hsy.util;

import com.mm.android.gzyd.R;

import java.util.HashMap;

public class MsgHelper {

	private static MsgHelper mInstance;
	private HashMap<Integer, Integer> mServiceMap;
	private HashMap<Integer, Integer> mPlatformMap;

	private MsgHelper() {
		mServiceMap = new HashMap<Integer, Integer>();
		// -1 maps to the request-timeout text and 0 to the generic service error.
		mServiceMap.put(-1, R.string.common_msg_request_timeout);
		mServiceMap.put(0, R.string.service_error);
		mServiceMap.put(1005, R.string.service_error_AccountAlreadyExists);
		mServiceMap.put(1001, R.string.service_error_PhoneAlreadyRegisted);
		mServiceMap.put(1004, R.string.service_error_PhoneAuthCodeNotCorrect);
		mServiceMap.put(1006, R.string.service_error_PhoneNumberNotExsit);
		mServiceMap.put(1008, R.string.service_error_SendPhoneAuthCodeFailed);
		mServiceMap.put(1010, R.string.service_error_param_invalid);
		mServiceMap.put(1011, R.string.login_psw_error);
		mServiceMap.put(1002, R.string.common_msg_pwd_modify_pwd_error);
		mServiceMap.put(1009, R.string.service_error_login_failed);
		mServiceMap.put(1007, R.string.random_authData_timeout);
		mServiceMap.put(1013, R.string.service_error_DeviceNotExists);
		mServiceMap.put(1014, R.string.service_error_DeviceNotAdd);
		mServiceMap.put(1015, R.string.common_msg_user_not_exist);
		mServiceMap.put(1016, R.string.camera_add_device_exsit);
		mServiceMap.put(1017, R.string.service_error_DeviceAlreadyAddSelf);
		mServiceMap.put(1018, R.string.service_error_DeviceNotOnline);
		mServiceMap.put(1012, R.string.data_null);
		mServiceMap.put(2010, R.string.account_close);
		
		mPlatformMap = new HashMap<Integer, Integer>();
		mPlatformMap.put(-8, R.string.talk_failed);
		mPlatformMap.put(-9, R.string.talk_notSupport);
	}

	public static MsgHelper instance() {
		if (mInstance == null) {
			mInstance = new MsgHelper();
		}
		return mInstance;
	}

	/**
	 * For example, 1011 gives login_psw_error, while an unmapped code such as 9999 gives
	 * common_msg_unknow_error.
	 */
	public int getServiceMsg(int code) {
		if (!mServiceMap.containsKey(code)) {
			return R.string.common_msg_unknow_error;
		} else {
			return mServiceMap.get(code);
		}
	}

	/**
	 * Only -8 and -9 are mapped. Any other code, such as -1, falls back to the request-timeout
	 * string rather than the unknown-error one.
	 */
	public int getPlatformMsg(int code) {
		if (!mPlatformMap.containsKey(code)) {
			return R.string.common_msg_request_timeout;
		} else {
			return mPlatformMap.get(code);
		}
	}
}
