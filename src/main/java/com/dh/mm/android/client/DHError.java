/*
 * Holds the integer result codes that the client compares replies against. CFL_ERROR_SUCCESS (200)
 * means success, local client results are in ClientError, and CMS results are in CMSError. Most
 * CMS codes are built by adding an offset to one of two bases, so they fall into a client band and
 * a server band. There is no logic here: the values are read directly wherever a result code is
 * checked.
 */
package com.dh.mm.android.client;

/**
 * Every field is a compile-time constant, so it is read as DHError.X or DHError.CMSError.X without
 * any instance, even though the nested classes are not static. The two bases are used only as
 * starting points for the CMSError values.
 */
public class DHError {
	
	/**
	 * 成功
	 */
	public  static final int CFL_ERROR_SUCCESS = 200;
	
	/**
	 * 客户端异常错误
	 */
	public static final int CLIENT_ERROR_BASE = 420;
	
	/**
	 * Local client results in their own numeric range. Success here is 0, not 200, so a caller
	 * must know which set a value came from before comparing it. Network timeouts use 1001–1002,
	 * and login or user-cancel conditions use 1101–1102.
	 */
	public class ClientError{
		/**
		 * 成功
		 */
		public static final int SUCCESS = 0; 
		/**
		 * 连接超时
		 */
		public static final int NET_CONNECT_TIMEOUT = 1001;
		/**
		 * 等待超时
		 */
		public static final int NET_WAIT_TIMEOUT = 1002;
		/**
		 * 用户未登录
		 */
		public static final int LOGIC_USER_NOT_LOGIN = 1101;
		/**
		 * 用户取消
		 */
		public static final int USER_CANCEL = 1102;
	}
		
	
	/**
	 * 	服务器内部逻辑错误 
	 */	
	public static final int SERVER_ERROR_BASE = 520;
	
	/**
	 * Two successful query codes (201, 202) sit beside the failures. Failures are
	 * CLIENT_ERROR_BASE plus 1–18, which gives 421–438 (CMS_ERROR_NO_USER_NAME_TO_ID is 420 + 2 =
	 * 422). Others are SERVER_ERROR_BASE plus 1–41, which gives 521–561
	 * (CMS_ERROR_SEND_FUN_SVR_REQ_FAIL is 520 + 41 = 561). Declaration order does not follow the
	 * offsets: +8 is declared before +7, and CMS_ERROR_INVALID_USER_ID (+5) is near the end. Each
	 * offset in both ranges is used exactly once, so scan the whole class for a free offset before
	 * adding a code.
	 */
	public class CMSError{

		/**
		 *查询设备成功 201 
		 */
		public static final int CMS_ERROR_QUERY_PU_SUCCESS = 201;
		/**
		 *查询中心成功 202 
		 */
		public static final int CMS_ERROR_QUERY_CENTER_SUCCESS = 202;
		
		/**
		 * 没有有效的用户 
		 */
		public static final int CMS_ERROR_NO_USER_ID = CLIENT_ERROR_BASE + 1;
		/**
		 *{用户名不存在} 
		 */
		public static final int CMS_ERROR_NO_USER_NAME_TO_ID = CLIENT_ERROR_BASE + 2;
		/**
		 * {用户名为空} 
		 */
		public static final int CMS_ERROR_NO_USER_NAME = CLIENT_ERROR_BASE + 3;
		/**
		 *{密码错误} 
		 */
		public static final int CMS_ERROR_PASSWORD_INVALID = CLIENT_ERROR_BASE + 4;
		/**
		 * {用户已被锁定} 
		 */
		public static final int CMS_ERROR_USER_LOCKED = CLIENT_ERROR_BASE + 6;
		/**
		* 无有效的SESSION
		*/
		public static final int CMS_ERROR_NO_SESSION = CLIENT_ERROR_BASE + 8;
		/**
		 * SESSION已经存在 
		 */
		public static final int CMS_ERROR_SESSION_EXIST = CLIENT_ERROR_BASE + 7;
		/**
		* 服务器内已经注册 
		*/
		public static final int CMS_ERROR_SERVER_REGISTERED = CLIENT_ERROR_BASE + 9;
		/**
		 * 服务器没有注册
		 */
		public static final int CMS_ERROR_SERVER_NOT_REGISTER = CLIENT_ERROR_BASE + 10;
		/**
		 * 摄像机ID无效
		 */
		public static final int CMS_ERROR_INVALID_CAMERA_ID = CLIENT_ERROR_BASE + 11;
		/**
		 * 未找到设备 
		 */
		public static final int CMS_ERROR_NO_DEVICE = CLIENT_ERROR_BASE + 12;
		
