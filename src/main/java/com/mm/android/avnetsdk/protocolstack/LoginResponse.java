/*
 * Decodes the device's login reply into an Afk_dvrdevice_info, plus a few flags kept on this
 * object. The 32-byte header supplies the status, result code, device-type byte and counts. The
 * type byte is mapped to an internal numeric type and a name, and that numeric type drives the
 * DvrCap lookups for alarm counts and talk and transfer ability. The text after the header is then
 * scanned for Authorization, Mac, Realm and Random fields. Deserialize must run before the getters
 * return meaningful data.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.param.DvrCap;

import java.io.UnsupportedEncodingException;

/**
 * 登录回复
 * 
 */
public class LoginResponse implements IPDU {

	/**
	 * A nonzero status byte with result code 13 is still treated as success.
	 */
	private final static int MD5ERRORCODE = 13;
	/**
	 * Starts true and is cleared only by a null or short reply, or by a nonzero status byte whose
	 * code is not 13.
	 */
	private boolean m_bLoginSuccess = true;
	private Afk_dvrdevice_info m_stuDevInfo = new Afk_dvrdevice_info();
	private int m_resultCode;
	private int m_card_Query_Info;
	private int m_multiPlayEnable;
	private int m_isQuickConfig;
	
	public boolean isLoginSuccess() {
		return m_bLoginSuccess;
	}

	public void setLoginSuccess(boolean m_bLoginSuccess) {
		this.m_bLoginSuccess = m_bLoginSuccess;
	}

	public Afk_dvrdevice_info getM_stuDevInfo() {
		return m_stuDevInfo;
	}

	public int getM_resultCode() {
		return m_resultCode;
	}

	/**
	 * 返回硬盘录像机是否支持硬盘录像查询
	 * 
	 * @return 0不查询，1查询
	 */
	public int getM_card_Query_Info() {
		 return m_card_Query_Info;
	}

	public int getM_multiPlayEnable() {
		return m_multiPlayEnable;
	}

	public int getM_isQuickConfig() {
		return m_isQuickConfig;
	}
	
	public byte[] Serialize() {
		return null;
	}

