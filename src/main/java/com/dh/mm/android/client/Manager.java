/*
 * Wraps the native streaming, player and P2P libraries behind one process-wide singleton, and
 * sends device commands through ProtocolHelper. startup must run first. login then stores the
 * credentials that every later player and talker receives. Each media open builds an RTSP URL in
 * one of two ways: it uses a loopback port bound through P2PHelper, or it reads the Resource field
 * of a relay server's JSON reply. It then wraps the stream in a Player, Talker, PlayBackPlayer or
 * PlayBackCloudPlayer and hands that back as an AVPHandle. Later calls take that handle and pick
 * the action with instanceof checks. Device-control calls treat a StateCode of 200 in the returned
 * JSON as success and copy other codes into errorCode.
 */
package com.dh.mm.android.client;

import android.util.Log;
import android.view.SurfaceView;

import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_ConnectWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_ControlWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Defender;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_DeviceState;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_GetDeviceScene;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_GetWifiInfo;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Login;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_OpenMedia;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_OpenPlayback;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_PTZCtrl;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Pause;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_QueryRecord;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Seek;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_SetDeviceScene;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Talk;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_TransportJson;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_UpdateDevice;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_UpdateDeviceProgress;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_ConnectWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_ControlWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Defender;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_DeviceState;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_GetDeviceScene;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_GetWifiInfo;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Login;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_OpenMedia;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_OpenPlayBack;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_PTZCtrl;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Pause;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_QueryRecord;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Seek;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_SetDeviceScene;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Talk;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_TransportJson;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDevice;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDeviceProgress;
import com.dh.mm.android.avplatformsdk.params.AVP_Talk_Param;
import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.avplatformsdk.params.RecordFileInfo;
import com.mm.android.audiorecord.SoundRecord;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.stream.client.RtspClient;
import com.mm.android.tplayer.TPObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mm.android.hsy.util.MD5Helper;

public class Manager {
	/**
	 * Monitor object for the double-checked creation in instance(). It is an empty array only
	 * because it is used as a lock and holds no data.
	 */
	public static byte[] s_instanceLock = new byte[0];
	/**
	 * Read without locking on the fast path of instance(), and set once inside the synchronized
	 * block.
	 */
	public static Manager s_instance = null;
	/**
	 * Username, password and user id are held only in memory and are set by login. openMedia,
	 * startTalk and openPlayBack pass them to their players, so login must come before those
	 * calls.
	 */
	private String _username = null;
	private String _password = null;
	private int _userId;

	/**
	 * Set to true by the static proxy initializer once the P2P proxy client has been given an
	 * address, port and key. Nothing in this class resets it.
	 */
	public static boolean mDahuaProxyInit = false;
	/**
	 * Maps a site name to a P2P key. The map is filled only when instance() first creates the
	 * singleton, so instance() must have run before the static proxy initializer reads it.
	 */
	private static Map<String, String> p2pKeys;

	/**
	 * Lazy singleton with double-checked locking. The first caller creates the Manager and fills
	 * the key map; every later call returns that same object.
	 */
	public static Manager instance() {
		if (s_instance == null) {
			synchronized (s_instanceLock) {
				// Second check under the lock, so two threads that both saw null still create only
				// one Manager.
				if (s_instance == null) {
					s_instance = new Manager();
					p2pKeys = new HashMap<String, String>();
					p2pKeys.put("defult", "YOUR_P2P_KEY_DEFAULT");
					p2pKeys.put("gsam.gzcbn.com", "YOUR_P2P_KEY_GSAM");
					p2pKeys.put("www.hehuiyan.com", "YOUR_P2P_KEY_HHY");
				}
			}

		}
		return s_instance;
	}

	private Manager() {
	}

	public String getUsername() {
		return _username;
	}

	public String getPassword() {
		return _password;
	}

	public int getUserId() {
		return _userId;
	}

