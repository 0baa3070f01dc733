/*
 * Static gateway to native device-control code. The static block loads the native libraries when
 * the class is first initialized, which must happen before any native method here can be bound.
 * Each native method takes a device address and port, usually with account details, and returns an
 * int status or a String whose format is defined on the native side. The int constants give
 * channel, record search, guard type and guard state values.
 */
package com.dh.mm.android.client;

public class ProtocolHelper {
	
	static {
		// System.loadLibrary throws UnsatisfiedLinkError if a library cannot be found, which fails
		// class initialization; later uses of the class then throw NoClassDefFoundError.
		System.loadLibrary("DHMobileApi");
		System.loadLibrary("dh2http");
		System.loadLibrary("netmodule");
		System.loadLibrary("openssl");
		System.loadLibrary("HSLauncher");
	}
	
	static final public int AVP_channelID_All = -1;// 全部通道
	
	static final public int AVP_Search_Type_Manual = 0;// 手动录像
	static final public int AVP_Search_Type_Event = 1;// 报警录像
	static final public int AVP_Search_Type_All = 2;// 全部录像
	
	/*guard type defines*/
	static final public int AVP_GUARD_TYPE_MD = 0;// 移动侦测
	static final public int AVP_GUARD_TYPE_Pir = 1;// 红外对射
	static final public int AVP_GUARD_TYPE_either = 2;// 双探测器
	static final public int AVP_GUARD_TYPE_all = -1;// 全部通道
	
	static final public int AVP_GUARD_State_OFF = 0;// 非布防
	static final public int AVP_GUARD_State_ON = 1;// 布防
	
	
	/**
	 * The listener crosses to native code as a plain Object, so its type is not checked at compile
	 * time.
	 */
	static public native int SetNetListener(Object netListener);
	static public native int SearchDeviceIsOnline(String devIP, int devPort, String devID);
	/**
	 * Takes a session id instead of a password, as SetGuard does.
	 */
	static public native String SearchDeviceChannelIsOnline(String devIP, int devPort, String devID, int sessionID);
	/**
	 * Begin and end times are passed as strings, so their format is whatever the native side
	 * parses.
	 */
	static public native String RecordNumbers(String devIP, int devPort, String userName, String password, int channelID, String beginTime, String EndTime);
	static public native String SearchRecordItems(String devIP, int devPort, String userName, String password, int channelID, String beginTime, String EndTime, String type);
	static public native String GetRecordBitmap(String devIP, int devPort, String userName, String password, String type, String playFileInfo);
	/**
	 * Takes no password and gives the image size as a string.
	 */
	static public native String CaptureImage(String devIP, int devPort, String userName, int channelID, String imgsize);
	
	/* guard info */
	static public native String GetGuard(String deviceIP, int devPort, String userName, int sessionID, int nGuardType);
	/**
	 * Identifies the caller by user name and session id rather than a password.
	 */
	static public native String SetGuard(String deviceIP, int devPort, String userName, int sessionID, int nGuardType, int nGuardState);
	
	/*attribution*/
	static public native String GetAttribution(String deviceIP, int devPort, String userName, String password);
	/*update*/
	static public native String UpdataDevice(String deviceIP, int devPort, String userName, String device_ID);
	/*upgrade*/
	static public native String GetUpgradeDeviceProcess(String deviceIP, int devPort, String userName);
	/*set XHSPV */
	static public native int SetXHSPVValue(String value);
	/*设置wsse鉴权接口*/
	static public native int SetWSSEUserPassWord(String account, String password);
	/**
	 * The Wi-Fi parameters ensp, essid and authtype are all passed as strings.
	 */
	static public native String ConnectWifi(String deviceIP, int devPort, String userName, String password,String ensp,String essid,String authtype);
	
	static public native String SetDeviceScene(String deviceIP, int devPort, String userName, String password, String Device_ID);
	static public native String GetDeviceScene(String deviceIP, int devPort, String userName, String password);
	static public native String GetDeviceSceneNow(String deviceIP, int devPort, String userName, String password);


	/**
	 * The speed is the only double here; duration, state and channel are ints, and the command
	 * itself sits in configBuf.
	 */
	static public native int PTZControl(String deviceIP, int devPort, String userName, String password, String configBuf, int channel, int dwDuration, double dwSpeed, int dwState);
	
	/**
	 * Passes a prepared request through with no password.
	 */
	static public native String PrivateJson(String deviceIP, int devPort, String userName, String request_Data_Cmd);
	static public native String TransferRTSPAddress(String deviceIP, int devPort, String userName, String password, String channelId, String protoType, String mediaType, String request_Data_Cmd);
	/**
	 * Subscribing takes a timeout in seconds; UnsubscribeZBDeviceDiscovery below takes none.
	 */
	static public native int SubscribeZBDeviceDiscovery(String deviceIP, int devPort,String userName, String password, int timeOutSeconds);
	static public native int UnsubscribeZBDeviceDiscovery(String deviceIP, int devPort,String userName, String password);
	/**
	 * These per-device calls name their target by its id string and return an int status.
	 */
	static public native int AlarmReset(String deviceIP, int devPort,String userName, String password, String id, String data5);
	static public native int ManualSwitch(String deviceIP, int devPort, String userName, String password, String id, String data5);
	static public native int DeleteZBDevice(String deviceIP, int devPort, String userName, String password, String id);
	static public native int RenameZBDevice(String deviceIP, int devPort, String userName, String password, String id, String name);
	/**
	 * Returns a String, while the similar TimeSwitch returns an int.
	 */
	static public native String CountdownSwitch(String deviceIP, int devPort, String userName, String password, String data3, String data4, int data5);
	static public native int TimeSwitch(String deviceIP, int devPort, String userName, String password, String data3, String data4);
	static public native String GetZBDevicePowerConsumption(String deviceIP, int devPort, String userName, String password, String id);
	static public native String GetZBDeviceMonthPowerConsumption(String deviceIP, int devPort, String userName, String password, String id, String month);
	static public native String GetZBDeviceRealPower(String deviceIP, int devPort, String userName, String password, String id);
	static public native String GetZBDeviceInfo(String deviceIP, int devPort, String userName, String password, String id);
	/**
	 * Takes an HTTPS port and a raw payload, with no password.
	 */
	static public native String Dahua3Json(String DeviceIP, int httpsport, String username, String sendData);
	static public native String SwitchConfig(String DeviceIP,int httpsport,String username,String password,String configid);
	static public native int SwitchScene(String deviceIP, int devPort, String userName, String password, String sceneId);
	/**
	 * Adding returns a String, while DenyZBDevice returns an int.
	 */
	static public native String AddZBDevice(String deviceIP, int devPort, String userName, String password);
	static public native int DenyZBDevice(String deviceIP, int devPort, String userName, String password);
	/**
	 * Closing and opening Wi-Fi take no password.
	 */
	static public native String CloseWifi(String deviceIP, int devPort, String userName);
	static public native String OpenWifi(String deviceIP, int devPort, String userName);
	static public native String GetWifiInfo(String deviceIP, int devPort, String userName, String password);
	
	/**
	 * Sets the scene definition from a request string; GetSceneDefine returns a String.
	 */
	static public native int SceneDefine(String deviceIP, int devPort, String userName, String password, String request_Data_Cmd);
	static public native String GetSceneDefine(String deviceIP, int devPort, String userName, String password);

}
