/*
 * Plain data holder for one device's login-time facts and capabilities, with public fields that
 * other code reads and writes directly and no logic of its own. In this document
 * LoginResponse.Deserialize fills the identity, counts and flags from the login reply header, and
 * parses strMac and strBackRandom out of the reply's text body. The capability fields from
 * StreamCap down start at -1 or null until something assigns them.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;

import java.util.HashMap;

public class Afk_dvrdevice_info {
	
	/**
	 * Keys naming kinds of device information; nothing in this class reads them.
	 */
	public enum afk_device_info_type {
    	dit_special_cap_flag,
    	dit_protocol_version,
    	dit_talk_encode_type,
    	dit_recordprotocol_type,
    	dit_logprotocol_type,
    	dit_session_id,
    	dit_ether_flag,
    	dit_talk_use_mode,
    	dit_card_query,
    	dit_alarmin_num,
    	dit_talk_encode_list,
    	dit_audio_alarmin_num,
    	dit_dev_type,
    	dit_alarm_listen_use_mode,
    	dit_multiplay_flag,
    	dit_heart_beat,
    	dit_device_task,
    	dit_execute_task,
    	dit_online_flag,
    	dit_config_authority_mode,
    	dit_user_name,
    	dit_set_callback,
    	dit_asyn_timeout,
    	dit_firstqueryrecord_flag,
    	dit_nvd_playback_flag,
    	dit_svr_alarm_flag,
    	dit_ether_info,
    	dit_login_device_flag,
    	dit_quick_config,
    	dit_cleanres_flag,
		dit_talk_channel_flag,
    	dit_gently_playback_flag,
	}
	
	/**
	 * config版本
	 * */
	public enum config_version_type {
		
		/**二进制的config版本*/
		binary,
		/**CPV F5*/
		f5,
		/**CPV F6*/
		f6,
	}
	
	/**
	 * LoginResponse sets this to the internal numeric type mapped from byte 12 of the login reply,
	 * not to the raw byte.
	 */
	public int type;    //设备类型
	public int channelcount;//通道个数
	public int alarminputcount;//报警输入个数
	public int alarmoutputcount;//报警输出个数
	public int enctype;//音频编码类型
	public boolean ispreview;//是否支持预览
	public boolean istrans;//是否支持透明传输
	public boolean istalk;//是否支持语音对讲
	public boolean ispal;
	public int version;
	public int protocol_version;
	public String szDevType;
	public boolean bAutoRegister;
	public String strMac;//MAC地址
	/**
	 * LoginResponse copies these four bytes from offset 16 of the login reply.
	 */
	public byte[] sessionId;
	public String strRandom;//对称加密随机数
	/**
	 * LoginResponse sets this from the text after "Authorization:" in the reply body.
	 */
	public String strBackRandom;
	
	public int AnalogChnNum;
	public int IsQuickConfig;
	/**是否时云登录*/
	public boolean mBCloud = false;
	
	public int StreamCap = -1;
	public int ImageSizeMask = -1;
	public int EncodeModeMask = -1;
	public int []  ImageSizeMask_Assi = null;
	public int MaxEncodePower = -1;//DVR支持通道的总能力
	public int MaxSupportChannel = -1;//支持音频对讲的通道个数 0- MaxSupportChannel（这两个参数用来控制对讲限制的通道）
	public int mbEncodeCap= -1;//编码能力集
	public ClassPrevideoCapture [] mPreCapture = null;
	public HashMap<Integer , Integer> mExtraMap = null;//cpvF6视频的最大宽和高
	public HashMap<Integer , Integer> mMainMap = null;//cpv F6视频的最大宽和高
	public config_version_type config_vresion = null;//config协议版本
}