		/**
		 * 传输媒体实例已存在 
		 */
		public static final int CMS_ERROR_MEDIA_SESSION_EXIST = CLIENT_ERROR_BASE + 13;
		
		/**
		 * 授权时会话已存在 
		 */
		public static final int CMS_ERROR_GRANT_SESSION_EXIST = CLIENT_ERROR_BASE + 14;
		
		/**
		 * 在添加摄像机时摄像机不存在 
		 */
		public static final int CMS_ERROR_NO_CAMERA_ROW = CLIENT_ERROR_BASE + 15;
		
		/**
		 * unknown type
		 */
		public static final int CMS_ERROR_UNKNOWN_TYPE = CLIENT_ERROR_BASE + 16;
		
		/**
		 * 分组过多 
		 */
		public static final int CMS_ERROR_TOO_MANY_GROUP_COUNT = CLIENT_ERROR_BASE + 17;
		
		/**
		 * 太多了 
		 */
		public static final int CMS_ERROR_TOO_MANY = CLIENT_ERROR_BASE + 18;
		/**
		 * 无连接
		 */
		public static final int CMS_ERROR_NO_CONNECTION = SERVER_ERROR_BASE + 1;
		/**
		 * {无效的服务器地址} 
		 */
		public static final int CMS_ERROR_INVALID_SERVER = SERVER_ERROR_BASE + 2;
		/**
		 *{不存在域} 
		 */
		public static final int CMS_ERROR_NO_DOMAIN = SERVER_ERROR_BASE + 3;
		/**
		 * {未找到相匹配的域服务器} 
		 */
		public static final int CMS_ERROR_NO_SERVER_BEAN = SERVER_ERROR_BASE + 4;
		/**
		 * {没有可用的传输媒体服务器} 
		 */
		public static final int CMS_ERROR_NO_MTS_TO_USE = SERVER_ERROR_BASE + 5;
		/**
		 * SESSION已删除
		 */
		public static final int CMS_ERROR_SESSION_DELETE = SERVER_ERROR_BASE + 6;
		/**
		 * 服务器重新连接,需要重新登录 
		 */
		public static final int CMS_ERROR_SERVER_RECONNECT = SERVER_ERROR_BASE + 7;
		/**
		 *无法连接数据库 
		 */
		public static final int CMS_ERROR_DATABASE_ACCESS_FAILED = SERVER_ERROR_BASE + 10;
		/**
		 * data is too long
		 */
		public static final int CMS_ERROR_DATA_TOO_LONG = SERVER_ERROR_BASE + 12;
		/**
		* 无效的用户ID:没有分配任何组 
		*/
		public static final int CMS_ERROR_NO_GROUPS_OF_USER = SERVER_ERROR_BASE + 13;
		/**
		*对DMS的查询录像失败 
		*/
		public static final int CMS_ERROR_QUERY_RECORD_FAILED = SERVER_ERROR_BASE + 14;
		/**
		*不能播放其他用户添加设备的录像 
		*/
		public static final int CMS_ERROR_OTHER_USER_PLAYBACK = SERVER_ERROR_BASE + 15;
		/**
		*已经到达平台回放上限请稍后重试 
		*/
		public static final int CMS_ERROR_REACH_PU_PLAYBACK_LIMIT = SERVER_ERROR_BASE + 16;
		/**
		*没有可用的数据管理服务器 
		*/
		public static final int CMS_ERROR_NO_DMS_TO_USE = SERVER_ERROR_BASE + 17;
		/**
		*设备grant中的域和CMS的域名不一致 
		*/
		public static final int CMS_ERROR_DEV_GRANT_CHANGED = SERVER_ERROR_BASE + 18;
		/**
		*添加CLIENT对象失败 
		*/
		public static final int CMS_ERROR_ADD_CLIENT_FAILED = SERVER_ERROR_BASE + 9;
		/**
		*添加camera对象失败 
		*/
		public static final int CMS_ERROR_ADD_CAMERA_FAILED = SERVER_ERROR_BASE + 8;
		/**
		*添加设备对象失败 
		*/
		public static final int CMS_ERROR_ADD_DVR_FAILED = SERVER_ERROR_BASE + 19;
		/**
		*请求GRANT失败
		*/
		public static final int CMS_ERROR_GRANT_FAILED = SERVER_ERROR_BASE + 20;
		/**
		*SS回放失败 
		*/
		public static final int CMS_ERROR_SS_PLAYBACK_FAILED = SERVER_ERROR_BASE + 21;
		/**
		*已达到系统上限 
		*/
		public static final int CMS_ERROR_REACH_SYSTEM_LIMIT = SERVER_ERROR_BASE + 22;
		/**
		*无效的设备地址 
		*/
		public static final int CMS_ERROR_INVALID_DEVICE_PROVIDER = SERVER_ERROR_BASE + 23;
		/**
		*设备获取跟踪地址时支持有 streamid而没有trackid 
		*/
		public static final int CMS_ERROR_NO_URL = SERVER_ERROR_BASE + 24;
		/**
		*无法获得SS 
		*/
		public static final int CMS_ERROR_NO_SS_TO_USE = SERVER_ERROR_BASE + 25;
		/**
		*查询PUSETUP超时 
		*/
		public static final int CMS_ERROR_PU_QUERY_TIMEOUT = SERVER_ERROR_BASE + 26;
		/**
		*查询PUPLAY失败 
		*/
		public static final int CMS_ERROR_PU_QUERY_RECORD_FAILED = SERVER_ERROR_BASE + 27;
		/**
		*DVR无MTS可用 
		*/
		public static final int CMS_ERROR_NO_MTS_FOR_DEVICE = SERVER_ERROR_BASE + 28;
		/**
		*已在trans/encode/decode已在通话中 
		*/
		public static final int CMS_ERROR_DEVICE_IN_TALKING = SERVER_ERROR_BASE + 29;
		/**
		*DVR当前无通话行为 
		*/
		public static final int CMS_ERROR_DEVICE_NOT_TALKING = SERVER_ERROR_BASE + 30;
		/**
		*编码请求json失败 
		*/
		public static final int CMS_ERROR_ENCODE_PDU = SERVER_ERROR_BASE + 31;
		/**
		*解码请求json失败 
		*/
		public static final int CMS_ERROR_DECODE_PDU = SERVER_ERROR_BASE + 32;
		
