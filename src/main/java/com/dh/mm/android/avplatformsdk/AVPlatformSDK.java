/*
 * Static entry point for the platform SDK: each method except snapRemotePicture forwards its
 * arguments unchanged to Manager and returns Manager's result. startup and cleanup call static
 * Manager methods, while every other call goes through the Manager.instance() singleton, so all
 * sessions, streams and settings are held in that one shared object. Callers allocate the IN and
 * OUT parameter objects themselves and read success from the boolean return. Work on an open
 * stream, playback or talk session is identified by the AVPHandle the caller passes back in.
 */
package com.dh.mm.android.avplatformsdk;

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
import com.dh.mm.android.avplatformsdk.params.AVP_IN_SnapRemotePicture;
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
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_SnapRemotePicture;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Talk;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_TransportJson;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDevice;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDeviceProgress;
import com.dh.mm.android.client.Manager;

public class AVPlatformSDK {

	/**
	 * Result codes are zero for success and negative for failures; the methods in this class
	 * return booleans or nothing rather than these codes.
	 */
	public static final int AVP_Error_OK = 0;
	public static final int AVP_Error_Invalid_Params = -1;// 无效参数
	public static final int AVP_Error_Invalid_Handle = -2;// 无效句柄
	public static final int AVP_Error_Camera_Not_Exist = -3;
	public static final int AVP_Error_Timeout = -4;// 请求超时
	//打开某条流没有权限时返回的错误码
	public static final int AVP_Error_Request_Media_Failed = -5;
	//回放录像为空的错误码
	public static final int AVP_Error_RECORD_NULL = -6;
	//调用对讲时因为返回json格式为空返回的错误码
	public static final int AVP_Error_Request_Talk_Failed = -8;
	//设备或某一通道不支持对讲时的错误码
	public static final int AVP_Error_Request_Talk_NotSupport = -9;
	//当服务器某些数据出错时返回的错误码
	public static final int AVP_Error_Server_Date_Error = -10;
	/**
	 * 启动云视通SDK，必须全局调用一次
	 * 
	 * @param strAppPackage
	 *            上层应用包名
	 * @return	成功：true;  失败：false
	 */
	public static boolean startup(String strAppPackage)
	{
		// Uses the static Manager.startup, not Manager.instance(), unlike the session methods
		// below.
		return Manager.startup(strAppPackage);
	}

	/**
	 * 扫尾工作
	 */
	public static void cleanup()
	{
		// Counterpart to startup, also a static Manager call rather than one on the singleton.
		Manager.cleanup();
	}

	/**
	 * 登录云视通平台
	 * 
	 * @param inParam
	 *            输入参数
	 * @param outParam
	 *            输出信息
	 * @return	成功：true;	失败：false
	 */
	public static boolean login(AVP_IN_Login inParam, AVP_OUT_Login outParam)
	{
		// Both parameter objects are supplied by the caller and handed to the Manager singleton as
		// they are; the boolean only reports success.
		return Manager.instance().login(inParam, outParam);
	}

	/**
	 * 登出云视通平台
	 * 
	 * @param isForce
	 *            是否强制登出
	 * @return	成功：true;	失败：false
	 */
	public static boolean logout(boolean isForce)
	{
		// isForce is passed straight through; any difference between a forced and a normal logout
		// is decided in Manager.
		return Manager.instance().logout(isForce);
	}

	/**
	 * 打开本地监控图像
	 * 
	 * @param inParam
	 * @param outParam
	 * @return	成功：true;	失败：false
	 */
	public static boolean openMedia(AVP_IN_OpenMedia inParam,
			AVP_OUT_OpenMedia outParam)
	{
		// The handle-taking methods below, such as closeMedia, openAudio, snapLocalPicture,
		// startRecord and enableRender, act on a stream named by an AVPHandle.
		return Manager.instance().openMedia(inParam, outParam);
	}

	/**
	 * 关闭本地监控图像
	 * @param mediaHandle
	 * @return	成功：true;	失败：false
	 */
	public static boolean closeMedia(AVPHandle mediaHandle)
	{
		return Manager.instance().closeMedia(mediaHandle);
	}

	/**
	 * 查询录像列表
	 * 
	 * @param inParam
	 * @param outParam
	 * @return	成功：true;	失败：false
	 */
	public static boolean getRecordList(AVP_IN_QueryRecord inParam,AVP_OUT_QueryRecord outParam) 
	{
		// The public name differs from the Manager method it calls, queryRecord.
		return Manager.instance().queryRecord(inParam, outParam);
	}

	/***
	 * 打开回放
	 * 
	 * @param inParam
	 * @param outParam
	 * @return	成功：true;	失败：false
	 */
	public static boolean openPlayBack(AVP_IN_OpenPlayback inParam, AVP_OUT_OpenPlayBack outParam) {
		// Playback is closed with closePlayBack, not closeMedia, and seekPlayBack also takes the
		// playback handle.
		return Manager.instance().openPlayBack(inParam, outParam);
 	}
	
