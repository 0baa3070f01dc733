/*
 * Wraps a SOAP web service for accounts, devices, messages, sharing, cloud storage and recordings,
 * turning each public method into one ksoap2 request and parsing the reply. Every call builds a
 * SoapObject in NAMESPACE, wraps it in a SOAP 1.1 envelope and posts it to the current URL with a
 * per-call timeout. It then reads the reply's "result" property, which is either a bare number or
 * a JSON text whose "error" code is 1 on success. Most methods catch failures and return a default
 * value (-1, null, an empty list or "error"). A code of 1003 triggers reLogin, which reuses the
 * credentials that login stored in UserInfoHelper, and several methods then retry with the
 * refreshed session. Device parsing also fills the UserInfoHelper device cache, which the message
 * parsers and getDeviceStrategy read back.
 */
package com.mm.android.hsy.webservice;

import android.text.TextUtils;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.avplatformsdk.params.CloudRecordFileInfo;
import com.dh.mm.android.avplatformsdk.params.RecordFileInfo;
import com.dh.mm.android.client.P2PHelper;
import com.mm.android.hsy.webservice.entity.AlarmMessage;
import com.mm.android.hsy.webservice.entity.AppInfo;
import com.mm.android.hsy.webservice.entity.CameraOrder;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.CloudChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.webservice.entity.DeviceListResult;
import com.mm.android.hsy.webservice.entity.DeviceVersionInfo;
import com.mm.android.hsy.webservice.entity.LoginInfo;
import com.mm.android.hsy.webservice.entity.LoginResult;
import com.mm.android.hsy.webservice.entity.OnlineMessage;
import com.mm.android.hsy.webservice.entity.PushBean;
import com.mm.android.hsy.webservice.entity.RandomAuthData;
import com.mm.android.hsy.webservice.entity.RegisterData;
import com.mm.android.hsy.webservice.entity.SharedUserInfo;
import com.mm.android.hsy.webservice.entity.SystemMessage;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;
import com.mm.android.hsy.util.MD5Helper;

/**
 * Every public method does blocking network I/O, so callers must run it off the Android main
 * thread, where the platform rejects network access. The class has no instance fields. The only
 * shared mutable values are the static URL and singleton, plus the UserInfoHelper and P2PHelper
 * fields written by login, reLogin and device parsing.
 */
public class WebServiceHelper {
	/**
	 * Namespace given to every SoapObject built here, so each request body element is this
	 * namespace plus the operation name.
	 */
	private static final String NAMESPACE = "http://soap.example";
	/**
	 * Fixed realm text mixed into the first hash of the auth-code handshake in getRegisterAuthCode
	 * and getAccountAuthCode. Changing it changes every H1 and so every proof sent to the server.
	 */
	private static final String RELAM = "www.realm.example";
	/**
	 * Not final, so setURL can repoint it. Each method reads it while building its
	 * HttpTransportSE, so a change affects only requests started afterwards.
	 */
	private static String URL = "http://civil.example:9000/civil/services/CivilService?wsdl";
	/**
	 * Name of the reply property holding the payload. Depending on the operation, that payload is
	 * a bare integer or a JSON text with an error field.
	 */
	private static final String RESULT = "result";
	/**
	 * Default transport timeout in milliseconds. addDevice and getDeviceOrList pass 20000,
	 * setSceneModes 30000 and the payment, message-code, video-auth and cancel calls 90000.
	 * getAppInfo and getLoginInfo pass a shorter 3000.
	 */
	private static final int TIME = 10000;

	/**
	 * Created lazily on the first getInstance call. Because the class keeps no instance fields,
	 * every instance behaves the same and the singleton only avoids repeated allocation.
	 */
	private static WebServiceHelper mInstance;

	public static WebServiceHelper getInstance() {
		if (mInstance == null) {
			mInstance = new WebServiceHelper();
		}
		return mInstance;
	}
	
	public static void setURL(String url){
		if (url != null) {
			URL = String.format("http://%s/civil/services/CivilService?wsdl", 
					url);
		}
	}

	/**
	 * Protected rather than private, so subclasses can be made. Other code is meant to go through
	 * getInstance.
	 */
	protected WebServiceHelper() {
	}