	public boolean Deserialize(byte[] serialize) {

		// Anything shorter than the 32-byte header fails before any field is read.
		if (serialize == null || serialize.length < 32) {
			m_bLoginSuccess = false;
			return false;
		}
		m_resultCode = serialize[9];
		if (serialize[8] != (byte) 0) {
			if (m_resultCode != MD5ERRORCODE) {
				m_bLoginSuccess = false;
			}
		}
		// Byte 12 is read unsigned, so 0xFF is 255 and reaches its own case.
		int type = serialize[12] & 0xFF;
		int deviceType;
		switch (type) {
		case 0x00:
			deviceType = 10;
			m_stuDevInfo.szDevType = "DHDVR_HB";
			break;

		case 0x01:
			deviceType = 9;
			m_stuDevInfo.szDevType = "DHDVR_GB";
			break;

		case 0x02:
			deviceType = 8;
			m_stuDevInfo.szDevType = "DHDVR_LB";
			break;

		case 0x03:
			deviceType = 2;
			m_stuDevInfo.szDevType = "DHDVR_NONREALTIME";
			break;

		case 0x04:
			deviceType = 15;
			m_stuDevInfo.szDevType = "DHDVR_ATM";
			break;
			
		case 0x05:
			deviceType = 23;
			m_stuDevInfo.szDevType = "DHNVS_NVS_S";
			break;

		case 0x06:
			deviceType = 24;
			m_stuDevInfo.szDevType = "DHNVS_NVS_E";
			break;

		case 0x07:
			deviceType = 16;
			m_stuDevInfo.szDevType = "DHDVR_NB";
			break;

		case 0x08:
			deviceType = 17;
			m_stuDevInfo.szDevType = "DHDVR_LN";
			break;

		case 0x09:
			deviceType = 18;
			m_stuDevInfo.szDevType = "DHDVR_BAV";
			break;

		case 0x0A:
			deviceType = 21;
			m_stuDevInfo.szDevType = "DHDVR_NVS_B";
			break;

		case 0x0B:
			deviceType = 22;
			m_stuDevInfo.szDevType = "DHNVS_NVS_H";
			break;

		// This type returns false at once with result code 11, leaving the device info without
		// counts or session, though isLoginSuccess may still report true.
		case 0x0C:
			m_stuDevInfo.szDevType = "DH_NVD_SERIAL";
			m_resultCode = 11;
			return false;

		case 0x32:
			deviceType = 19;
			m_stuDevInfo.szDevType = "DHSDIP";
			break;

		case 0x33:
			deviceType = 20;
			m_stuDevInfo.szDevType = "DHIPC";
			break;
		
		case 0x37:
			deviceType = 20;
			m_stuDevInfo.szDevType = "DH_IPC_400";
			break;	
		
		case 0x3C:
			deviceType = 20;
			m_stuDevInfo.szDevType = "DH_IPC_A6";
			break;	
		case 0x3D:
			deviceType = 27;
			m_stuDevInfo.szDevType = "DH_DVR_N5";
			break;	
		
		case 0x3E:
			deviceType = 28;
			m_stuDevInfo.szDevType = "DH_DVR_MIX_DVR";
			break;	
			
		// Type 0x3F is split by byte 13: 0x01 gives type 30, anything else gives 29.
		case 0x3F:
			if(serialize[13] == 0x01)
			{
				deviceType = 30;
				m_stuDevInfo.szDevType = "DH_SVR_BS";
			}else
			{
				deviceType = 29;
				m_stuDevInfo.szDevType = "DH_SVR_SERIAL";
			}
			break;	
			
		case 0x41:
			deviceType = 31;
			m_stuDevInfo.szDevType = "DH_NVR_SERIAL";
			break;
			
		case 0x42:
			deviceType = 32;
			m_stuDevInfo.szDevType = "DH_DVR_N51";
			break;
			
		case 0x43:
			deviceType = 33;
			m_stuDevInfo.szDevType = "DH_ITSE_SERIAL";
			break;
		case 0x44:
			deviceType = 34;
			m_stuDevInfo.szDevType = "DH_ITC_SERIAL";
			break;
		case 0x46:
			deviceType = 35;
			m_stuDevInfo.szDevType = "DH_ITC_HWS";
			break;
		// For 0xFF the name is the body text; its length comes from byte 4, capped by the bytes
		// actually present.
		case 0xFF:
			deviceType = 25;
			m_stuDevInfo.szDevType = new String(serialize, 32, Math.min(serialize[4] & 0xFF, serialize.length - 32));
			break;

		default:
			deviceType = 25;
			m_stuDevInfo.szDevType = "Unknown device type.";
			break;
		}

		Log.d("aa", "deviceType: " + m_stuDevInfo.szDevType);
		// Signed shift of byte 3: 0x30 gives version 3.
		m_stuDevInfo.protocol_version = serialize[3] >> 4;
		byte[] seeeionByte = new byte[4];
		System.arraycopy(serialize, 16, seeeionByte, 0, 4);
		m_stuDevInfo.sessionId = seeeionByte;
		m_stuDevInfo.type = deviceType;
		// The signed byte is made positive, so 0x90 (-112) reads as 112 channels.
		m_stuDevInfo.channelcount = Math.abs((int) serialize[10]);
		m_stuDevInfo.ispreview = serialize[1] != (byte) 0;
		m_stuDevInfo.ispal = serialize[28] == (byte) 0;
		m_stuDevInfo.version = 0;
		m_stuDevInfo.enctype = (int) serialize[0x0b];
		m_stuDevInfo.alarminputcount = DvrCap.alarminputCount(
				m_stuDevInfo.type, serialize);

		m_stuDevInfo.alarmoutputcount = DvrCap.alarmoutputCount(
				m_stuDevInfo.type, serialize);
		m_stuDevInfo.istrans = DvrCap.transability(m_stuDevInfo.type);
		m_stuDevInfo.istalk = DvrCap.talkability(m_stuDevInfo.type);
		
		// Only bit 3 of byte 31 counts: 0x0C gives 1, 0x04 gives 0.
		m_card_Query_Info = ((int)serialize[31] & 0x08) != 0 ? 1 : 0;//CPVF5硬盘录像查询标识，第3位是否去硬盘查询,等于0是查询区域服务器；等于1 直接查询录像机上的硬盘录像
		// The raw signed byte 1, the same byte that sets ispreview.
		m_multiPlayEnable  = serialize[1];//当前音视频连接设置，判断是否开启多媒体 流服务
		m_isQuickConfig = (int)serialize[20];
		m_stuDevInfo.IsQuickConfig = m_isQuickConfig;
		
		m_stuDevInfo.AnalogChnNum = serialize[29];
		
        String strAuthorization = null;
		try {
			strAuthorization = new String(serialize, 32, serialize.length - 32, "utf-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(strAuthorization != null && !strAuthorization.trim().equals(""))
		{
			String temp;
			// Each field runs from its last "Key:" occurrence to the next CRLF or the end of the
			// body, untrimmed; "Mac:00AB\r\n" gives strMac "00AB". An absent field leaves its
			// target unchanged.
			String start = "Authorization:";
			if (strAuthorization.contains(start)) 
			{
				int Start = strAuthorization.lastIndexOf(start)
						+ start.length();
				int end = strAuthorization.indexOf("\r\n", Start);
				if (end < 0)
					end = strAuthorization.length();
				temp = strAuthorization.substring(Start, end);
				m_stuDevInfo.strBackRandom = temp;
			}
			start = "Mac:";
			if (strAuthorization.contains(start))
			{
				int Start = strAuthorization.lastIndexOf(start)
						+ start.length();
				int end = strAuthorization.indexOf("\r\n", Start);
				if (end < 0)
					end = strAuthorization.length();
				temp = strAuthorization.substring(Start, end);
				m_stuDevInfo.strMac = temp;
			}
			
			String realm = "Realm:";
			if (strAuthorization.contains(realm))
			{
				int Start = strAuthorization.lastIndexOf(realm)
						+ realm.length();
				int end = strAuthorization.indexOf("\r\n", Start);
				if (end < 0)
					end = strAuthorization.length();
				temp = strAuthorization.substring(Start, end);
				mRealmStr = temp;
			}
			
			String random = "Random:";
			if (strAuthorization.contains(random))
			{
				int Start = strAuthorization.lastIndexOf(random)
						+ random.length();
				int end = strAuthorization.indexOf("\r\n", Start);
				if (end < 0)
					end = strAuthorization.length();
				temp = strAuthorization.substring(Start, end);
				mRandomStr = temp;
			}
		}
		return m_bLoginSuccess;
	}
	/**
	 * Set only when the reply body carries Realm: or Random: lines; otherwise null.
	 */
	public String mRealmStr;
	public String mRandomStr;

}