	/**
	 * 打开云录像回放
	 * 
	 * @param ip
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean openPlayBack4Cloud(String ip, AVP_IN_OpenPlayback inParam, AVP_OUT_OpenPlayBack outParam) {
		// Takes the same parameter types as openPlayBack plus an ip string, and calls a separate
		// Manager method for cloud recordings.
		return Manager.instance().openPlayBack4Cloud(ip, inParam, outParam);
	}
	
	/**
	 * 关闭本地回放
	 * 
	 * @param playBackHandle
	 * @return
	 */
	public static boolean closePlayBack(AVPHandle playBackHandle) {
		// Closes playback handles only; live streams are closed through closeMedia.
		return Manager.instance().closePlayBack(playBackHandle);
	}
	
	/**
	 * 回放跳秒回放
	 * @param playBackHandle
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean seekPlayBack(AVPHandle playBackHandle,AVP_IN_Seek inParam,AVP_OUT_Seek outParam)
	{
		// Needs a handle from an open playback; the seek request and its result travel in inParam
		// and outParam.
		return Manager.instance().seekPlayBack(playBackHandle, inParam, outParam);
	}
	
	/**
	 * 暂停或继续回放
	 * @param mediaHandle
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean pause(AVPHandle mediaHandle,AVP_IN_Pause inParam,AVP_OUT_Pause outParam)
	{
		return Manager.instance().pause(mediaHandle, inParam, outParam);
	}

	/**
	 * 打开某一个通道的声音
	 * 
	 * @param mediaHandle
	 * @return
	 */
	public static boolean openAudio(AVPHandle mediaHandle)
	{
		// Audio is opened and closed per handle, through the pair openAudio and closeAudio.
		return Manager.instance().openAudio(mediaHandle);
	}

	/**
	 * 关闭某一个通道的声音
	 * 
	 * @param mediaHandle
	 * @return
	 */
	public static boolean closeAudio(AVPHandle mediaHandle)
	{
		return Manager.instance().closeAudio(mediaHandle);
	}

	/**
	 * 本地抓拍
	 * 
	 * @param mediaHandle
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean snapLocalPicture(AVPHandle mediaHandle,AVP_IN_SnapLocalPicture inParam, AVP_OUT_SnapLocalPicture outParam) 
	{
		// Works on an already open stream handle, unlike snapRemotePicture, which never reaches
		// Manager.
		return Manager.instance().snapLocalPicture(mediaHandle, inParam, outParam);
	}

	/**
	 * 远程抓拍，当前直接返回false
	 * 
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean snapRemotePicture(AVP_IN_SnapRemotePicture inParam,AVP_OUT_SnapRemotePicture outParam) 
	{
		return false;
	}
	
	/**
	 * Takes no AVPHandle; only inParam and outParam reach Manager, so no open stream is passed
	 * along for this call.
	 */
	public static boolean ptzControl(AVP_IN_PTZCtrl inParam, AVP_OUT_PTZCtrl outParam)
	{
		return Manager.instance().ptzControl(inParam, outParam);
	}

	/**
	 * 开始录制本地的视频
	 * 
	 * @param mediaHandle
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean startRecord(AVPHandle mediaHandle,
			AVP_IN_Record inParam, AVP_OUT_Record outParam) 
	{
		// Recording is tied to a stream handle; stopRecord later takes that kind of handle and
		// nothing else.
		return Manager.instance().startRecord(mediaHandle, inParam, outParam);
	}
	
	/**
	 * 关闭录制本地的视频
	 * @param mediaHandle
	 * @return
	 */
	public static boolean stopRecord(AVPHandle mediaHandle)
	{
		return Manager.instance().stopRecord(mediaHandle);
	}

	/**
	 * 开始对讲
	 * 
	 * @param inParam
	 *            输入参数
	 * @param outParam
	 *            输出信息
	 * @return
	 */
	public static boolean startTalk(AVP_IN_Talk inParam, AVP_OUT_Talk outParam)
	{
		// Starting takes only parameter objects, while stopTalk takes an AVPHandle instead.
		return Manager.instance().startTalk(inParam, outParam);
	}

	/**
	 * 停止对讲
	 * 
	 * @param talkHandle
	 * @return
	 */
	public static boolean stopTalk(AVPHandle talkHandle) 
	{
		return Manager.instance().stopTalk(talkHandle);
	}

	/**
	 * 获取设备在线状态
	 * 
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean getDeviceOnlineState(AVP_IN_DeviceState inParam,AVP_OUT_DeviceState outParam)
	{
		// Forwards to Manager.getDeviceState; the channel-level variant below takes the same
		// parameter types but calls getDeviceChannelState.
		return Manager.instance().getDeviceState(inParam, outParam);
	}

	/**
	 * 获取设备通道在线状态
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean getDeviceChannelOnlineState(AVP_IN_DeviceState inParam,AVP_OUT_DeviceState outParam)
	{
		return Manager.instance().getDeviceChannelState(inParam, outParam);
	}
	
    /**
     * 获取设备布防状态
     * @param inParam
     * @param outParam
     * @return
     */
	public static boolean getDefenderState(AVP_IN_Defender inParam,AVP_OUT_Defender outParam)
	{
		// The three defender methods share AVP_IN_Defender and AVP_OUT_Defender; the action is
		// picked by which Manager method is called.
		return Manager.instance().getDefenderState(inParam, outParam);
	}