		/**
		*无该给条件的录像 
		*/
		public static final int CMS_ERROR_DATABASE_NO_RECORD = SERVER_ERROR_BASE + 11;
		/**
		*无效的用户ID 
		*/
		public static final int CMS_ERROR_INVALID_USER_ID = CLIENT_ERROR_BASE + 5;
		/**
		*设备不在线 
		*/
		public static final int CMS_ERROR_DEIVCE_OFFLINE = SERVER_ERROR_BASE + 37;
		/**
		*下级域异常 
		*/
		public static final int CMS_ERROR_LOWER_DOMAIN_EXCEPTION = SERVER_ERROR_BASE + 38;
		/**
		*无权限 
		*/
		public static final int CMS_ERROR_NO_RIGHT = SERVER_ERROR_BASE + 35;
		/**
		*查询报警失败
		*/
		public static final int CMS_ERROR_QUERY_ALARM_FAILED = SERVER_ERROR_BASE + 36;
		/**
		*未登录下级域 
		*/
		public static final int CMS_ERROR_NOT_LOGIN_LOWER_DOMAIN = SERVER_ERROR_BASE + 34;
		
		/**
		*找不到下级域的域信息 
		*/
		public static final int CMS_ERROR_NOT_FOUND_LOWER_DOMAIN = SERVER_ERROR_BASE + 33;
		/**
		*打开录像呼叫预录 
		*/
		public static final int CMS_ERROR_ALARM_PRE_RECORD_OPENED = SERVER_ERROR_BASE + 39;
		/**
		*重连设备 
		*/
		public static final int CMS_ERROR_RECONNECT_DEVICE = SERVER_ERROR_BASE + 40;
		/**
		* 发送功能服务器请求失败
		*/
		public static final int CMS_ERROR_SEND_FUN_SVR_REQ_FAIL = SERVER_ERROR_BASE + 41;
	}

}