	/**
	 * 账号(用户名、手机号)是否存在
	 * 
	 * @param userName
	 *            用户名/手机号
	 * @return 状态值
	 */
	public int isAccountExists(String userName) {
		// Stays -1 when the call fails, when the reply body is missing, or when the result is not
		// an integer. In that last case Integer.valueOf throws and the catch-all leaves ret
		// untouched.
		int ret = -1;
		final String methodName = "isUsernameExists";
		// rpc
		String param1 = "username";

		// Request pattern repeated by every method: a SoapObject named after the server operation,
		// properties added in order, then set as the outgoing body of a SOAP 1.1 envelope.
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, userName);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// The second argument is ksoap2's timeout in milliseconds. A server slower than TIME makes
		// call() throw an IOException, which the catch below absorbs.
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			// A null SOAP action is passed, so the server identifies the operation only from the
			// body element's name and namespace.
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				// getPropertySafelyAsString gives an empty string instead of throwing when
				// "result" is absent. A missing field therefore becomes a NumberFormatException
				// here, and -1 is returned.
				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 根据手机号判断是否已经存在
	 * 
	 * @param userName
	 *            手机号
	 * @return 判断结果
	 */
	public int isPhoneNumberExists(String userName) {
		int ret = -1;
		// Same request shape as isAccountExists, but it calls a different server operation with a
		// parameter named phoneNumber. The server's integer is returned verbatim, or -1 on any
		// failure.
		final String methodName = "isPhoneNumberRegisted";
		// rpc
		String param1 = "phoneNumber";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, userName);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 判断密码的正确性
	 * 
	 * @param sessionId
	 *            会话id
	 * @param psw
	 *            原始密码
	 * @return 判断结果
	 */
	public int judgePassWord(String sessionId, String psw) {
		int ret = -1;
		final String methodName = "judgePassword";
		// rpc
		String param1 = "sessionId";
		String param2 = "password";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		// The password goes out exactly as given, without the replaceString escaping and MD5 step
		// that login and modifyPassword apply, so the caller decides what form to pass.
		rpc.addProperty(param2, psw);
 		
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 通过手机号获取注册验证码
	 * 
	 * @param phoneNum
	 *            注册的手机号
	 * @return 验证码状态值
	 */
	public int getRegisterAuthCode(String phoneNum) {
		int ret = -1;
		// Two round trips. First a one-time id and random value are fetched, then the derived
		// proof is sent together with the phone number. If the first call yields null, the second
		// is never made and -1 is returned.
		RandomAuthData randomData = getRandomAuthData();
		if (randomData != null) {
			String H1Raw = String.format("%s:%s", RELAM,
					randomData.rawData);
			// H1 is the lowercase MD5 of "realm:random". Locale.US keeps the lowercasing
			// independent of the device locale, so the same digest text is produced on every
			// phone.
			String H1 = MD5Helper.encode(H1Raw).toLowerCase(Locale.US);
			String H2Raw = String.format("%s:%s", H1, randomData.authID);
			// H2 is the lowercase MD5 of "H1:id", binding the proof to the server-issued id.
			// Example: with random r and id 7, H1 = md5(RELAM + ":r") and H2 = md5(H1 + ":7").
			String H2 = MD5Helper.encode(H2Raw).toLowerCase(Locale.US);
			// The proof is stored on the same RandomAuthData whose toString() becomes the jsonStr
			// parameter, so it must be set before that call below.
			randomData.encryptData = H2;

			final String methodName = "sendTelephoneValildCode";
			// rpc
			String param1 = "jsonStr";
			String param2 = "phoneNumber";

			SoapObject rpc = new SoapObject(NAMESPACE, methodName);
			// 设置参数
			rpc.addProperty(param1, randomData.toString());
			rpc.addProperty(param2, phoneNum);
			// new SoapSerializationEnvelope创建soap封套
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
			try {
				httpSE.call(null, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 通过手机号获取找回账号验证码
	 * 
	 * @param phoneNum
	 *            找回账号的手机号
	 * @return 验证码状态值
	 */
	public int getAccountAuthCode(String phoneNum) {
		int ret = -1;
		// Builds exactly the same proof and calls the same server operation as
		// getRegisterAuthCode. Any change to the handshake has to be made in both methods.
		RandomAuthData randomData = getRandomAuthData();
		if (randomData != null) {
			String H1Raw = String.format("%s:%s", RELAM,
					randomData.rawData);
			String H1 = MD5Helper.encode(H1Raw).toLowerCase(Locale.US);
			String H2Raw = String.format("%s:%s", H1, randomData.authID);
			String H2 = MD5Helper.encode(H2Raw).toLowerCase(Locale.US);
			randomData.encryptData = H2;

			final String methodName = "sendTelephoneValildCode";
			// rpc
			String param1 = "jsonStr";
			String param2 = "phoneNumber";

			SoapObject rpc = new SoapObject(NAMESPACE, methodName);
			// 设置参数
			rpc.addProperty(param1, randomData.toString());
			rpc.addProperty(param2, phoneNum);
			// new SoapSerializationEnvelope创建soap封套
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
			try {
				httpSE.call(null, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 注册填写完成请求注册到设备服务器
	 * 
	 * @param registerData
	 *            注册信息实体
	 * @return 注册编码状态值
	 */
	public int register(RegisterData registerData) {
		int ret = -1;
		final String methodName = "addUser";
		// rpc
		String param1 = "jsonStr";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);

		// Escaping and then hashing write back into the caller's RegisterData. Afterwards its
		// password field holds the MD5 text, so sending the same object again would hash the hash.
		// A null password fails in replaceString, and the exception reaches the caller because it
		// happens before the try block.
		registerData.password = replaceString(registerData.password);
		// Only the MD5 of the escaped password is sent. This is the same H1 that login computes,
		// so account creation and sign-in hash identical text.
		String H1 = MD5Helper.encode(registerData.password).toLowerCase(
				Locale.US);
		registerData.password = H1;
		// RegisterData.toString() is the serialized form sent as jsonStr, so it must be called
		// only after the password field holds the hash.
		rpc.addProperty(param1, registerData.toString());

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sends the push parameters produced by PushBean.toString() for the given session. There is no
	 * 1003 handling here, so an expired session just returns that code to the caller.
	 */
	public int registerPhone(String sessionId, PushBean pushPara) {
		int ret = -1;
		final String methodName = "addUserPhone";
		// rpc
		String param1 = "sessionId";
		String param2 = "jsonStr";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, pushPara.toString());
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 过滤掉特殊字符后用户登录
	 * 
	 * @param username
	 *            输入的用户名或者手机号
	 * @param password
	 *            输入的原始密码
	 * @param rid
	 *            手机id
	 * @return 登录结果实体
	 */
	public LoginResult login(String username, String password, String rid) {

		// Never returns null. If the random fetch or the request fails, the fields keep whatever
		// defaults LoginResult gives them, and callers detect that through errorCode.
		LoginResult loginResult = new LoginResult();
		// The escaped copy is used for hashing and kept in loginResult.passWord, while the raw
		// password is what UserInfoHelper stores. reLogin passes that raw value back into this
		// method, so it is escaped exactly once per attempt.
		String replacedPassword = replaceString(password);

		// 获取随机认证码实体
		RandomAuthData randomData = getRandomAuthData();
		if (randomData != null) {
			// md5密码加密
			String H1 = MD5Helper.encode(replacedPassword).toLowerCase(
					Locale.US);
			// H2 is the lowercase MD5 of "username:random:H1". Example: username u, random r and
			// password hash h give md5("u:r:h").
			String H2Raw = String.format("%s:%s:%s", username,
					randomData.rawData, H1);
			String H2 = MD5Helper.encode(H2Raw).toLowerCase(Locale.US);

			final String methodName = "login";
			// rpc
			String param1 = "jsonStr";

			SoapObject rpc = new SoapObject(NAMESPACE, methodName);

			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", randomData.authID);
				jsonObj.put("loginName", username);
				jsonObj.put("loginPass", H2);
				jsonObj.put("phoneId", rid);
				// appId is read from a static field of PushBean, so every login carries the same
				// value whatever bean the caller holds.
				jsonObj.put("appId", PushBean.appId);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			rpc.addProperty(param1, jsonObj.toString());

			// new SoapSerializationEnvelope创建soap封套
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
			try {
				String result = null;
				httpSE.call(null, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				if (response != null) {
					result = response.getPropertySafelyAsString(RESULT);

					// The reply is a JSON text. A non-JSON reply throws here, and loginResult is
					// returned unfilled.
					JSONObject umsg = new JSONObject(result);

					// When "error" is absent, optString yields "" and parseInt throws. This aborts
					// the rest of the parse and the UserInfoHelper update.
					loginResult.errorCode = Integer.parseInt(umsg
							.optString("error"));
					loginResult.session = umsg.optString("sessionId");
					loginResult.userId = umsg.optString("userId");
					loginResult.subscribe = umsg.optString("subscribed");
					loginResult.userNickName = umsg.optString("nickName");
					loginResult.userPhoneNum = umsg.optString("phoneNumber");
					String resultp2p = umsg.optString("p2pServer");
					// p2pServer arrives as a nested value that is read as text and parsed again.
					// optString turns a nested object into its JSON text, so both forms end up
					// parsed the same way.
					JSONObject umsgp2p = new JSONObject(resultp2p);
					loginResult.p2pIp = umsgp2p.optString("ip");
					loginResult.p2pPort = umsgp2p.optInt("port");
					// The civilSite value lands in the civilSize field and is later shared with
					// P2PHelper.
					loginResult.civilSize = umsgp2p.optString("civilSite");

					// The server's user name wins when it is non-empty, so logging in by phone
					// number still records the account name. Otherwise the typed name is kept.
					String backName = umsg.optString("userName");
					loginResult.userName = username;
					if (backName != null && !"".equals(backName)) {
						loginResult.userName = backName;
					}
					loginResult.passWord = replacedPassword;
					loginResult.sound = umsg.optString("sound");
					//保存用户信息
					UserInfoHelper.getInstance().mName = loginResult.userName;
					UserInfoHelper.getInstance().mPassword = password;
					UserInfoHelper.getInstance().mUserId = loginResult.userId;
					UserInfoHelper.getInstance().mSession = loginResult.session;
					UserInfoHelper.getInstance().mPhoneId = rid;
					UserInfoHelper.getInstance().mSubscribe = loginResult.subscribe;
					UserInfoHelper.getInstance().mNickName = loginResult.userNickName;
					UserInfoHelper.getInstance().mPhoneNumber = loginResult.userPhoneNum;
					
					// Shares the site value with the P2P layer through its singleton, so later P2P
					// calls see the value from the most recent parsed login.
					P2PHelper.instance().mCivilSite = loginResult.civilSize;
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return loginResult;
	}

	/**
	 * 修改手机号
	 * 
	 * @param userName
	 *            用户名
	 * @param sessionId
	 *            会话id
	 * @param newPhoneNum
	 *            修改的手机号
	 * @param authCode
	 *            获取手机验证码
	 * @param password
	 *            登录密码
	 * @return 修改结果
	 */
	public int modifyPhoneNum(String userName, String sessionId,
			String newPhoneNum, String authCode, String password) {
		int ret = -1;
		final String methodName = "modifyPhoneNum";
		// rpc
		String param1 = "jsonStr";
		String param2 = "sessionId";

		// Same escape-then-MD5 step as login, so the value sent matches the form the server stores
		// for the account password.
		String newPassword = replaceString(password);
		String H1 = MD5Helper.encode(newPassword).toLowerCase(Locale.US);

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", newPhoneNum);
			jsonObj.put("phoneValiNum", authCode);
			jsonObj.put("loginPass", H1);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// 设置参数
		rpc.addProperty(param1, jsonObj.toString());
		rpc.addProperty(param2, sessionId);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 修改用户的昵称
	 * 
	 * @param sessionId
	 *            用户的会话id
	 * @param newNickName
	 *            新的昵称
	 * @return 修改结果
	 */
	public int modifyNickName(String sessionId, String newNickName) {
		int ret = -1;
		// The nickname is sent as a plain SOAP parameter without replaceString escaping. There is
		// no 1003 handling, so the server code is returned as is.
		final String methodName = "updateUserNickName";
		// rpc
		String param1 = "nickName";
		String param2 = "sessionId";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, newNickName);
		rpc.addProperty(param2, sessionId);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 重置密码接口
	 * 
	 * @param userName
	 *            用户名
	 * @param phoneNum
	 *            手机号
	 * @param newPassword
	 *            重置的新密码
	 * @param authCode
	 *            获取验证码
	 * @return 操作结果
	 */
	public int resetPassword(String userName, String phoneNum,
			String newPassword, String authCode) {
		int ret = -1;
		final String methodName = "resetPassword";
		// rpc
		String param1 = "jsonStr";

		// Only the local parameter is reassigned, so, unlike register, nothing in the caller's
		// objects changes.
		newPassword = replaceString(newPassword);
		String H1 = MD5Helper.encode(newPassword).toLowerCase(Locale.US);

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", phoneNum);
			jsonObj.put("phoneValiNum", authCode);
			// The new password travels as its MD5 hash, together with the phone number and
			// verification code, and needs no session.
			jsonObj.put("newLoginPass", H1);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, jsonObj.toString());

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 修改密码接口
	 * 
	 * @param userName
	 *            用户名
	 * @param sessionId
	 *            用户会话id
	 * @param oldPassword
	 *            原始密码
	 * @param newPassword
	 *            修改的新密码
	 * @return 操作结果 ：1003:身份验证失败
	 */
	public int modifyPassword(String userName, String sessionId,
			String oldPassword, String newPassword) {
		int ret = -1;
		final String methodName = "modifyPassword";
		// rpc
		String param1 = "sessionId";
		String param2 = "oldLoginPass";
		String param3 = "newPassword";

		// Both passwords go through the same escape-and-hash step as login, so they are compared
		// in the stored form.
		oldPassword = replaceString(oldPassword);
		newPassword = replaceString(newPassword);
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		String H1 = MD5Helper.encode(oldPassword).toLowerCase(Locale.US);
		rpc.addProperty(param2, H1);

		String H2 = MD5Helper.encode(newPassword).toLowerCase(Locale.US);
		rpc.addProperty(param3, H2);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
					// On 1003, reLogin refreshes the session, but this method still returns 1003
					// and does not retry. A caller that retries must read the new session from
					// UserInfoHelper, since the sessionId argument is stale.
					if (ret == 1003) {
						reLogin();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 验证使用手机验证码
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param authCode
	 *            验证码
	 * @return 验证结果 ：1003:身份验证失败
	 */
	public int validateAuthCode(String phoneNumber, String authCode) {
		int ret = -1;
		// Checks a phone verification code without sending a session, yet a 1003 reply still
		// triggers reLogin before the code is returned.
		final String methodName = "IsAuthCodeVali";
		// rpc
		String param1 = "jsonStr";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", phoneNumber);
			jsonObj.put("phoneValiNum", authCode);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// 设置参数
		rpc.addProperty(param1, jsonObj.toString());

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
					if (ret == 1003) {
						reLogin();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 退出登录
	 * 
	 * @param sessionId
	 *            用户会话id
	 * @param rid
	 *            手机id
	 * @return 操作结果 ：1003:身份验证失败
	 */
	public int logout(String sessionId, String rid) {
		int ret = -1;
		// Sends the session and phone id together, so the server can end the session for that
		// phone. A 1003 reply triggers reLogin and is still returned to the caller.
		final String methodName = "logout";
		// rpc
		String param1 = "sessionId";
		String param2 = "phoneId";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, rid);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
					if (ret == 1003) {
						reLogin();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 获取设备列表
	 * 
	 * @param sessionId
	 *            用户会话id
	 * @return 设备信息集合
	 */
	public DeviceListResult getDeviceList(String sessionId) {
		// A null device asks getDeviceOrList for every device. As a side effect the parsed devices
		// also go into the UserInfoHelper cache.
		DeviceListResult ret = getDeviceOrList(sessionId, null);
		return ret;
	}

	/**
	 * 获取单独某个设备信息
	 * 
	 * @param sessionId
	 *            会话id
	 * @param deviceCode
	 *            设备编码
	 * @return 设备信息实体
	 */
	public DeviceInfo getDeviceInfo(String sessionId, String deviceCode) {
		DeviceInfo result = null;
		DeviceListResult ret = getDeviceOrList(sessionId, deviceCode);
		// Error code 1 means success. Any other code, including the initial -1 for a failed call,
		// yields null.
		if (ret.getErrorCode() == 1) {
			result = ret.mDeviceMap.get(deviceCode);
		}
		return result;
	}

	/**
	 * 向服务器添加设备
	 * 
	 * @param sessionId
	 *            用户会话id
	 * @param sn
	 *            设备序列号
	 * @return 设备注册结果 ：1：注册成功,1003:身份验证失败
	 */
	public int addDevice(String sessionId, String sn) {
		int result = -1;
		final String methodName = "addDevice";
		// rpc
		String param1 = "deviceSn";
		String param2 = "sessionId";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sn.trim());
		rpc.addProperty(param2, sessionId);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// 20000 ms, twice the default, for the add operation.
		HttpTransportSE httpSE = new HttpTransportSE(URL, 20000);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				result = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				// On success a second request fetches the new device, which getDeviceOrList caches
				// under its deviceCode. It is then put into the UserInfoHelper map under sn as
				// well, but only when both the device and the map exist.
				if (result == 1) {
					DeviceInfo device = getDeviceInfo(sessionId, sn);
					Map<String,DeviceInfo> map = UserInfoHelper.getInstance().getDeviceList();
					if (device != null && map != null) {
						map.put(sn, device);
					}
				}
				if (result == 1003) {
					reLogin();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除用户被授权添加的设备
	 * 
	 * @param sessionId
	 *            用户会话id
	 * @param jsonData
	 *            待删除设备的json数据
	 * @return 删除结果 ：1003:身份验证失败
	 */
	public int delAuthorizedDevices(String sessionId,  String jsonData) {
		int result = -1;
		final String methodName = "deleteAuthorityDevice";
		// rpc
		String param1 = "sessionId";
		String param2 = "jsonStr";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, jsonData);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				result = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
			// Tested outside the null check, but it only fires when a parsed result equals 1003,
			// because result otherwise keeps -1. The session is refreshed without a retry.
			if (result == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据会话id、设备deviceCode删除设备
	 * 
	 * @param sessionId
	 *            会话id
	 * @param deviceCode
	 *            设备deviceCode
	 * @return 操作结果
	 */
	public int delDevice(String sessionId, String deviceCode) {
		int result = -1;

		final String methodName = "deleteDevice";
		// rpc
		String param1 = "sessionId";
		String param2 = "deviceSn";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, deviceCode);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				result = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
			if (result == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 设定设备名称
	 * 
	 * @param sessionId
	 *            用户会话id
	 * @param deviceCode
	 *            设备编码
	 * @param name
	 *            设备名称
	 * @return 执行结果
	 */
	public int modifyDeviceName(String sessionId, String deviceCode, String name) {
		int result = -1;
		final String methodName = "modifyDeviceName";
		// rpc
		String param1 = "sessionId";
		String param2 = "jsonStr";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		// If building the JSON fails, jsonStr stays null and the request is still sent with that
		// null property.
		String jsonStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("deviceCode", deviceCode);
			jsonObject.put("deviceName", name);
			jsonStr = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		rpc.addProperty(param2, jsonStr);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				result = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
			if (result == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设定通道名称
	 * 
	 * @param sessionId
	 *            用户会话id
	 * @param channelInfo
	 *            通道信息
	 * @return 执行结果
	 */
	public int modifyChannelName(String sessionId, ChannelInfo channelInfo) {
		int result = -1;
		final String methodName = "modifyChannelName";
		// rpc
		String param1 = "sessionId";
		String param2 = "channelId";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		// The whole JSON from ChannelInfo.getJSONObject() is sent under the parameter named
		// channelId.
		rpc.addProperty(param2, channelInfo.getJSONObject().toString());
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				result = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
			if (result == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取设备是否存在接口
	 * @param sessionId
	 * @param deviceCode
	 * @return
	 */
	public int findDevice(String sessionId, String deviceCode){
		
		// Uppercased with the default locale. Null or empty codes are sent unchanged.
		if (!TextUtils.isEmpty(deviceCode)) {
			deviceCode = deviceCode.toUpperCase();
		}
		// Starts at -100 rather than -1, so callers can tell a failed or empty reply apart from a
		// -1 code returned by the server.
		int resultCode = -100;
		final String methodName = "retrieveDevice";
		// rpc
		String param1 = "sessionId";
		String param2 = "deviceCode";
		String param3 = "project";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, deviceCode);
		// A fixed project value is sent with every lookup.
		rpc.addProperty(param3, "HHY");
	
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
			 
				String result = response.getPropertySafelyAsString(RESULT);
				
				resultCode = Integer.valueOf(result);
				if (resultCode == 1003) {
					// After reLogin, this method calls itself with the refreshed session and
					// returns that call's code. The code is already uppercased, and uppercasing it
					// again changes nothing.
					reLogin();
					//调用相同的接口返回原来接口返回的值
					resultCode = findDevice(UserInfoHelper.getInstance().mSession,deviceCode);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}
	
	/**
	 * 获取系统消息
	 * 
	 * @param sessionId
	 *            用户会话id
	 * @param id
	 *            数据库ID
	 * @return 系统消息列表
	 */
	public List<SystemMessage> getSystemMsg(String sessionId, String id) {
		List<SystemMessage> msgList = null;
		final String methodName = "getSystemMsg";
		// rpc
		String param1 = "sessionId";
		String param2 = "id";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, id);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);

				JSONObject obj = new JSONObject(result);
				// Integer.valueOf of optString throws when "error" is missing. The catch absorbs
				// it and msgList stays null.
				int errorCode = Integer.valueOf(obj.optString("error"));
				if (errorCode == 1) {
					msgList = new ArrayList<SystemMessage>();
					// When "messages" is absent, the loop's length() call fails. The catch then
					// returns the empty list already created, not null.
					JSONArray arr = obj.optJSONArray("messages");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempObj = arr.getJSONObject(i);
						SystemMessage systemMessage = new SystemMessage();
						systemMessage.title = tempObj.optString("title");
						// The content key is read with a capital C, unlike the other lower camel
						// case keys in this reply.
						systemMessage.content = tempObj.optString("Content");
						systemMessage.publishtime = tempObj
								.optString("publishtimeString");
						// optInt returns 0 when the id is missing, so remoteId becomes "0" in that
						// case.
						systemMessage.remoteId = String.valueOf(tempObj
								.optInt("id"));
						msgList.add(systemMessage);
					}
				} else if (errorCode == 1003) {
					// Retries with the session refreshed by reLogin and returns the inner call's
					// list directly. That inner call does its own reversal, so the reversal below
					// is skipped for this frame.
					reLogin();
					return getSystemMsg(UserInfoHelper.getInstance().mSession,
							id);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msgList != null && !msgList.isEmpty()) {
			// Reversal happens only after a complete parse, so callers receive messages in the
			// opposite order to the server's array.
			Collections.reverse(msgList);
		}
		return msgList;
	}

	/**
	 * 获取在线消息,分页返回前count条在线消息
	 * @param sessionId
	 *            用户会话id
	 * @param id
	 *            数据库ID
	 * @param count
	 *            每页消息条数
	 * @return 在线消息列表
	 */
	public List<OnlineMessage> getOnlineMsgByRange(String sessionId, String id,
			int count) {
		List<OnlineMessage> msgList = null;
		final String methodName = "getOnlineMsgByRange";
		// rpc
		String param1 = "sessionId";
		String param2 = "id";
		String param3 = "count";
		String param4 = "channelSeq";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param2, id);
		// count travels as a string, while channelSeq is boxed as an Integer fixed at 0.
		rpc.addProperty(param3, String.valueOf(count));
		rpc.addProperty(param4, Integer.valueOf(0));
		rpc.addProperty(param1, sessionId);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);

				JSONObject obj = new JSONObject(result);
				int errorCode = Integer.valueOf(obj.optString("error"));
				if (errorCode == 1) {
					msgList = new ArrayList<OnlineMessage>();
					JSONArray arr = obj.optJSONArray("alarms");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempObj = arr.getJSONObject(i);
						OnlineMessage messageInfo = new OnlineMessage();
						messageInfo.id = tempObj.optString("id");
						messageInfo.deviceCode = tempObj
								.optString("deviceCode");
						messageInfo.channelNum = tempObj.optInt("channelSeq");
						messageInfo.channelName = tempObj.optString("channelName");
						// When the reply carries no channel name, the name is taken from the
						// DeviceInfo that getDeviceOrList cached. If the device is not cached, the
						// name stays as received.
						if (messageInfo.channelName == null || messageInfo.channelName.equals("")) {
							DeviceInfo device = UserInfoHelper.getInstance().getDevice(messageInfo.deviceCode);
							if (device != null) {
								// channelNum minus one indexes channelList, and the clamp maps a
								// missing channelSeq (optInt gives 0) to index 0. Example:
								// channelSeq 3 reads channelList[2], and channelSeq 0 or 1 both
								// read channelList[0].
								int m = messageInfo.channelNum - 1;
								if (m<0) {
									m = 0;
								}
								messageInfo.channelName = device.channelList[m].name;
							}
						}
						messageInfo.alarmType = tempObj.optString("alarmType");
						messageInfo.alarmDate = tempObj
								.optString("alarmDateString");
						msgList.add(messageInfo);
					}
				} else if (errorCode == 1003) {
					reLogin();
					return getOnlineMsgByRange(
							UserInfoHelper.getInstance().mSession, id, count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgList;
	}

	/**
	 * 获取单独一条在线消息接口
	 * 
	 * @param sessionId
	 *            会话id
	 * @param id
	 *            为之前获取到的在线消息id
	 * @return 在线消息
	 */
	public OnlineMessage getOnlineMsgById(String sessionId, String id) {
		OnlineMessage messageInfo = null;
		final String methodName = "getOnlineMsg";
		// rpc
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty("sessionId", sessionId);
		rpc.addProperty("id", id);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject obj = new JSONObject(result);
				int errorCode = Integer.valueOf(obj.optString("error"));
				if (errorCode == 1) {
					// getString throws when "alarm" is absent, and the catch turns that into a
					// null result. An empty value is also treated as no message.
					String arr = obj.getString("alarm");

					if (TextUtils.isEmpty(arr)) {
						messageInfo = null;
					} else {
						// getJSONObject throws when "alarm" is not a JSON object. A non-empty
						// value of another type therefore ends in the catch and returns null.
						JSONObject tempObj = obj.getJSONObject("alarm");
						if (tempObj != null) {
							messageInfo = new OnlineMessage();
							messageInfo.id = tempObj.optString("id");
							messageInfo.deviceCode = tempObj
									.optString("deviceCode");
							messageInfo.channelNum = tempObj
									.optInt("channelSeq");
							messageInfo.channelName = tempObj.
									optString("channelName");
							if (messageInfo.channelName == null || messageInfo.channelName.equals("")) {
								DeviceInfo device = UserInfoHelper.getInstance().getDevice(messageInfo.deviceCode);
								if (device != null) {
									int m = messageInfo.channelNum - 1;
									if (m<0) {
										m = 0;
									}
									messageInfo.channelName = device.channelList[m].name;
								}
							}
							messageInfo.alarmType = tempObj.optString("alarmType");
							messageInfo.alarmDate = tempObj
									.optString("alarmDateString");
						}
					}
				} else if (errorCode == 1003) {
					reLogin();
					// Unlike the list methods, the retry result is assigned to messageInfo and
					// returned through the normal path.
					messageInfo = getOnlineMsgById(
							UserInfoHelper.getInstance().mSession, id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messageInfo;
	}

	/**
	 * 获取单独一条告警消息接口
	 *@param sessionId
	 * 会话id
	 * @param id
	 *            为之前获取到的告警消息id
	 * @return 告警消息实体
	 */
	public AlarmMessage getAlarmMsgById(String sessionId, String id) {
		AlarmMessage messageInfo = null;
		final String methodName = "getAlarmMsgById";
		// rpc
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty("sessionId", sessionId);
		rpc.addProperty("id", id);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject obj = new JSONObject(result);
				int errorCode = Integer.valueOf(obj.optString("error"));
				if (errorCode == 1) {
					// The unread total is read once from the outer object and copied onto the
					// returned message, so callers get both from one call.
					int unReadAlarmCount = obj.optInt("unreadcount");
					String arr = obj.getString("alarm");
					if (TextUtils.isEmpty(arr)) {
						messageInfo = null;
					} else {
						JSONObject tempObj = obj.getJSONObject("alarm");
						if (tempObj != null) {
							messageInfo = new AlarmMessage();
							messageInfo.id = tempObj.optString("id");
							messageInfo.deviceCode = tempObj
									.optString("deviceCode");
							messageInfo.channelNum = tempObj
									.optInt("channelSeq");
							messageInfo.channelName = tempObj
									.optString("channelName");

							if (messageInfo.channelName == null || messageInfo.channelName.equals("")) {
								DeviceInfo device = UserInfoHelper.getInstance().getDevice(messageInfo.deviceCode);
								if (device != null) {
									int m = messageInfo.channelNum - 1;
									if (m<0) {
										m = 0;
									}
									messageInfo.channelName = device.channelList[m].name;
								}
								
							}
							messageInfo.alarmType = tempObj.optString("alarmType");
							messageInfo.alarmDate = tempObj
									.optString("alarmDateString");
							String picUrl = tempObj.optString("picUrl");
							messageInfo.picUrl = picUrl;
							// picUrl may be a plain URL or the text of a JSON array. Any "["
							// switches to array parsing, which keeps element 0. Example:
							// ["u1","u2"] yields u1, while a plain u1 is kept as is.
							if (picUrl.contains("[")) {
								JSONArray array = new JSONArray(picUrl);
								messageInfo.picUrl = array.getString(0);
							}
							// alarmReadFlag becomes 0 when the key is absent, because of optInt.
							messageInfo.isRead = tempObj.optInt("alarmReadFlag");
							messageInfo.unRead = unReadAlarmCount;
						}
					}
				} else if (errorCode == 1003) {
					reLogin();
					messageInfo = getAlarmMsgById(
							UserInfoHelper.getInstance().mSession, id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageInfo;
	}

	/**
	 * 获取告警消息
	 * @param sessionId
	 * 会话id
	 * @param id
	 *            数据库ID
	 * @return
	 * 告警消息列表
	 */
	public List<AlarmMessage> getAlarmMsg(String sessionId, String id) {
		List<AlarmMessage> msgList = null;
		final String methodName = "getAlarmMsg";
		// rpc
		String param1 = "sessionId";
		String param2 = "id";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, id);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);

				JSONObject obj = new JSONObject(result);
				int errorCode = Integer.valueOf(obj.optString("error"));
				if (errorCode == 1) {
					msgList = new ArrayList<AlarmMessage>();
					// As in getSystemMsg, an absent alarms array ends in the catch, and an empty
					// list comes back, reversed only when it has entries.
					JSONArray arr = obj.optJSONArray("alarms");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempObj = arr.getJSONObject(i);
						AlarmMessage messageInfo = new AlarmMessage();
						messageInfo.id = tempObj.optString("id");
						messageInfo.deviceCode = tempObj
								.optString("deviceCode");
						messageInfo.channelNum = tempObj.optInt("channelSeq");
						messageInfo.channelName = tempObj.optString("channelName");
						if (messageInfo.channelName == null || messageInfo.channelName.equals("")) {
							DeviceInfo device = UserInfoHelper.getInstance().getDevice(messageInfo.deviceCode);
							if (device != null) {
								int m = messageInfo.channelNum - 1;
								if (m<0) {
									m = 0;
								}
								messageInfo.channelName = device.channelList[m].name;
							}
							
						}
						messageInfo.alarmType = tempObj.optString("alarmType");
						messageInfo.alarmDate = tempObj
								.optString("alarmDateString");
						String picUrl = tempObj.optString("picUrl");
						messageInfo.picUrl = picUrl;
						if (picUrl.contains("[")) {
							JSONArray array = new JSONArray(picUrl);
							messageInfo.picUrl = array.getString(0);
						}
						messageInfo.isRead = tempObj.optInt("alarmReadFlag");

						msgList.add(messageInfo);
					}
				} else if (errorCode == 1003) {
					reLogin();
					// Retries with the refreshed session and returns the inner call's list, which
					// that call has already reversed.
					return getAlarmMsg(UserInfoHelper.getInstance().mSession,
							id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msgList != null && !msgList.isEmpty()) {
			Collections.reverse(msgList);
		}
		return msgList;
	}

	/**
	 * 获取告警消息,分页返回前count条告警消息
	 * @param sessionId
	 *            用户会话id
	 * @param id
	 *            数据库ID
	 * @param count
	 *            每页消息条数
	 * @return 告警消息列表
	 */
	public List<AlarmMessage> getAlarmMsgByRange(String sessionId, String id,
			int count) {
		List<AlarmMessage> msgList = null;
		final String methodName = "getAlarmMsgByRange";
		// rpc
		String param1 = "sessionId";
		String param2 = "id";
		String param3 = "count";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, id);
		rpc.addProperty(param3, String.valueOf(count));

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);

				JSONObject obj = new JSONObject(result);
				int errorCode = Integer.valueOf(obj.optString("error"));
				if (errorCode == 1) {
					// The unread total appears once in the reply and is copied onto every message
					// in this page, so any element can report it.
					int unReadAlarmCount = obj.optInt("unreadcount");
					msgList = new ArrayList<AlarmMessage>();
					JSONArray arr = obj.optJSONArray("alarms");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempObj = arr.getJSONObject(i);
						AlarmMessage messageInfo = new AlarmMessage();
						messageInfo.id = tempObj.optString("id");
						messageInfo.deviceCode = tempObj
								.optString("deviceCode");
						messageInfo.channelNum = tempObj.optInt("channelSeq");
						messageInfo.channelName = tempObj.optString("channelName");
						if (messageInfo.channelName == null || messageInfo.channelName.equals("")) {
							DeviceInfo device = UserInfoHelper.getInstance().getDevice(messageInfo.deviceCode);
							if (device != null) {
								int m = messageInfo.channelNum - 1;
								if (m<0) {
									m = 0;
								}
								messageInfo.channelName = device.channelList[m].name;
							}
							
						}

						messageInfo.alarmType = tempObj.optString("alarmType");
						messageInfo.alarmDate = tempObj
								.optString("alarmDateString");
						String picUrl = tempObj.optString("picUrl");
						messageInfo.picUrl = picUrl;
						
						if (picUrl.contains("[")) {
							JSONArray array = new JSONArray(picUrl);
							messageInfo.picUrl = array.getString(0);
						}
						messageInfo.isRead = tempObj.optInt("alarmReadFlag");
						messageInfo.unRead = unReadAlarmCount;

						msgList.add(messageInfo);
					}
				} else if (errorCode == 1003) {
					reLogin();
					return getAlarmMsgByRange(
							UserInfoHelper.getInstance().mSession, id, count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgList;
	}

	/**
	 * 标记告警消息的已读状态
	 * @param sessionId
	 *            用户会话id
	 * @param messageId
	 *            消息id
	 * @param isUnreadFlag
	 *            已读状态
	 * @return 操作结果
	 */
	public int markAlarmMsg(String sessionId, String messageId,
			int isUnreadFlag) {
		int ret = -1;
		final String methodName = "markAlarmMsg";
		// rpc
		String param1 = "sessionId";
		String param2 = "id";
		String param3 = "readFlag";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, messageId);
		// readFlag is boxed as an Integer, so ksoap2 sends it as a number rather than a string.
		// isUnreadFlag is passed through unchanged.
		rpc.addProperty(param3, Integer.valueOf(isUnreadFlag));

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			}
			// A 1003 reply refreshes the session but is still returned, leaving any retry to the
			// caller.
			if (ret == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 删除告警消息接口
	 * @param sessionId
	 *            用户会话id
	 * @param messageId
	 *            消息id
	 * @return 操作结果
	 */
	public int deleteAlarmMsg(String sessionId, String messageId) {
		int ret = -1;
		final String methodName = "deleteAlarmMsg";
		// rpc
		String param1 = "sessionId";
		String param2 = "id";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, messageId);

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			}
			if (ret == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 删除在线消息接口
	 * @param sessionId
	 *            用户会话id
	 * @param messageId
	 *            消息id
	 * @return 操作结果
	 */
	public int deleteOnlineMsg(String sessionId, String messageId) {
		int ret = -1;
		// The server operation name differs from this method's name, so only the string here ties
		// the two together.
		final String methodName = "deleteOnlineAlarmMsg";
		// rpc
		String param1 = "sessionId";
		String param2 = "id";
	
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, messageId);
	
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
	
				if (response != null) {
					ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				}
			}
			if (ret == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return ret;
	}

	/**
	 * 开启接受推送通知
	 * @param sessionId
	 *            用户会话id
	 * @param pushPara
	 *            推送的参数
	 * @return 
	 * 操作结果
	 */
	public int openPush(String sessionId, PushBean pushPara) {
		int ret = -1;
		final String methodName = "subscribeAlarm";
		// rpc
		String param1 = "sessionId";
		String param2 = "jsonStr";
		

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		//设置为开启
		
		pushPara.subscribed = "1";
		// 设置参数
		rpc.addProperty(param1, sessionId);
		// The subscribed flag was set to "1" on the caller's bean before serializing, so the bean
		// keeps that flag even if the call fails. openPush() is the serializer used both for
		// subscribing and unsubscribing.
		rpc.addProperty(param2, pushPara.openPush());

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				String result = response.getPropertySafelyAsString(RESULT);
				ret = Integer.valueOf(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 关闭接受推送通知
	 * @param sessionId
	 *            用户会话id
	 * @param pushPara
	 *            推送的参数
	 * @return 
	 * 操作结果
	 */
	public int closePush(String sessionId, PushBean pushPara) {
		int ret = -1;
		final String methodName = "subscribeAlarm";
		// rpc
		String param1 = "sessionId";
		String param2 = "jsonStr";
	
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		//设置为关闭
		
		pushPara.subscribed = "0";
		// 设置参数
		rpc.addProperty(param1, sessionId);
		// Same server operation and serializer as openPush. Only the subscribed flag, set to "0"
		// on the caller's bean, differs.
		rpc.addProperty(param2, pushPara.openPush());
	
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				String result = response.getPropertySafelyAsString(RESULT);
				ret = Integer.valueOf(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return ret;
	}

	/**
	 * 保存意见反馈
	 * @param sessionId
	 *            用户会话id
	 * @param content
	 *            内容
	 * @return 
	 * 操作结果, 1003:身份验证失败
	 */
	public int feedBack(String sessionId, String content) {
		// Content is escaped before it goes into the JSON text. It must not be null, because
		// replaceString calls replaceAll on it directly.
		content = replaceString(content);
		int ret = -1;
		final String methodName = "saveFeedBack";
		// rpc
		String param1 = "sessionId";
		String param2 = "jsonStr";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);

		JSONObject jsonObj = new JSONObject();
		try {
			// The subject is always sent as an empty string, and only the content varies.
			jsonObj.put("feedbackSubject", "");
			jsonObj.put("feedbackContent", content);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, jsonObj.toString());
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
			}
			if (ret == 1003) {
				reLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Needs no session. Devices are parsed as in getDeviceOrList but are not added to the
	 * UserInfoHelper cache, so cache lookups such as the message channel-name fallback do not see
	 * them.
	 */
	public DeviceListResult getDemoDeviceList() {
		DeviceListResult ret = new DeviceListResult();
		ret.setErrorCode(-1);
		final String methodName = "getDemoDeviceList";
		// rpc

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject jobj = new JSONObject(result);
				// The server code is stored even when it is not 1, so callers can tell server
				// errors from the initial -1 of a failed call.
				int errorCode = Integer.valueOf(jobj.optString("error"));
				ret.setErrorCode(errorCode);
				if (errorCode == 1) {
					JSONArray deviceList = jobj.getJSONArray("devices");
					int count = deviceList.length();
					for (int i = 0; i < count; i++) {
						DeviceInfo device = new DeviceInfo();
						JSONObject deviceObj = deviceList.getJSONObject(i);
						parseDeviceInfo(deviceObj, device);
						ret.mDeviceMap.put(device.deviceCode, device);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 从传入的序列号中过滤出已经注册过的设备
	 * @param deviceCodeList
	 * 设备列表
	 * @return
	 * 过滤出来的设备列表
	 */
	public List<String> getVaildateDevices(List<String> deviceCodeList) {
		List<String> retDevice = null;
		final String methodName = "filtrateDevices";
		// rpc
		String param1 = "sessionId";
		// The session comes from UserInfoHelper rather than a parameter, so the 1003 retry below
		// can call again with the same argument.
		String param2 = "deviceCodeList";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, UserInfoHelper.getInstance().mSession);

		JSONObject jobj = new JSONObject();
		// JSONArray(Collection) turns the codes into a JSON array, giving a body like
		// {"deviceCodeList":["A","B"]}.
		JSONArray array  = new JSONArray(deviceCodeList);
		try {
			jobj.put("deviceCodeList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		rpc.addProperty(param2, jobj.toString());
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject jobj1 = new JSONObject(result);
				
				int errorCode = Integer.valueOf(jobj1.optString("error"));
				if (errorCode == 1) {
					JSONArray deviceList = jobj1.getJSONArray("deviceCodeList");
					int count = deviceList.length();
					retDevice = new ArrayList<String>(count);
					for (int i = 0; i < count; i++) {
						String deviceCode = deviceList.getString(i);
						retDevice.add(deviceCode);
					}
				} else if (errorCode == 1003) {
					reLogin();
					return getVaildateDevices(deviceCodeList);
				}
			}
		} catch (Exception e) {
			// Any failure returns the caller's input list itself, so on error every device passed
			// in is treated as valid.
			retDevice = deviceCodeList;
			e.printStackTrace();
		}
		return retDevice;
	}
 
	/**
	 * 查询设备升级版本接口,返回各个设备的最新版本号和升级包地址
	 * @param deviceCodeList
	 * 设备编码列表
	 * @return 
	 * 设备版本信息
	 */
	public List<DeviceVersionInfo> getDeviceUpgradeVersions (List<String> deviceCodeList) {
		List<DeviceVersionInfo> retDevice = null;
		// Same server operation and request as getDeviceUpgradeVersion, but this variant keeps
		// code, version and URL for each entry.
		final String methodName = "getDeviceUpgradeVersion";
		// rpc
		String param1 = "sessionId";
		String param2 = "deviceCodeList";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, UserInfoHelper.getInstance().mSession);

		JSONObject jobj = new JSONObject();
		JSONArray array  = new JSONArray(deviceCodeList);
		try {
			jobj.put("deviceCodeList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		rpc.addProperty(param2, jobj.toString());
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject jobj1 = new JSONObject(result);
				
				int errorCode = Integer.valueOf(jobj1.optString("error"));
				if (errorCode == 1) {
					JSONArray deviceList = jobj1.optJSONArray("versions");
					// A missing versions array leaves the result null even though error was 1.
					if (deviceList != null) {
						retDevice = new ArrayList<DeviceVersionInfo>();
						int count = deviceList.length();
						for (int i = 0; i < count; i++) {
							JSONObject deviceJson = deviceList.getJSONObject(i);
							DeviceVersionInfo device = new DeviceVersionInfo();
							device.deviceCode = deviceJson.optString("deviceCode");
							device.deviceVersion = deviceJson.optString("version");
							device.downloadUrl = deviceJson.optString("downLoadUrl");
							retDevice.add(device);
						}
					}
				} else if (errorCode == 1003) {
					reLogin();
					return getDeviceUpgradeVersions(deviceCodeList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retDevice;
	}
	
	/**
	 * 查询设备升级版本接口,返回各个设备的升级包地址
	 * @param deviceCodeList
	 * 设备编码列表
	 * @return 
	 * 升级包地址列表
	 */
	public List<String> getDeviceUpgradeVersion (List<String> deviceCodeList) {
		List<String> retDevice = null;
		final String methodName = "getDeviceUpgradeVersion";
		// rpc
		String param1 = "sessionId";
		String param2 = "deviceCodeList";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, UserInfoHelper.getInstance().mSession);

		JSONObject jobj = new JSONObject();
		JSONArray array  = new JSONArray(deviceCodeList);
		try {
			jobj.put("deviceCodeList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		rpc.addProperty(param2, jobj.toString());
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject jobj1 = new JSONObject(result);
				
				int errorCode = Integer.valueOf(jobj1.optString("error"));
				if (errorCode == 1) {
					JSONArray deviceList = jobj1.optJSONArray("versions");
					if (deviceList != null) {
						retDevice = new ArrayList<String>();
						int count = deviceList.length();
						for (int i = 0; i < count; i++) {
							JSONObject deviceJson = deviceList.getJSONObject(i);
							// Only the download URL is kept, in reply order, so the positions
							// follow the server's array rather than deviceCodeList.
							String url = deviceJson.optString("downLoadUrl");
							retDevice.add(url);
						}
					}
				} else if (errorCode == 1003) {
					reLogin();
					return getDeviceUpgradeVersion(deviceCodeList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retDevice;
	}

	/**
	 * 调用服务器，获取最新客户端版本信息
	 * @return
	 * 最新客户端版本信息
	 */
	public AppInfo getAppInfo() {
		AppInfo appInfo = null;
		final String methodName = "getPhoneNewVersion";
		// rpc
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// A 3000 ms timeout, shorter than the default, so a slow version check gives up quickly
		// and returns null.
		HttpTransportSE httpSE = new HttpTransportSE(URL, 3000);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);

				JSONObject jobj = new JSONObject(result);
				// Only the "android" section of the reply is read.
				jobj = jobj.optJSONObject("android");
				appInfo = new AppInfo();
				appInfo.baseVersion = jobj.optString("baseVersion");
				appInfo.lastVersion = jobj.optString("lastVersion");
				appInfo.updateInfo = jobj.optString("updateInfo");
				appInfo.apkUrl = jobj.optString("apkUrl");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return appInfo;
	}

	/**
	 * 获取用户登录状态
	 * @param sessionId
	 *            用户的session
	 * @return
	 * 用户登入信息
	 */
	public LoginInfo getLoginInfo(String sessionId) {
		LoginInfo loginInfo = null;
		final String methodName = "getLoginInfo";
		// rpc
		String param1 = "sessionId";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, 3000);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject jobj = new JSONObject(result);
				int errorCode = Integer.valueOf(jobj.optString("error"));
				if (errorCode == 1) {
					// getJSONObject throws if loginInfo is missing, and null comes back through
					// the catch.
					JSONObject obj = jobj.getJSONObject("loginInfo");
					loginInfo = new LoginInfo();
					loginInfo.userId = obj.optString("userId");
					loginInfo.IP = obj.optString("ip");
					loginInfo.clientType = obj.optString("clientType");
					loginInfo.loginDate = obj.optString("loginDateString");
				} else if (errorCode == 1003) {
					reLogin();
					loginInfo = getLoginInfo(UserInfoHelper.getInstance().mSession);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginInfo;
	}

	/**
	 * 设置用户登录信息
	 * @param sessionId
	 *            用户的会话id
	 * @param loginInfo
	 *            客户端名称
	 * @return
	 * 设置结果
	 */
	public int setLoginInfo(String sessionId,  String loginInfo) {
		
	
		int ret = -1;
		final String methodName = "setLoginInfo";
		// rpc
		String param1 = "sessionId";
		// The loginInfo argument goes out under the parameter name clientName.
		String param2 = "clientName";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, loginInfo);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 设置情景模式
	 * @param sessionId
	 * @param deviceCode
	 * @param channelSeq
	 * @param rule
	 * @return
	 */
	public int setSceneModes(String sessionId, String deviceCode, String channelSeq, String rule) {
		
	
		int ret = -1;
		final String methodName = "setSceneModes";
		// rpc
		String param1 = "sessionId";
		String param2 = "deviceCode";
		String param3 = "channelSeq";
		// The parameter name is capitalised "Rule". SOAP matches element names exactly, so the
		// case must stay.
		String param4 = "Rule";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, deviceCode);
		rpc.addProperty(param3, channelSeq);
		rpc.addProperty(param4, rule);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// A 30000 ms timeout; on 1003 only the session is refreshed and the code is returned.
		HttpTransportSE httpSE = new HttpTransportSE(URL, 30000);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				if (ret == 1003) {
					reLogin();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 获取设备分享信息
	 * @param sessionId 会话ID
	 * @param json 查询条件的json数据
	 * @return 分享用户列表
	 */
	public List<SharedUserInfo> getShareInfos(String sessionId,String json) {
		
		// Starts as an empty list and is returned on every failure, so callers never get null. A
		// mid-parse error returns the users parsed so far.
		List<SharedUserInfo> userPhoneNumber = new ArrayList<SharedUserInfo>();
		String methodName = "getShareInfos";
		// rpc
		String param1 = "sessionId";
		String param2 = "json";
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, json);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject obj = new JSONObject(result);
				int errorCode = Integer.valueOf(obj.optString("error"));
				if (errorCode == 1) {
					JSONArray arr = obj.getJSONArray("shareInfos");
					for(int i=0;i<arr.length();i++){
						SharedUserInfo userInfo = new SharedUserInfo();
						JSONObject user = arr.getJSONObject(i);
						JSONObject userJSON = user.getJSONObject("user");
						userInfo.id = userJSON.getString("id");
						// isNull is true for both a missing key and a JSON null, so either case
						// gives an empty phone number.
						if(userJSON.isNull("phoneNumber") == false){
							userInfo.phoneNumber =  userJSON.getString("phoneNumber");
						}else{
							userInfo.phoneNumber = "";
						}
						userInfo.loginName = userJSON.getString("loginName");
						// Display label in the form "phone (loginName)". Example: phone 123 and
						// login abc give "123 (abc)", and an empty phone gives " (abc)".
						userInfo.userPhoneNumber = userInfo.phoneNumber+" ("+userInfo.loginName+")";
						userInfo.isFromWeb = true;
						userInfo.isChecked = true;
						// isSendMessage is set only when the key exists, otherwise it keeps its
						// default. A value of 1 means true, and any other number means false.
						if (userJSON.has("sendMessage")) {
							userInfo.isSendMessage = userJSON.getInt("sendMessage") == 1;
						}
						userPhoneNumber.add(userInfo);
					}
					
				} else if (errorCode == 1003) {
					reLogin();
					return getShareInfos(UserInfoHelper.getInstance().mSession, json);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		return userPhoneNumber;
	}

	/**
	 * 设置当前通道的分享信息
	 * @param sessionId 会话id
	 * @param shareInfos 具体的分享信息
	 * @param deviceCode 设备编码
	 * @param channelSeq 通道号
	 * @return
	 */
	public int setShareInfos(String sessionId, String shareInfos, String deviceCode, String channelSeq) {
		int ret = -1;
		final String methodName = "setShareInfos";
		// rpc
		String param1 = "sessionId";
		String param2 = "shareInfos";
		String param3 = "deviceCode";
		String param4 = "channelSeq";
		
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, shareInfos);
		rpc.addProperty(param3, deviceCode);
		rpc.addProperty(param4, channelSeq);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
				if (ret == 1003) {
					reLogin();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 判断输入的是用户名还是手机号
	 * @param sessionId 会话id
	 * @param userName 用户输入的用户名或者手机号
	 * @return 服务器返回的json字符串
	 */
	public String judgePhoneOrUserNameLegal(String sessionId, String userName) {
		// Returns the raw JSON reply text for the caller to parse. An empty string comes back when
		// no reply arrives.
		String retError = "";
		final String methodName = "judgePhoneOrUserNameLegal";
		// rpc
		String param1 = "sessionId";
		String param2 = "phoneOrUserName";
		
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		rpc.addProperty(param2, userName);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {
				// Assigned before parsing, so a reply whose error field is missing or non-numeric
				// is still returned to the caller as text.
				retError = response.getPropertySafelyAsString(RESULT);
				JSONObject obj = new JSONObject(retError);
				int errorCode = Integer.valueOf(obj.getString("error"));
				if (errorCode == 1003) {
					reLogin();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		return retError;
	}
	
	/**
	 * 获取随机认证码
	 * 
	 * @return 随机认证码实体
	 */
	private RandomAuthData getRandomAuthData() {
		// Returns null only when no reply body arrives. Once randomData is created, a parse
		// failure returns it with its fields unset, and callers still hash those fields.
		RandomAuthData randomData = null;
		final String methodName = "getRandomAuth";
		// rpc
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				randomData = new RandomAuthData();
				String result = response.getPropertySafelyAsString(RESULT);
				

				JSONObject json = new JSONObject(result);
				// id and random are the two values the callers combine: login hashes random with
				// the password hash, and the auth-code methods hash random with RELAM and then id.
				randomData.authID = json.optString("id");
				randomData.rawData = json.optString("random");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return randomData;
	}

	/**
	 * Shared by getDeviceList (null deviceId, all devices) and getDeviceInfo (one device). The
	 * error code starts at -1 and is replaced by the server's code once a reply parses.
	 */
	private DeviceListResult getDeviceOrList(String sessionId, String deviceId) {
		DeviceListResult ret = new DeviceListResult();
		ret.setErrorCode(-1);
		final String methodName = "getDeviceList";
		// rpc
		String param1 = "sessionId";
		String param2 = "deviceSn";

		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置参数
		rpc.addProperty(param1, sessionId);
		// deviceSn is left out entirely for a full-list request instead of being sent as null.
		if (deviceId != null) {
			rpc.addProperty(param2, deviceId);
		}

		// new SoapSerializationEnvelope创建soap封套
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// A 20000 ms timeout, longer than the default for other requests.
		HttpTransportSE httpSE = new HttpTransportSE(URL, 20000);
		try {
			httpSE.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (response != null) {

				String result = response.getPropertySafelyAsString(RESULT);
				JSONObject jobj = new JSONObject(result);
				// Uses optInt here instead of Integer.valueOf(optString), so a missing error field
				// gives 0 instead of an exception.
				int errorCode = jobj.optInt("error");
				ret.setErrorCode(errorCode);
				if (errorCode == 1) {
					String devices = jobj.optString("devices");
					// An empty devices value skips parsing, and the result then carries code 1 and
					// an empty map.
					if (!devices.equalsIgnoreCase("")) {
						JSONArray deviceList = jobj.getJSONArray("devices");
						int count = deviceList.length();
						for (int i = 0; i < count; i++) {
							DeviceInfo device = new DeviceInfo();
							JSONObject deviceObj = deviceList.getJSONObject(i);
							parseDeviceInfo(deviceObj, device);
							// Each device goes into both the returned map and the UserInfoHelper
							// cache, keyed by deviceCode. When a code repeats, the last entry
							// replaces the earlier one in both.
							ret.mDeviceMap.put(device.deviceCode, device);
							UserInfoHelper.getInstance().addDevice(device.deviceCode, device);
						}
					}
				} else if (errorCode == 1003) {
					reLogin();
					// The retry's result replaces ret entirely, including its error code and map.
					ret =  getDeviceOrList(UserInfoHelper.getInstance().mSession, deviceId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Fills device in place from one element of the devices array, and does nothing if either
	 * argument is null. Channels become CloudChannelInfo objects, and capability flags come from
	 * substring checks on the ability text.
	 */
	private void parseDeviceInfo(JSONObject deviceObj, DeviceInfo device) {
		if (deviceObj == null || device == null) {
			return;
		}
		device.deviceCode = deviceObj.optString("deviceCode");
		device.serialNum = deviceObj.optString("deviceSn");
		device.isOnline = deviceObj.optInt("isOnline");
		device.name = deviceObj.optString("deviceName");
		device.DMSId = deviceObj.optString("DMSId");
		device.DMSIp = deviceObj.optString("DMSIp");
		device.DMSPort = deviceObj.optInt("DMSClientPort");
		device.DeviceIp = deviceObj.optString("deviceIp");
		device.DevicePort = deviceObj.optInt("devicePort");
		device.addOrNot = deviceObj.optBoolean("addOrNot");
		
		device.progress = deviceObj.optInt("progress");
		device.isDefinded = deviceObj.optBoolean("defindOrNot");
		device.isUpdate = deviceObj.optBoolean("updateOrNot");
		device.isShareToOther = deviceObj.optBoolean("shareToOther");
		device.isShareToMe = deviceObj.optBoolean("shareToMe");
		device.isAuthorizeToOther = deviceObj.optBoolean("authorizeToOther");
		device.isAuthorizeToMe = deviceObj.optBoolean("authorizeToMe");
		device.shareFunction = deviceObj.optString("shareFunction");
		device.shareSourceName =  deviceObj.optString("shareSourceName");
		//判断当前设备是否是加密设备，根据是否具有加密标志位来判断
		String ability = deviceObj.optString("ability");
		// A substring test on the ability text. optString gives "" when the key is absent, so a
		// missing ability leaves isEncrypt false.
		if (ability.contains("HSEncrypt")) {
			device.isEncrypt = true;
		} else {
			device.isEncrypt = false;
		}
		
		// An online state of 3 forces the update flag on, whatever updateOrNot said.
		if (device.isOnline == 3) {
			device.isUpdate = true;
		}
		device.isOldVersion = deviceObj.optBoolean("originalOrNot");		
		String type =deviceObj.optString("deviceType");
		if (type != null) {
			// A deviceType of "MANY", in any case, gives type 1. Anything else, including an empty
			// value, gives 0, and type 0 then marks each channel as IPC below.
			if (type.equalsIgnoreCase("MANY")) {
				device.type = 1;			
			} else {
				device.type = 0;
			}
		}
		device.model = deviceObj.optString("deviceModel");		
		device.version = deviceObj.optString("version");
		
		try {
			JSONArray channelArray = deviceObj.optJSONArray("channelBeans");
			{
				int len = channelArray.length();
				// channelList is sized from the channelBeans array. The message parsers index it
				// with channelSeq minus one, so they rely on this length.
				device.channelList = new ChannelInfo[len];
				for (int i = 0; i < len; i++) {
					JSONObject channelInfo = channelArray.getJSONObject(i);
					CloudChannelInfo channel = new CloudChannelInfo();
					// 单通道设备的通道标记为IPC
					if (device.type == 0) {
						channel.isIPC = true;
					}
					parseCloudChannelInfo(channelInfo, channel);
					device.channelList[i] = channel;
				}
			}
			String deviceCaps = deviceObj.optString("ability");
			if (deviceCaps != null) {
				device.deviceCaps = deviceCaps;
				// Each capability flag is only ever set to true here. When its token is absent,
				// the DeviceInfo keeps whatever default it already had.
				if (device.deviceCaps.contains("AlarmPIR")) {
					device.hasPir = true;
				}
				if (device.deviceCaps.contains("WLAN")) {
					device.hasWifi = true;
				}
				if (device.deviceCaps.contains("AudioTalk")) {
					device.hasTalk = true;
				}
				if (device.deviceCaps.contains("PTZ"))
					device.hasPTZ = true; 
				// VVP2P takes precedence: if both tokens appear, p2pType is 0, and with neither it
				// is left unchanged.
				if (device.deviceCaps.contains("VVP2P"))
					device.p2pType = 0;
				else if (device.deviceCaps.contains("DHP2P"))
					device.p2pType = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * isOnline defaults to -1 when absent, unlike the device-level isOnline, which optInt defaults
	 * to 0.
	 */
	private void parseChannelInfo(JSONObject channelInfo, ChannelInfo channel) {
		channel.id = channelInfo.optInt("id");
		channel.num = channelInfo.optInt("channelSeq");
		channel.name = channelInfo.optString("chnName");
		channel.deviceCode = channelInfo.optString("deviceCode");
		channel.picPath = channelInfo.optString("picUrl");
		channel.isOnline = channelInfo.optInt("isOnline", -1);
		channel.channelSn = channelInfo.optString("channelSn");
		channel.isShareToOther = channelInfo.optBoolean("shareToOther");
		channel.isShareToMe = channelInfo.optBoolean("shareToMe");
		channel.isAuthorizeToOther = channelInfo.optBoolean("authorizeToOther");
		channel.isAuthorizeToMe = channelInfo.optBoolean("authorizeToMe");
		channel.shareFunction = channelInfo.optString("shareFunction");
	}
	
	private void parseCloudChannelInfo(JSONObject channelInfo, CloudChannelInfo channel) {
		parseChannelInfo(channelInfo, channel);
		// chnStorage is read with optString and parsed again, so it works whether the reply nests
		// it as an object or as a JSON string. Invalid storage JSON is logged, and the base
		// channel fields already parsed are kept.
		if (channelInfo.has("chnStorage")) {
			try {
				JSONObject storageObj = new JSONObject(channelInfo.optString("chnStorage"));
				channel.setInvalidTime(storageObj.optString("invalidTimeStr"));
				channel.setStrategeID(storageObj.optInt("strategeId"));
				channel.setStatus(storageObj.optInt("storageValid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从内存中获取登录信息，重新登录。
	 */
	private void reLogin() {
		// Depends on login having run earlier, because it reuses the name, raw password and phone
		// id that login stored in UserInfoHelper. login already rewrites mSession from any parsed
		// reply, and the assignment below repeats that only on success.
		final UserInfoHelper userinfo = UserInfoHelper.getInstance();
		LoginResult result = login(userinfo.mName, userinfo.mPassword, userinfo.mPhoneId);
		if (result.errorCode == 1) {
			userinfo.mSession = result.session;
		} 
	}

	/**
	 * 将敏感字符替换
	 * 
	 * @param str
	 *            待替代的字符串
	 * @return 替代后的字符串
	 */
	private String replaceString(String str) {
		// Escapes the five XML special characters, with & first so the & inside entities added by
		// later steps is not escaped again. Example: a<b&c becomes a&lt;b&amp;c. replaceAll takes
		// a regex, but none of these characters is special in one. str must be non-null.
		String ret;
		ret = str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;")
				.replaceAll("'", "&apos;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;");
		return ret;
	}
	
    /**
     * 设备添加检查接口
     * @param sessionId
     * @param deviceCode
     * @return
     * 检查结果, 1003:身份验证失败
     */
    public int checkDeviceAddOrNot(String sessionId, String deviceCode) {
        // Returns the server's integer. On 1003 only the session is refreshed, and 1003 is still
        // returned.
        int ret = -1;
        final String methodName = "checkDeviceAddOrNot";

        // rpc
        String param1 = "sessionId";
        String param2 = "deviceCode";

        SoapObject rpc = new SoapObject(NAMESPACE, methodName);
        // 设置参数
        rpc.addProperty(param1, sessionId);
        rpc.addProperty(param2, deviceCode);

        // new SoapSerializationEnvelope创建soap封套
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
        try {
            httpSE.call(null, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                ret = Integer.valueOf(response.getPropertySafelyAsString(RESULT));
            }
            if (ret == 1003) {
            	reLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    

    /**
     * 获取云存储策略信息
     * @param sessionId 会话id
     */
    public List<CameraOrder> getAllStrategy(String sessionId) {
        int ret = -1;
        // The isEmpty guard leaves ret at -1 when error is missing or empty, so neither branch
        // runs and null is returned.
        List<CameraOrder> orderList = null;
        final String methodName = "getAllStrategy";

        // rpc
        String param1 = "sessionId";
        

        SoapObject rpc = new SoapObject(NAMESPACE, methodName);
        // 设置参数
        rpc.addProperty(param1, sessionId);
        

        // new SoapSerializationEnvelope创建soap封套
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
        try {
            httpSE.call(null, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                String result = response.getPropertySafelyAsString(RESULT);
                
                JSONObject obj = new JSONObject(result);
                if (!TextUtils.isEmpty(obj.optString("error"))) {
                    ret = Integer.valueOf(obj.optString("error"));
                }
                if (ret == 1) {
                	// The list is created before getJSONArray, so a missing storageServerList ends
                	// in the catch with an empty list rather than null.
                	orderList = new ArrayList<CameraOrder>();
                    JSONArray jArray = obj.getJSONArray("storageServerList");
                    if (jArray != null) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            CameraOrder sPackage = new CameraOrder();
                            sPackage.setId(json.getInt("id"));
                            sPackage.setName(json.getString("name"));
                            sPackage.setContent(json.getString("description"));
                            sPackage.setPrice(json.getDouble("fee"));
                            // isValid becomes 1 when absent. The other fields use get*, so a
                            // missing one stops the loop and keeps the entries parsed so far.
                            sPackage.setIsValid(json.optInt("isValid", 1));
                            orderList.add(sPackage);
                        }
                    }
                } else if (ret == 1003) {
                    // The session is refreshed but the call is not retried, and null is returned.
                    reLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderList;
    }
   /**
    *  获取设备存储策略
    * @param sessionId
    * @param deviceJson 包含deviceCode的json数据
    * @return
    */
    public CameraOrder getDeviceStrategy(String sessionId, String deviceJson) {
        CameraOrder sPackage = null;
        final String methodName = "getStrategy";

        // rpc
        String param1 = "sessionId";
        String param2 = "jsonStr";

        SoapObject rpc = new SoapObject(NAMESPACE, methodName);
        // 设置参数
        rpc.addProperty(param1, sessionId);
        rpc.addProperty(param2, deviceJson);

        // new SoapSerializationEnvelope创建soap封套
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
        try {
            httpSE.call(null, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                String result = response.getPropertySafelyAsString(RESULT);
                JSONObject obj = new JSONObject(result);
                int ret = Integer.valueOf(obj.optString("error"));
                if (ret == 1) {
                    
                    // The device code is read back out of the request JSON to find the cached
                    // DeviceInfo, which getDeviceOrList must already have stored. If the device is
                    // not cached, the resulting exception is caught and null is returned.
                    String deviceCode = new JSONObject(deviceJson).optString("deviceCode");
                    DeviceInfo info = UserInfoHelper.getInstance().getDevice(deviceCode);
                    // buyedVideoStrategy becomes -1 when the reply lacks it, and the value is
                    // written onto the cached device object itself.
                    info.isBuyedVideoStrategy = Integer.valueOf(obj.optInt("buyedVideoStrategy", -1));
                    sPackage = new CameraOrder();
                    JSONObject jsonObject = obj.getJSONObject("storageServer");
                    sPackage.setId(jsonObject.getInt("id"));
                    sPackage.setContent(jsonObject.getString("description"));
                    sPackage.setName(jsonObject.getString("name"));
                    sPackage.setPrice(jsonObject.getDouble("fee"));
                } else if (ret == 1012) {
                    String deviceCode = new JSONObject(deviceJson).optString("deviceCode");
                    DeviceInfo info = UserInfoHelper.getInstance().getDevice(deviceCode);
                    info.isBuyedVideoStrategy = Integer.valueOf(obj.optInt("buyedVideoStrategy", -1));
                    sPackage = new CameraOrder();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sPackage;
    }
    
    
    
    /**
     * 获取回放截图方法
     * @param sessionId sessionId
     * @param recordJson 录像查询条件的json数据
     * @return
     */
    public String getRecordBitmap(String sessionId, String recordJson) {
        // An empty string is returned on any failure or when the error code is not 1.
        String bitmap = "";
        final String methodName = "getRecordBitmap";
        
        // rpc
        String param1 = "sessionId";
        String param2 = "jsonStr";
        
        SoapObject rpc = new SoapObject(NAMESPACE, methodName);
        // 设置参数
        rpc.addProperty(param1, sessionId);
        rpc.addProperty(param2, recordJson);
        
        // new SoapSerializationEnvelope创建soap封套
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                                                           SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
        try {
            httpSE.call(null, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                String result = response.getPropertySafelyAsString(RESULT);
                JSONObject obj = new JSONObject(result);
                int ret = Integer.valueOf(obj.optString("error"));
                if (ret == 1) {
                    bitmap = obj.optString("bitmap");
                } else if (ret == 1003) {
                    reLogin();
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return bitmap;
    }
    
    /**
     * 获取回看录像分页
     * @param sessionId
     * @param jsonStr 录像分页查询条件的json数据
     * @return
     */
    public List<RecordFileInfo> getRecordByPage(String sessionId, String jsonStr) {
        // Always returns a list. It is empty on failure, and it may be partial if parsing stops
        // midway.
        List<RecordFileInfo> records = new ArrayList<RecordFileInfo>();
        final String methodName = "getRecordByPage";
        
        // rpc
        String param1 = "sessionId";
        String param2 = "jsonStr";
        SoapObject rpc = new SoapObject(NAMESPACE, methodName);
        // 设置参数
        rpc.addProperty(param1, sessionId);
        rpc.addProperty(param2, jsonStr);
        
        // new SoapSerializationEnvelope创建soap封套
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                                                           SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        HttpTransportSE httpSE = new HttpTransportSE(URL, TIME);
        try {
            httpSE.call(null, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                String result = response.getPropertySafelyAsString(RESULT);
                JSONObject obj = new JSONObject(result);
                int ret = Integer.valueOf(obj.optString("error"));
                
                if (ret == 1) {
                    JSONArray arr = obj.getJSONArray("RecordItems");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);
                            
                            // Each item is a CloudRecordFileInfo stored in a RecordFileInfo list,
                            // so callers need a cast to reach cloud-only fields.
                            CloudRecordFileInfo r = new CloudRecordFileInfo();
                           
                            //设备通道号
                            r.setChannelSeq(item.optInt("ChannelID"));
                            //录像云地址
                            r.setCloudUrl(item.optString("CloudUrl"));
                            //设备存储录像路径
                            r.setRecordPath(item.optString("Filename"));
                            //录像文件类型
                            r.setType(item.optString("Type"));   
                            
                            String str = item.optString("BeginTime");
                            String end = item.optString("EndTime");
                            // The pattern has no zone, so times are read in the device's default
                            // time zone. A new formatter is made per item.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date d1 = null;
                            Date d2 = null;
                            try {
                                d1 = sdf.parse(str);
                                // An empty EndTime leaves the end fields unset. A bad BeginTime
                                // throws ParseException, which is caught per item, so the record
                                // is still added without times.
                                d2 = TextUtils.isEmpty(end)?null:sdf.parse(end);
                                AVP_Time dt1 = new AVP_Time(d1);
                                // Milliseconds divided by 1000 with truncation. Example: 1999 ms
                                // since the epoch gives 1 second.
                                r.startTimeSeconds = d1.getTime()/1000;
                                r.startTime = dt1;
                                if (d2 != null) {
                                    AVP_Time dt2 = new AVP_Time(d2);
                                    r.endTimeSeconds = d2.getTime()/1000;
                                    r.endTime = dt2;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            records.add(r);
                        }
                        
                    }
                } else if (ret == 1003) {
                    reLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return records;
    }

    /**
     * 套餐服务变更
     * @param sessionId
     * @param jsonStr
     * @return
     * 1003,表明session过期，需要重新登陆。
     */
    public int payForStrategy(String sessionId, String jsonStr) {
        int ret = -1;
        final String methodName = "addOrUpdateUserDevStrategy";

        // rpc
        String param1 = "sessionId";
        String param2 = "jsonStr";

        SoapObject rpc = new SoapObject(NAMESPACE, methodName);
        // 设置参数
        rpc.addProperty(param1, sessionId);
        rpc.addProperty(param2, jsonStr);
        

        // new SoapSerializationEnvelope创建soap封套
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // A 90000 ms timeout, the longest used in this class.
        HttpTransportSE httpSE = new HttpTransportSE(URL, 90000);
        try {
            httpSE.call(null, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                String result = response.getPropertySafelyAsString(RESULT);
                
                if (!TextUtils.isEmpty(result)) {
                    // This reply is a bare number, not JSON. An empty result keeps -1, and a
                    // non-numeric one throws and is caught.
                    ret = Integer.valueOf(result);
                    if (ret == 1003) {
                        reLogin();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * 获取消息推送Code
     * @param sessionId
     *            会话id
     * @param deviceCode
     *            设备编码
     * @return 服务器返回的字符串,失败时为"error"
     */
     public String getRemoteMessCode(String sessionId, String deviceCode) {
    	 
     String ret = "error";
     final String methodName = "getRemoteMessCode";
     // rpc
     String param1 = "sessionId";
     String param2 = "deviceCode";
     

     SoapObject rpc = new SoapObject(NAMESPACE, methodName);
     // 设置参数
     rpc.addProperty(param1, sessionId);
     rpc.addProperty(param2, deviceCode);

     // new SoapSerializationEnvelope创建soap封套
     SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                                                        SoapEnvelope.VER11);
     envelope.bodyOut = rpc;
     HttpTransportSE httpSE = new HttpTransportSE(URL, 90000);
     try {
         httpSE.call(null, envelope);
         SoapObject response = (SoapObject) envelope.bodyIn;
         if (response != null) {
             // Reads the reply's first property by position rather than by the result name.
             String result = response.getPropertyAsString(0);
             if (!TextUtils.isEmpty(result)) {
                 ret = result;
             }
         }
     } catch (IOException e) {
         e.printStackTrace();
     } catch (XmlPullParserException e) {
         e.printStackTrace();
     }
     
     return ret;
     }
     
     /**
      * 获取视频鉴权
      * @param sessionId
      * @param deviceCode
      * @return
      */
      public int getVideoAuth(String sessionId, String deviceCode) {
          int ret = -1;
          final String methodName = "getVideoAuth";
          // rpc
          String param1 = "sessionId";
          String param2 = "deviceCode";
          

          SoapObject rpc = new SoapObject(NAMESPACE, methodName);
          // 设置参数
          rpc.addProperty(param1, sessionId);
          rpc.addProperty(param2, deviceCode);

          // new SoapSerializationEnvelope创建soap封套
          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                                                             SoapEnvelope.VER11);
          envelope.bodyOut = rpc;
          HttpTransportSE httpSE = new HttpTransportSE(URL, 90000);
          try {
              httpSE.call(null, envelope);
              SoapObject response = (SoapObject) envelope.bodyIn;
              if (response != null) {
                  String result = response.getPropertySafelyAsString(RESULT);
                  if (!TextUtils.isEmpty(result)) {
                      JSONObject obj = new JSONObject(result);
                      // A two-level result: error 1 means the request succeeded, and then the
                      // separate result field (default -1) is returned. Any other error code
                      // leaves -1.
                      int errorCode = Integer.valueOf(obj.optInt("error"));

                      if (1 == errorCode) {
                          ret = Integer.valueOf(obj.optInt("result", -1));
                      }
                  }
              }
          } catch (NumberFormatException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          } catch (XmlPullParserException e) {
              e.printStackTrace();
          } catch (JSONException e) {
              e.printStackTrace();
          }

          return ret;
      }

      /**
       * 取消订单
       * 
       */
     public int cancelOrder(String sessionId, String deviceCode) {
         int ret = -1;
         final String methodName = "cancelOrder";
         // rpc
         String param1 = "sessionId";
         String param2 = "deviceCode";

         SoapObject rpc = new SoapObject(NAMESPACE, methodName);
         // 设置参数
         rpc.addProperty(param1, sessionId);
         rpc.addProperty(param2, deviceCode);

         // new SoapSerializationEnvelope创建soap封套
         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                                                            SoapEnvelope.VER11);
         envelope.bodyOut = rpc;
         HttpTransportSE httpSE = new HttpTransportSE(URL, 90000);
         try {
             httpSE.call(null, envelope);
             SoapObject response = (SoapObject) envelope.bodyIn;
             if (response != null) {
                 String result = response.getPropertySafelyAsString(RESULT);
                 if (!TextUtils.isEmpty(result)) {
                     JSONObject obj = new JSONObject(result);
                     int errorCode = Integer.valueOf(obj.optInt("error"));

                     // Returns the error code itself, so 1 signals success. There is no 1003
                     // handling, and a reply without error gives 0 through optInt.
                     ret = errorCode;
                 }
             }
         } catch (IOException e) {
             e.printStackTrace();
         } catch (XmlPullParserException e) {
             e.printStackTrace();
         } catch (JSONException e) {
             e.printStackTrace();
         }
         
         return ret;
     }
}