	/**
	 * 设置设备布防
	 * 
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean openDefender(AVP_IN_Defender inParam,AVP_OUT_Defender outParam)
	{
		return Manager.instance().openDefender(inParam, outParam);
	}

	/**
	 * 取消设备布防
	 * 
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean closeDefender(AVP_IN_Defender inParam,AVP_OUT_Defender outParam) 
	{
		return Manager.instance().closeDefender(inParam, outParam);
	}
	
	/**
	 * 升级设备
	 */
	public static boolean UpdateDevice( AVP_IN_UpdateDevice inParam , AVP_OUT_UpdateDevice outParam ){
		// Pairs with GetUpgradeDeviceProcess, which queries progress with its own parameter types.
		return Manager.instance().UpdateDevice( inParam ,outParam );
	}
	
	/**
	 * 查询升级进度
	 */
	public static boolean GetUpgradeDeviceProcess( AVP_IN_UpdateDeviceProgress inParam , AVP_OUT_UpdateDeviceProgress outParam ){
		return Manager.instance().GetUpgradeDeviceProcess( inParam , outParam );
	}

	/**
	 * 获取所有可连接的wifi列表
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean getWifiInfo(AVP_IN_GetWifiInfo inParam, AVP_OUT_GetWifiInfo outParam)
	{
		// Wifi list, open, close and connect each forward to the Manager method of the same name.
		return Manager.instance().getWifiInfo(inParam, outParam);
	}

    /**
     * 打开wifi功能
     * @param inParam
     * @param outParam
     * @return
     */
	public static boolean openWifi(AVP_IN_ControlWifi inParam, AVP_OUT_ControlWifi outParam) 
	{
		// openWifi and closeWifi share the AVP_IN_ControlWifi and AVP_OUT_ControlWifi types.
		return Manager.instance().openWifi(inParam, outParam);
	}

    /**
     * 关闭wifi功能
     * @param inParam
     * @param outParam
     * @return
     */
	public static boolean closeWifi(AVP_IN_ControlWifi inParam, AVP_OUT_ControlWifi outParam) 
	{
		return Manager.instance().closeWifi(inParam, outParam);
	}
	
	/**
	 * 连接wifi
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean connectWifi(AVP_IN_ConnectWifi inParam,AVP_OUT_ConnectWifi outParam) 
	{
		return Manager.instance().connectWifi(inParam, outParam);
	}

	/**
	 * 获取设备场景
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean getDeviceScene(AVP_IN_GetDeviceScene inParam,AVP_OUT_GetDeviceScene outParam)
	{
		// getDeviceScene and getDeviceScene_Now take the same types and differ only in the Manager
		// method they call.
		return Manager.instance().getDeviceScene(inParam, outParam);
	}
	
	/**
	 * 实时获取设备场景
	 */
	public static boolean getDeviceScene_Now(AVP_IN_GetDeviceScene inParam,AVP_OUT_GetDeviceScene outParam)
	{
		return Manager.instance().getDeviceScene_Now(inParam, outParam);
	}

	/**
	 * 设置设备场景
	 * @param inParam
	 * @param outParam
	 * @return
	 */
	public static boolean setDeviceScene(AVP_IN_SetDeviceScene inParam,AVP_OUT_SetDeviceScene outParam)
	{
		return Manager.instance().setDeviceScene(inParam, outParam);
	}
	
	/**
	 * Forwards a JSON request through Manager; the request content comes from inParam alone.
	 */
	public static boolean transportJson(AVP_IN_TransportJson inParam, AVP_OUT_TransportJson outParam)
	{
		return Manager.instance().transportJson(inParam, outParam);
	}
	
	/**
	 * 设置是否渲染图像
	 * 
	 * @param mediaHandle
	 * @param render
	 */
	public static void enableRender(AVPHandle mediaHandle,boolean render)
	{
		// Returns nothing, so a bad handle or a failure is not reported to the caller here.
		Manager.instance().enableRender(mediaHandle, render);
	}
	
	public static void setSendVoiceToDevice(boolean sendVoiceToDevice)
	{
		// Takes no handle, so the flag is handed to the Manager singleton as a whole rather than
		// to one stream.
		Manager.instance().setSendVoiceToDevice(sendVoiceToDevice);
	}
	
	public static void setSendVoiceToClient(boolean sendVoiceToClient)
	{
		// Same pattern as setSendVoiceToDevice, for audio going the other way.
		Manager.instance().setSendVoiceToClient(sendVoiceToClient);
	}
}