	/**
	 * 初始化sdk
	 * 
	 * @param strAppPath
	 * @return
	 */
	public static boolean startup(String strAppPath) {
		// Starts the libraries in order: the RTSP client, then the AV play SDK with the app path,
		// then TPObject.
		RtspClient.nativeStartUP();
		boolean bRet = AVPlaySDK.startup(strAppPath);
		if (!bRet) {
			// A failed AVPlaySDK start aborts only when its last error is -10. Any other failure
			// falls through, and the result then depends only on TPObject.
			if (AVPlaySDK.getLastError() == -10) {
				return false;
			}
		}
		// TPObject.startup returns 0 on success. That is the only case in which startup reports
		// true.
		if (TPObject.startup(1) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Configures the P2P proxy client from the address, port and site stored in P2PHelper. It
	 * returns false, without touching the client or the flag, when the address is null or blank.
	 */
	public static boolean initDahuaProxy() {
		String mAddress = P2PHelper.instance().mP2pIp;
		int mPort = P2PHelper.instance().mP2pPort;
		MD5Helper
				.encode(P2PHelper.instance().mPassword);
		if (mAddress == null || mAddress.trim().length() == 0) {
			return false;
		}
		Log.d("25845", "p2p ---" + P2PHelper.instance().mCivilSite);
		// Looks up the key for the current site. A null result from a site missing from the map is
		// replaced by the default key, so init always gets a non-null key.
		String p2pKey = p2pKeys.get(P2PHelper.instance().mCivilSite);
		if (p2pKey == null) {
			p2pKey = "YOUR_P2P_KEY_DEFAULT";
		}
		P2PHelper.instance().mDhproxyClient.init(mAddress, mPort, p2pKey);
		// Set only after init has been called, so a true flag means the proxy client received its
		// address, port and key.
		mDahuaProxyInit = true;
		return true;
	}

	/**
	 * 退出sdk
	 */
	public static void cleanup() {
		// Tears down in this order: P2P bindings first, then the proxy client, then the RTSP
		// client, the native player and TPObject. This is roughly the reverse of startup.
		P2PHelper.instance().clear();
		P2PHelper.instance().mDhproxyClient.exit();
		RtspClient.nativeCleanUP();
		DHPlayer.cleanup();
		TPObject.cleanup();
	}

	/**
	 * 登录服务器
	 * 
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean login(AVP_IN_Login inParam, AVP_OUT_Login outParam) {
		// Rejects a missing username or password with errorCode -1. Nothing is stored in that
		// case, so earlier credentials stay in place.
		if (inParam == null || inParam.username == null
				|| inParam.password == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		this._username = inParam.username;
		this._password = inParam.password;
		this._userId = inParam.userId;
		// The credentials are pushed into ProtocolHelper here, so later server requests can use
		// them. Nothing is sent to a server at this point.
		ProtocolHelper.SetWSSEUserPassWord(_username, _password);
		return true;
	}

	/**
	 * 登出服务器
	 * 
	 * @param isForce
	 * @return
	 */
	public boolean logout(boolean isForce) {
		return true;
	}

	/**
	 * 打开播放视频
	 * 
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean openMedia(AVP_IN_OpenMedia inParam, AVP_OUT_OpenMedia outParam) {
		// Opens live video. All three of inParam, deviceID and outParam are required, and outParam
		// gets -1 when it exists but the others do not.
		if (inParam == null || inParam.deviceID == null || outParam == null) {
			if(outParam != null){
				outParam.errorCode = -1;
			}
			return false;
		}
        //p2p端口
		int p2pPort = -1;
		// 播放路由
		String param = null;
		// Only p2pType 1 binds a local P2P port for the device. Any other type leaves the port at
		// -1, which selects the relay-server branch below.
		switch (inParam.p2pType) {
		case 1:
			// A positive return is a local port that forwards to the device. Zero or less falls
			// back to the relay path.
			p2pPort = P2PHelper.instance().bindDHP2PPort(inParam.deviceID);
			break;
		default:
			break;
		}
		// 拼装播放路由.
		if (p2pPort > 0) {
			if (inParam.isEncrypt) {
				param = String
						.format("rtsp://%s:%s@%s:%d/cam/realmonitor?channel=%d&subtype=%d&encrypt=1",
								"admin",
								"admin",
								"127.0.0.1",
								p2pPort, inParam.channelID + 1,
								inParam.streamType);
			} else {
				param = String
						.format("rtsp://%s:%s@%s:%d/cam/realmonitor?channel=%d&subtype=%d",
								"admin",
								"admin",
								"127.0.0.1",
								p2pPort, inParam.channelID + 1,
								inParam.streamType);
			}

		} else {
			// 通过反向代理模块获取播放路由
			if (inParam.isEncrypt) {
				// Asks the relay server for a stream address, using request type "0" and the
				// zero-based channel. The last argument, "1" or "0", mirrors isEncrypt.
				param = ProtocolHelper.TransferRTSPAddress(inParam.serverAddr,
						inParam.serverPort, inParam.deviceID,
						"0",
						String.valueOf(inParam.channelID),
						String.valueOf(inParam.streamType),
						"", "1");
			} else {
				param = ProtocolHelper.TransferRTSPAddress(inParam.serverAddr,
						inParam.serverPort, inParam.deviceID,
						"0",
						String.valueOf(inParam.channelID),
						String.valueOf(inParam.streamType),
						"", "0");
			}
			// A null reply returns false without setting errorCode, so the caller sees whatever
			// value outParam already held.
			if (param == null) {
				return false;
			}
			try {
				JSONObject json = new JSONObject(param);
				// The reply must carry StateCode 200. Any other code, including 0 when the key is
				// missing, is copied into errorCode and the open fails.
				int nErrCode = json.optInt("StateCode");
				if (nErrCode != 200) {
					outParam.errorCode = nErrCode;
					return false;
				}
				// Resource holds the RTSP URL to play. optString yields an empty string rather
				// than null when the key is absent.
				param = json.optString("Resource");
			} catch (JSONException e) {
				e.printStackTrace();
				outParam.errorCode = -5;
				return false;
			}
		}
		// For P2P this is the formatted URL, and for the relay path it is the Resource string. The
		// check guards both paths before a Player is built.
		if (param == null) {
			outParam.errorCode = -5;
			return false;
		}
		// 打开视频
		Player player = new Player(param, (SurfaceView) inParam.playView);
		// The listener and the P2P port are set before play, so the player already knows both when
		// the stream starts.
		player.setPlayerListener(inParam.playListener);
		player.setP2PPort(inParam.p2pType, p2pPort);
		// play receives the credentials stored by login, so this call depends on login having run.
		// Any nonzero result counts as failure.
		int ret = player.play(this._username, this._password,
				inParam.deviceID, inParam.isEncrypt);
		if (ret != 0) {
			// Stops the half-opened player before returning -5, so a failed open leaves no running
			// stream behind.
			player.stop();
			outParam.errorCode = -5;
			return false;
		}
		outParam.mediaHandle = player;
		// On success errorCode carries the bound P2P port, or -1 when the relay path was used,
		// rather than 0.
		outParam.errorCode = p2pPort;
		return true;
	}

	/**
	 * 关闭播放视频
	 * 
	 * @param mediaHandle
	 *            视频句柄
	 * @return
	 */
	public boolean closeMedia(AVPHandle mediaHandle) {
		// Expects the handle that openMedia returned. The cast fails for other handle types.
		if (mediaHandle == null) {
			return false;
		}
		Player player = (Player) mediaHandle;
		player.stop();
		return true;
	}

	/**
	 * 开始语音对讲
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean startTalk(AVP_IN_Talk inParam, AVP_OUT_Talk outParam) {
		// Opens two-way audio. Input checks and the -1 error code follow the same rules as
		// openMedia.
		if (inParam == null || inParam.deviceID == null || outParam == null) {
			if(outParam != null){
				outParam.errorCode = -1;
			}
			return false;
		}
		String param = null;
		// 获取rtsp语音对讲链接
		int p2pPort = -1;
		switch (inParam.p2pType) {
		default:
			break;
		}
		if (p2pPort > 0) {
			if (inParam.isEncrypt) {
				// Over P2P, deviceType 1 always uses channel 1 with subtype 5. Other devices use
				// channelID plus one with subtype 0.
				if (inParam.deviceType == 1) {
					param = String
							.format("rtsp://%s:%s@%s:%d/cam/realmonitor?channel=%d&subtype=%d&encrypt=1",
									"admin",
									"admin",
									"127.0.0.1",
									p2pPort, 1, 5);
				} else {
					param = String
							.format("rtsp://%s:%s@%s:%d/cam/realmonitor?channel=%d&subtype=%d&encrypt=1",
									"admin",
									"admin",
									"127.0.0.1",
									p2pPort, inParam.channelID + 1, 0);
				}
			} else {
				if (inParam.deviceType == 1) {
					param = String
							.format("rtsp://%s:%s@%s:%d/cam/realmonitor?channel=%d&subtype=%d",
									"admin",
									"admin",
									"127.0.0.1",
									p2pPort, 1, 5);
				} else {
					param = String
							.format("rtsp://%s:%s@%s:%d/cam/realmonitor?channel=%d&subtype=%d",
									"admin",
									"admin",
									"127.0.0.1",
									p2pPort, inParam.channelID + 1, 0);
				}
			}
		} else {
			// On the relay path, request type "3" asks for a talk address, and the channel and
			// time fields are left empty. The last argument mirrors isEncrypt.
			if (inParam.isEncrypt) {
				param = ProtocolHelper
						.TransferRTSPAddress(
								inParam.serverAddr,
								inParam.serverPort,
								inParam.deviceID,
								"3",
								"", "", "", "1");
			} else {
				param = ProtocolHelper
						.TransferRTSPAddress(
								inParam.serverAddr,
								inParam.serverPort,
								inParam.deviceID,
								"3",
								"", "", "", "0");
			}
			if (param == null) {
				return false;
			}
			try {
				JSONObject json = new JSONObject(param);
				int nErrCode = json.optInt("StateCode");
				if (nErrCode != 200) {
					outParam.errorCode = nErrCode;
					return false;
				}
				param = json.optString("Resource");
			} catch (JSONException e) {
				e.printStackTrace();
				outParam.errorCode = -5;
				return false;
			}
		}
		// A null address here gives errorCode -8, the talk-specific failure code, instead of the
		// -5 used by the video paths.
		if (param == null) {
			outParam.errorCode = -8;
			return false;
		}
		// 目前固定为8000
		AVP_Talk_Param talkParam = new AVP_Talk_Param();
		// The audio format is fixed at 8000 Hz and 16 bits, with audio type 2, whatever the device
		// supports.
		talkParam.sampleRate = 8000;
		talkParam.audiobit = 16;
		talkParam.autiotype = 2;
		// 开始语音对讲
		Talker talker = new Talker(param, talkParam.sampleRate,
				talkParam.audiobit, talkParam.autiotype);
		talker.setPlayerListener(inParam.playListener);
		talker.setP2PPort(inParam.p2pType, p2pPort);
		int ret = 0;
		// Both branches pass the stored credentials and deviceID. They differ only in the encrypt
		// flag passed to startTalk.
		if (inParam.isEncrypt) {
			ret = talker.startTalk(this._username, this._password,
					inParam.deviceID, true);
		} else {
			ret = talker.startTalk(this._username, this._password,
					inParam.deviceID, false);
		}
		// Unlike the players, a talker counts only negative results as failure, so a positive
		// return still succeeds.
		if (ret < 0) {
			talker.stopTalk();
			outParam.errorCode = -8;
			return false;
		}

		// The Talker is returned as the handle. stopTalk expects exactly this type back.
		outParam.talkHandle = talker;
		return true;
	}

	/**
	 * 停止语音对讲
	 * 
	 * @param talkHandle
	 * @return
	 */
	public boolean stopTalk(AVPHandle talkHandle) {
		if (talkHandle == null) {
			return false;
		}
		// The cast assumes a handle from startTalk. Passing a media or playback handle throws
		// ClassCastException.
		Talker talker = (Talker) talkHandle;
		talker.stopTalk();
		return true;
	}

	/**
	 * 查询录像
	 */
	public boolean queryRecord(AVP_IN_QueryRecord inParam, AVP_OUT_QueryRecord outParam) {
		// Searches recordings on the server and appends each one whose times parse to
		// outParam.recordInfos.
		if (inParam == null || inParam.deviceID == null || outParam == null) {
			if(outParam != null){
				outParam.errorCode = -1;
			}
			return false;
		}
		// startTime and endTime are not null-checked. Their formatted strings are sent unchanged
		// as the search range.
		String strBeginTime = inParam.startTime.formatString();
		String strEndTime = inParam.endTime.formatString();
		try {
			// recordType 0 selects source 2, and every other value selects source 1.
			int nRecordSource = 1;
			if (inParam.recordType == 0) {
				nRecordSource = 2;
			}
			// Always yields the range string "0-15", because both bounds are constants.
			String strRecordSource = String.format("%d-%d", 0,
					15);
			String strJson = ProtocolHelper.SearchRecordItems(
					inParam.serverAddr, inParam.serverPort, inParam.deviceID,
					String.valueOf(inParam.channelID), nRecordSource,
					strBeginTime, strEndTime, strRecordSource);
			JSONObject json = new JSONObject(strJson);
			int returnCode = json.optInt("StateCode");
			// Only -1 and 404 are treated as "not found" (-4). Other non-200 codes go on to read
			// RecordItems.
			if (returnCode == -1 || returnCode == 404) {
				outParam.errorCode = -4;
				return false;
			}
			// A reply without RecordItems returns true and leaves recordInfos untouched.
			JSONArray array = json.optJSONArray("RecordItems");
			if (array == null)
				return true;
			// Creates the list only if the caller did not supply one, so results are appended to
			// any existing entries.
			if (outParam.recordInfos == null)
				outParam.recordInfos = new ArrayList<RecordFileInfo>();
			int nCount = array.length();
			for (int i = 0; i < nCount; i++) {
				RecordFileInfo file = new RecordFileInfo();
				String beginTime = array.getJSONObject(i).optString(
								"BeginTime");
				String endTime = array.getJSONObject(i).optString("EndTime");
				SimpleDateFormat dateFormat;
				// Each item's BeginTime and EndTime must match "yyyy-MM-dd HH:mm:ss". For example,
				// a value with a month of 03 and 09:05:00 as the time parses, while an empty
				// string throws and that item is skipped.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 时间无法解析的录像不加入结果
				try {
					Date currentTime1 = dateFormat.parse(beginTime);
					Date currentTime2 = dateFormat.parse(endTime);
					AVP_Time startTime = new AVP_Time(currentTime1);
					AVP_Time stopTime = new AVP_Time(currentTime2);
					// Stores both the seconds value from ProtocolDefine.getSeconds and the
					// AVP_Time object, so callers can use either form.
					file.startTimeSeconds = ProtocolDefine.getSeconds(startTime);
					file.endTimeSeconds = ProtocolDefine.getSeconds(stopTime);
					file.startTime = startTime;
					file.endTime = stopTime;
					outParam.recordInfos.add(file);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			// A malformed reply or item gives -10 and false. Entries appended before the error
			// stay in recordInfos.
			outParam.errorCode = -10;
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 打开回放
	 */
	public boolean openPlayBack(AVP_IN_OpenPlayback inParam, AVP_OUT_OpenPlayBack outParam) {
		// Opens recorded playback for a time range. It uses the same P2P-or-relay choice as
		// openMedia.
		if (inParam == null || inParam.deviceID == null || outParam == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		String param = null;
		// 获取视频回放的播放链接
		// 判断是否走P2P，若是走P2P的设备，调用接口。
		int p2pPort = -1;
		switch (inParam.p2pType) {
		case 1:
			p2pPort = P2PHelper.instance().bindDHP2PPort(inParam.deviceID);
			break;
		default:
			break;
		}
		if (p2pPort > 0) {
			// 此处拼装StartTime和EndTime的值。
			AVP_Time startTime = inParam.startTime;
			AVP_Time endTime = inParam.endTime;
			// Formats each time as zero-padded fields joined by underscores. For example, month 3,
			// day 7, hour 9, minute 5 and second 0 give YYYY_03_07_09_05_00 in the URL.
			String startTimes = String.format("%04d_%02d_%02d_%02d_%02d_%02d",
					startTime.nYear, startTime.nMonth, startTime.nDay,
					startTime.nHour, startTime.nMinute, startTime.nSecond);
			String endTimes = String.format("%04d_%02d_%02d_%02d_%02d_%02d",
					endTime.nYear, endTime.nMonth, endTime.nDay,
					endTime.nHour, endTime.nMinute, endTime.nSecond);
			if (inParam.isEncrypt) {
				// The loopback playback URL also uses channelID plus one, and adds encrypt=1 only
				// when isEncrypt is set.
				param = String
						.format("rtsp://%s:%s@%s:%d/cam/playback?channel=%d&starttime=%s&endtime=%s&encrypt=1",
								"admin",
								"admin",
								"127.0.0.1",
								p2pPort, inParam.channelID + 1, startTimes,
								endTimes);
			} else {
				param = String
						.format("rtsp://%s:%s@%s:%d/cam/playback?channel=%d&starttime=%s&endtime=%s",
								"admin",
								"admin",
								"127.0.0.1",
								p2pPort, inParam.channelID + 1, startTimes,
								endTimes);
			}
		} else {
			// 通过反向代理模块获取播放路由
			String startTimes = String.valueOf(ProtocolDefine
					.getSeconds(inParam.startTime));
			// The relay path sends times as seconds from ProtocolDefine.getSeconds, not as
			// formatted strings. It uses request type "2" and the zero-based channel.
			String endTimes = String.valueOf(ProtocolDefine
					.getSeconds(inParam.endTime));
			if (inParam.isEncrypt) {
				param = ProtocolHelper
						.TransferRTSPAddress(
								inParam.serverAddr,
								inParam.serverPort,
								inParam.deviceID,
								"2",
								String.valueOf(inParam.channelID), startTimes,
								endTimes, "1");
			} else {
				param = ProtocolHelper
						.TransferRTSPAddress(
								inParam.serverAddr,
								inParam.serverPort,
								inParam.deviceID,
								"2",
								String.valueOf(inParam.channelID), startTimes,
								endTimes, "0");
			}
			// As in openMedia, a null relay reply returns false and leaves errorCode unchanged.
			if (param == null) {
				return false;
			}
			try {
				JSONObject json = new JSONObject(param);
				int nErrCode = json
						.optInt("StateCode");
				if (nErrCode != 200) {
					outParam.errorCode = nErrCode;
					return false;
				}
				param = json
						.optString("Resource");
			} catch (JSONException e) {
				e.printStackTrace();
				outParam.errorCode = -5;
				return false;
			}
		}
		// Rejects a missing URL on either path with -5, before any player is created.
		if (param == null) {
			outParam.errorCode = -5;
			return false;
		}
		// 打开回放
		PlayBackPlayer player = new PlayBackPlayer(param,
				(SurfaceView) inParam.playView);
		player.setPalyerListener(inParam.playListener);
		player.setP2PPort(inParam.p2pType, p2pPort);
		// Returns a PlayBackPlayer handle, which seek, pause and closePlayBack recognise by type.
		// A nonzero play result stops the player and gives -5.
		int ret = player.play(this._username, this._password,
				inParam.deviceID, inParam.isEncrypt);
		if (ret != 0) {
			player.stop();
			outParam.errorCode = -5;
			return false;
		}
		outParam.playbackHandle = player;
		return true;
	}

	/**
	 * 打开云视界回放。
	 * 
	 * @param ip
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean openPlayBack4Cloud(String ip, AVP_IN_OpenPlayback inParam,
			AVP_OUT_OpenPlayBack outParam) {
		// Cloud playback needs m3uUrl instead of deviceID. It takes no P2P or relay step; the ip
		// and seekTime go straight to the player.
		if (inParam == null || inParam.m3uUrl == null || outParam == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		// 打开回放
		PlayBackCloudPlayer player = new PlayBackCloudPlayer(ip,
				inParam.m3uUrl, inParam.seekTime, (SurfaceView) inParam.playView);
		// play() takes no credentials, unlike the other players, so this path does not depend on
		// login.
		player.setPalyerListener(inParam.playListener);
		int ret = player.play();
		if (ret != 0) {
			player.stop();
			outParam.errorCode = -5;
			return false;
		}
		outParam.playbackHandle = player;
		return true;
	}

	/**
	 * 拖拽回放
	 */
	public boolean seekPlayBack(AVPHandle handle, AVP_IN_Seek inParam,
			AVP_OUT_Seek outParam) {
		// A handle that is neither playback type leaves nRet at 0, so the call returns true
		// without moving anything.
		if (handle == null || inParam == null) {
			return false;
		}
		int nRet = 0;
		if (handle instanceof PlayBackPlayer) {
			PlayBackPlayer player = (PlayBackPlayer) handle;
			nRet = player.move(inParam.seekClockTime);
		} else if (handle instanceof PlayBackCloudPlayer) {
			PlayBackCloudPlayer player = (PlayBackCloudPlayer) handle;
			nRet = player.move(inParam.seekClockTime);
		}
		// Only a zero return from move counts as success.
		return (nRet == 0 ? true : false);
	}

	/**
	 * 停止回放。
	 */
	public boolean closePlayBack(AVPHandle mediaHandle) {
		// Stops either playback type. Unknown handle types are ignored, and the call still returns
		// true.
		if (mediaHandle == null) {
			return false;
		}
		if (mediaHandle instanceof PlayBackPlayer) {
			PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
			player.stop();
		} else if (mediaHandle instanceof PlayBackCloudPlayer) {
			PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
			player.stop();
		}
		return true;
	}

	public boolean destroyPlayBack(AVPHandle mediaHandle) {
		// Casts without checking the type, so it must only be given a handle from
		// openPlayBack4Cloud, and that handle must not be null.
		PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
		player.destroy();
		return true;
	}

	/**
	 * 暂停视频播放
	 */
	public boolean pause(AVPHandle mediaHandle, AVP_IN_Pause inParam,
			AVP_OUT_Pause outParam) {
		// Stays false for null inputs and for live Player handles, so pause only acts on the two
		// playback types.
		boolean result = false;
		if (mediaHandle != null && inParam != null) {
			if (mediaHandle instanceof PlayBackPlayer) {
				PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
				result = player.pausePlayback(inParam.isPause);
			} else if (mediaHandle instanceof PlayBackCloudPlayer) {
				PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
				result = player.pausePlayback(inParam.isPause);
			}
		} else {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
		}
		return result;
	}

	/**
	 * 打开音效
	 */
	public boolean openAudio(AVPHandle mediaHandle) {
		// Turns on sound for any of the three player types. A null or unknown handle returns
		// false.
		boolean bRet = false;
		if (mediaHandle != null) {
			if (mediaHandle instanceof Player) {
				Player player = (Player) mediaHandle;
				bRet = player.playSound();
			} else if (mediaHandle instanceof PlayBackPlayer) {
				PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
				bRet = player.playSound();
			} else if (mediaHandle instanceof PlayBackCloudPlayer) {
				PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
				bRet = player.playSound();
			}
		}
		return bRet;
	}

	/**
	 * 关闭音效
	 */
	public boolean closeAudio(AVPHandle mediaHandle) {
		// The mirror of openAudio. It returns each player's stopSound result, or false for a null
		// or unknown handle.
		boolean bRet = false;
		if (mediaHandle != null) {
			if (mediaHandle instanceof Player) {
				Player player = (Player) mediaHandle;
				bRet = player.stopSound();
			} else if (mediaHandle instanceof PlayBackPlayer) {
				PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
				bRet = player.stopSound();
			} else if (mediaHandle instanceof PlayBackCloudPlayer) {
				PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
				bRet = player.stopSound();
			}
		}
		return bRet;
	}

	/**
	 * 视频截图
	 * @param mediaHandle
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean snapLocalPicture(AVPHandle mediaHandle,
			AVP_IN_SnapLocalPicture inParam, AVP_OUT_SnapLocalPicture outParam) {
		boolean bRet = false;
		// A snapshot needs a handle, inParam and savePath. Only when one is missing does it set
		// errorCode to -1. A handle of an unknown type just returns false.
		if (mediaHandle != null && inParam != null && inParam.savePath != null) {
			if (mediaHandle instanceof Player) {
				Player player = (Player) mediaHandle;
				bRet = player.snapPicture(inParam.savePath, inParam.quality);
			} else if (mediaHandle instanceof PlayBackPlayer) {
				PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
				bRet = player.snapPicture(inParam.savePath, inParam.quality);
			} else if (mediaHandle instanceof PlayBackCloudPlayer) {
				PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
				bRet = player.snapPicture(inParam.savePath, inParam.quality);
			}
		} else if (outParam != null) {
			outParam.errorCode = -1;
		}
		return bRet;
	}

	/**
	 * 视频录像
	 * @param mediaHandle
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean startRecord(AVPHandle mediaHandle, AVP_IN_Record inParam,
			AVP_OUT_Record outParam) {
		// Starts local recording to savePath, with the same validation and -1 error rule as
		// snapLocalPicture.
		boolean bRet = false;
		if (mediaHandle != null && inParam != null && inParam.savePath != null) {
			if (mediaHandle instanceof Player) {
				Player player = (Player) mediaHandle;
				bRet = player.startRecord(inParam.savePath);
			} else if (mediaHandle instanceof PlayBackPlayer) {
				PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
				bRet = player.startRecord(inParam.savePath);
			} else if (mediaHandle instanceof PlayBackCloudPlayer) {
				PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
				bRet = player.startRecord(inParam.savePath);
			}
		} else if (outParam != null) {
			outParam.errorCode = -1;
		}
		return bRet;
	}

	/**
	 * 停止录像
	 * @param mediaHandle
	 * @return
	 */
	public boolean stopRecord(AVPHandle mediaHandle) {
		// Starts at true, so an unknown non-null handle type also reports success.
		boolean bRet = true;
		if (mediaHandle == null) {
			bRet = false;
		} else if (mediaHandle instanceof Player) {
			Player player = (Player) mediaHandle;
			bRet = player.stopRecord();
		} else if (mediaHandle instanceof PlayBackPlayer) {
			PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
			// For the two playback types the stopRecord result is dropped and true is returned.
			// Only a live Player passes on its real result.
			player.stopRecord();
		} else if (mediaHandle instanceof PlayBackCloudPlayer) {
			PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
			player.stopRecord();
		}
		return bRet;
	}

	/**
	 * 获取设备的布撤防状态
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean getDefenderState(AVP_IN_Defender inParam,
			AVP_OUT_Defender outParam) {
		// Reads the arm state of each channel, adding true to stateList for every entry whose
		// State is "ON".
		boolean isSuccess = false;
		if (inParam == null || inParam.deviceID == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		int type = -1;
		// Maps defenderType to the type GetGuard expects: 1 becomes 2, 2 becomes 0 and 4 becomes
		// 1. Any other value stays -1.
		switch (inParam.defenderType) {
		case 1:
			type = 2;
			break;
		case 2:
			type = 0;
			break;
		case 4:
			type = 1;
			break;

		default:
			break;
		}
		String guardInfoJson = ProtocolHelper.GetGuard(inParam.serverAddr,
				inParam.serverPort, inParam.deviceID, inParam.channel, type);
		try {
			if (guardInfoJson != null) {
				JSONObject json = new JSONObject(guardInfoJson);
				// A reply without StateCode defaults to -1, which is treated as failure.
				outParam.errorCode = json.optInt(
						"StateCode", -1);
				if (outParam.errorCode == 200) {
					isSuccess = true;
					JSONArray array = json
							.optJSONArray("StateArray");
					if (array != null) {
						int len = array.length();
						for (int i = 0; i < len; i++) {
							String state = array.getJSONObject(i).optString(
									"State");
							// Any State other than exactly "ON", including an empty string when
							// the key is missing, is recorded as false.
							if (state.equals("ON"))
								outParam.stateList.add(true);
							else
								outParam.stateList.add(false);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 获取设备的在线状态
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean getDeviceState(AVP_IN_DeviceState inParam,
			AVP_OUT_DeviceState outParam){
		// Sets errorCode to the state code from SearchDeviceIsOnline whatever its value, and
		// returns true only for 200.
		if (inParam == null || inParam.deviceID == null) {
			if(outParam != null)
				outParam.errorCode = -1;
			return false;
		}
		int stateCode = ProtocolHelper.SearchDeviceIsOnline(inParam.serverAddr,
				inParam.serverPort, inParam.deviceID);
		outParam.errorCode = stateCode;
		if(stateCode == 200)
			return true;
		else
			return false;
	}
	
	/**
	 * 获取通道的在线状态
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean getDeviceChannelState(AVP_IN_DeviceState inParam,
			AVP_OUT_DeviceState outParam){
		if (inParam == null || inParam.deviceID == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		String param = null;
		// Returns one StateArray entry per channel. An entry counts as online only when its State
		// is exactly "online", the lowercase string this method compares against.
		param = ProtocolHelper.SearchDeviceChannelIsOnline(inParam.serverAddr,
				inParam.serverPort, inParam.deviceID,inParam.channel);
		// JSON格式如下：{"StateCode":200,"StateArray":[{"channel":1,"State":"offline"}]}
		// 需要对返回值进行处理.
		boolean isSuccess = false;
		try {
			if (param != null) {
				JSONObject json = new JSONObject(param);
				outParam.errorCode = json.optInt(
						"StateCode", -1);
				if (outParam.errorCode == 200) {
					isSuccess = true;
					JSONArray array = json
							.optJSONArray("StateArray");
					if (array != null) {
						int len = array.length();
						for (int i = 0; i < len; i++) {
							String state = array.getJSONObject(i).optString(
									"State");
							if (state.equals("online"))
								outParam.stateList.add(true);
							else
								outParam.stateList.add(false);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 打开布防
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean openDefender(AVP_IN_Defender inParam,
			AVP_OUT_Defender outParam) {
		// Arms the device through SetGuard with a last argument of 1. closeDefender passes 0
		// instead.
		boolean isSuccess = false;
		if (inParam == null || inParam.deviceID == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		int type = -1;
		// The mapping here differs from getDefenderState: type 1 stays -1, while 2 becomes 0 and 4
		// becomes 1.
		switch (inParam.defenderType) {
		case 1:
			type = -1;
			break;
		case 2:
			type = 0;
			break;
		case 4:
			type = 1;
			break;
		default:
			break;
		}
		// Success needs a non-null reply whose StateCode is 200. A missing code defaults to -1.
		String guardInfoJson = ProtocolHelper.SetGuard(inParam.serverAddr,
				inParam.serverPort, inParam.deviceID, inParam.channel, type, 1);
		try {
			if (guardInfoJson != null) {
				JSONObject json = new JSONObject(guardInfoJson);
				outParam.errorCode = json.optInt(
						"StateCode", -1);
				if (outParam.errorCode == 200) {
					isSuccess = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 关闭布防
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean closeDefender(AVP_IN_Defender inParam,
			AVP_OUT_Defender outParam) {
		boolean isSuccess = false;
		if (inParam == null || inParam.deviceID == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		int type = -1;
		switch (inParam.defenderType) {
		case 1:
			type = -1;
			break;
		case 2:
			type = 0;
			break;
		case 4:
			type = 1;
			break;
		default:
			break;
		}
		// Same request as openDefender except the last argument is 0, which closes the guard, with
		// the same type mapping.
		String guardInfoJson = ProtocolHelper.SetGuard(inParam.serverAddr,
				inParam.serverPort, inParam.deviceID, inParam.channel, type, 0);
		try {
			if (guardInfoJson != null) {
				JSONObject json = new JSONObject(guardInfoJson);
				outParam.errorCode = json.optInt(
						"StateCode", -1);
				if (outParam.errorCode == 200) {
					isSuccess = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 设备升级
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean UpdateDevice(AVP_IN_UpdateDevice inParam,
			AVP_OUT_UpdateDevice outParam) {
		// Asks the server to upgrade the device from updateURL. The reply's StateCode goes into
		// errorCode.
		boolean isSuccess = false;
		if (inParam == null || inParam.deviceID == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}

		String guardInfoJson = ProtocolHelper.UpdataDevice(inParam.serverAddr,
				inParam.serverPort, inParam.deviceID, inParam.updateURL);
		// Logs the raw reply at error level. String.valueOf writes "null" when the request
		// returned nothing.
		Log.e("update", String.valueOf(guardInfoJson));

		try {
			if (guardInfoJson != null) {
				JSONObject json = new JSONObject(guardInfoJson);
				outParam.errorCode = json.optInt(
						"StateCode", -1);
				if (outParam.errorCode == 200) {
					isSuccess = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 获取设备升级进度。
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean GetUpgradeDeviceProcess(AVP_IN_UpdateDeviceProgress inParam,
			AVP_OUT_UpdateDeviceProgress outParam) {
		boolean isSuccess = false;
		if (inParam == null || inParam.deviceID == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}

		// The reply is a JSON array, and only its first element is read.
		String guardInfoJson = ProtocolHelper.GetUpgradeDeviceProcess(
				inParam.serverAddr, inParam.serverPort, inParam.deviceID);

		try {
			if (guardInfoJson != null) {
				// 是数组
				JSONObject json = new JSONArray(guardInfoJson).getJSONObject(0);
				// Set before Percent is parsed. A non-numeric or missing Percent throws
				// NumberFormatException after version and state are filled, and the method still
				// returns true.
				isSuccess = true;
				outParam.version = json.optString("Version");
				// A missing Status counts as Idle (0). Downloading gives 1 and Upgrading gives 2.
				// Any other status leaves state as it was.
				String status = json.optString("Status","Idle");
				if("Idle".equals(status)){
					outParam.state =0;
				}
				else if("Downloading".equals(status)){
					outParam.state =1;
				}
				if ("Upgrading".equals(status)) {
					outParam.state = 2;
				}
				outParam.progress = Integer.parseInt(json.optString("Percent"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

    /**
     * 设置设备的wifi功能为打开状态
     * @param inParam
     * @param outParam
     */
    public boolean openWifi(AVP_IN_ControlWifi inParam, AVP_OUT_ControlWifi outParam)
    {
		// Turns on the device's Wi-Fi and succeeds only when StateCode is 200. A parse error
		// returns false with errorCode unchanged.
		if (inParam == null || inParam.deviceID == null) {
			if(outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
         String strWifi = ProtocolHelper.OpenWifi(inParam.serverAddr, inParam.serverPort, inParam.deviceID);
         boolean ret = false;
         if(strWifi != null)
         {
             try
             {
                 JSONObject json = new JSONObject(strWifi);    
                 outParam.errorCode = json.optInt("StateCode", -1);
                if (outParam.errorCode == 200) {
                    ret = true;
                }
             }
             catch (JSONException e)
             {
                 e.printStackTrace();
             }
        }
         return ret;
    }

	/**
	 * 设置设备的wifi功能为关闭状态
	 * @param inParam
	 * @param outParam
	 */
	public boolean closeWifi(AVP_IN_ControlWifi inParam, AVP_OUT_ControlWifi outParam)
	{
		if (inParam == null || inParam.deviceID == null) {
			if(outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
        // Same flow as openWifi, but calls CloseWifi.
        String strWifi = ProtocolHelper.CloseWifi(inParam.serverAddr, inParam.serverPort, inParam.deviceID);
        boolean ret = false;
        if(strWifi != null)
        {
            try
            {
                JSONObject json = new JSONObject(strWifi);    
                outParam.errorCode = json.optInt("StateCode", -1);
               if (outParam.errorCode == 200) {
                   ret = true;
               }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
       }
        return ret;
   }

	/**
	 *  通知设备连接配置的无线ap
	 * @param inParam
	 * @param outParam
	 */
	public boolean connectWifi(AVP_IN_ConnectWifi inParam, AVP_OUT_ConnectWifi outParam)
	{
		if (inParam == null || inParam.deviceID == null) {
			if(outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
        // Sends the SSID, BSSID and password together with the fixed string "true".
        String strWifi = ProtocolHelper.ConnectWifi(inParam.serverAddr, inParam.serverPort, inParam.deviceID,
        		inParam.SSID, inParam.BSSID, "true", inParam.password);
        boolean ret = false;
        if(strWifi != null)
        {
            try
            {
                JSONObject json = new JSONObject(strWifi); 
                // Here success is decided by Status equal to "Success", not by StateCode. On
                // success errorCode is forced to 200; otherwise StateCode, or -1 when it is
                // missing, is copied in.
                String status = json.optString("Status");
                if(status != null && status.equals("Success"))
                {
                	outParam.errorCode = 200;
                	ret = true;
                }
                else
                	outParam.errorCode = json.optInt("StateCode", -1);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
       }
        return ret;
   }
	
	/**
	 * 获取设备的wifi热点信息
	 * @param inParam
	 * @param outParam
	 */
	public boolean getWifiInfo(AVP_IN_GetWifiInfo inParam, AVP_OUT_GetWifiInfo outParam)
	{
		if(inParam == null || inParam.deviceID == null){
			if(outParam != null){
				outParam.errorCode = -1;
			}
			return false;
		}
		String strWifi = ProtocolHelper.GetWifiInfo(inParam.serverAddr, inParam.serverPort, inParam.deviceID,
				inParam.SSID);
		boolean isSuccess = false;
		if (strWifi != null) {
			// Returns true for any non-null reply, even when StateCode is not 200 or the JSON
			// fails to parse.
			isSuccess = true;
			try {
				JSONObject json = new JSONObject(strWifi);
				// A missing StateCode defaults to 200 here, so a reply without a code is accepted
				// and its full text is copied to jsonContent.
				outParam.errorCode = json.optInt(
						"StateCode", 200);
				if (outParam.errorCode == 200) {
					outParam.jsonContent = strWifi;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/** 
	 * 获取设备布撤防预案
	 * @param inParam
	 * @param outParam
	 */
	public boolean getDeviceScene(AVP_IN_GetDeviceScene inParam, AVP_OUT_GetDeviceScene outParam)
	{
		if(inParam == null || inParam.deviceID == null){
			if(outParam != null){
				outParam.errorCode = -1;
			}
			return false;
		}
		
		// The channel is sent as a decimal string. Success needs StateCode 200, or no StateCode at
		// all, and the raw reply is then kept in jsonContent.
		String strScene = ProtocolHelper.GetDeviceScene(inParam.serverAddr, inParam.serverPort, inParam.deviceID,
				String.valueOf(inParam.channelId));
		boolean isSuccess = false;
		if (strScene != null) {
			try {
				JSONObject json = new JSONObject(strScene);
				outParam.errorCode = json.optInt(
						"StateCode", 200);
				if (outParam.errorCode == 200) {
					isSuccess = true;
					outParam.jsonContent = strScene;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/*
	 * 获取即时设备布撤防预案
	 * @param inParam
	 * @param outParam
	 */
	public boolean getDeviceScene_Now(AVP_IN_GetDeviceScene inParam, AVP_OUT_GetDeviceScene outParam)
	{
		if(inParam == null || inParam.deviceID == null){
			if(outParam != null){
				outParam.errorCode = -1;
			}
			return false;
		}
		
		// Same flow as getDeviceScene, but queries the current plan through GetDeviceSceneNow.
		String strScene = ProtocolHelper.GetDeviceSceneNow(inParam.serverAddr, inParam.serverPort, inParam.deviceID,
				String.valueOf(inParam.channelId));
		boolean isSuccess = false;
		if (strScene != null) {
			try {
				JSONObject json = new JSONObject(strScene);
				outParam.errorCode = json.optInt(
						"StateCode", 200);
				if (outParam.errorCode == 200) {
					isSuccess = true;
					outParam.jsonContent = strScene;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

    /**
     * 设置设备布撤防预案
     * @param inParam
     * @param outParam
     */
	public boolean setDeviceScene(AVP_IN_SetDeviceScene inParam, AVP_OUT_SetDeviceScene outParam)
	{
		if(inParam == null || inParam.deviceID == null){
			if(outParam != null){
				outParam.errorCode = -1;
			}
			return false;
		}
		
		// Sends ruleJson with an empty string in the channel position. A missing StateCode again
		// counts as 200.
		String strWifi = ProtocolHelper.SetDeviceScene(inParam.serverAddr, inParam.serverPort, inParam.deviceID, "",inParam.ruleJson);
		boolean isSuccess = false;
		if (strWifi != null) {
			try {
				JSONObject json = new JSONObject(strWifi);
				outParam.errorCode = json.optInt(
						"StateCode", 200);
				if (outParam.errorCode == 200) {
					isSuccess = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
   }
	
	/**
	 * 设备控制云台。
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean ptzControl(AVP_IN_PTZCtrl inParam,
			AVP_OUT_PTZCtrl outParam) {
		if (inParam == null || inParam.deviceID == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		boolean bRet = false;
		// PTZControl returns a status code directly, with no JSON to parse, and errorCode stores
		// it. Only 200 succeeds.
		outParam.errorCode = ProtocolHelper.PTZControl(inParam.serverAddr,
				inParam.serverPort, inParam.deviceID,
				String.valueOf(inParam.channelID), inParam.operation,
				inParam.nH, inParam.nV, inParam.fZ, inParam.duration);
		if (outParam.errorCode == 200)
			bRet = true;
		return bRet;
	}
	
	/**
	 * 设备远程透传json数据
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public boolean transportJson(AVP_IN_TransportJson inParam,
			AVP_OUT_TransportJson outParam) {
		// jsonBack must be non-null up front, because the device's reply is appended to it rather
		// than assigned.
		if (inParam == null || inParam.deviceID == null || outParam == null || outParam.jsonBack == null) {
			if (outParam != null) {
				outParam.errorCode = -1;
			}
			return false;
		}
		String param = null;
		// Sends jsonContent to the device unchanged. The reply wraps the device's answer in a Json
		// object next to StateCode.
		param = ProtocolHelper.PrivateJson(
				inParam.serverAddr, inParam.serverPort, inParam.deviceID,
				inParam.jsonContent);
		// JSON格式如下：{"Json":{},"StateCode":200}
		// 需要对返回值进行处理.
		boolean isSuccess = false;
		try {
			if (param != null) {
				JSONObject json = new JSONObject(param);
				outParam.errorCode = json.optInt(
						"StateCode", -1);
				if (outParam.errorCode == 200) {
					JSONObject jsonObject = json
							.optJSONObject("Json");
					int result = jsonObject
							.optInt("result", -1);
					// Success needs both StateCode 200 and result 1 inside Json. For example, a
					// reply with StateCode 200 and result 0 appends the body to jsonBack but
					// returns false.
					if (result == 1) {
						isSuccess = true;
					}
					String strJson = jsonObject.toString();
					outParam.jsonBack.append(strJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 开启或停止绘制界面。
	 * @param mediaHandle
	 * @param render
	 */
	public void enableRender(AVPHandle mediaHandle, boolean render){
		// Switches drawing on or off for any of the three player types. Null or unknown handles
		// are ignored.
		if (mediaHandle != null) {
			if (mediaHandle instanceof Player) {
				Player player = (Player) mediaHandle;
				player.enableRender(render);
			} else if (mediaHandle instanceof PlayBackPlayer) {
				PlayBackPlayer player = (PlayBackPlayer) mediaHandle;
				player.enableRender(render);
			} else if (mediaHandle instanceof PlayBackCloudPlayer) {
				PlayBackCloudPlayer player = (PlayBackCloudPlayer) mediaHandle;
				player.enableRender(render);
			}
		}
	}

	/**
	 * 通知底层是否启动语音对讲的音频发送。
	 * @param sendVoiceToDevice true: 发送声音给设备。  false: 不发送声音给设备。
	 */
	public void setSendVoiceToDevice(boolean sendVoiceToDevice){
		// Writes a static field on Talker, so the setting covers every talker, including ones
		// already open.
		Talker.sendVoiceToDevice = sendVoiceToDevice;
	}
	
	/**
	 * 通知底层是否发送音频采集数据到应用层。
	 * @param sendVoiceToClient true: 发送声音给应用层。 false: 不发送声音给应用层。
	 */
	public void setSendVoiceToClient(boolean sendVoiceToClient){
		// Passes the setting straight to the static SoundRecord switch. This class keeps no copy
		// of it.
		SoundRecord.sendVoiceToClient(sendVoiceToClient);
	}

}
