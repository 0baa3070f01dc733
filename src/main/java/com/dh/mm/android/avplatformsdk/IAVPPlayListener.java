package com.dh.mm.android.avplatformsdk;

import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.dh.mm.android.client.PlayPosInfo;

/**
 * Playback events keyed by handle; one listener may serve several handles.
 */
public interface IAVPPlayListener 
{
	/**
	 * 播放线程开始回调
	 * @param mediaHandle	监视监控图像句柄
	 */
	void onPlaybackStart(AVPHandle mediaHandle);	
	
	/**
	 * 播放线程结束回调
	 * @param mediaHandle	监视监控图像句柄
	 */
	void onPlaybackFinish(AVPHandle mediaHandle);

	/**
	 * 视频码流数据回调
	 * @param playHandle
	 * @param videoData
	 * @param dataLen
	 * @param type
	 */
	void onMediaData(AVPHandle playHandle, byte[] videoData, int dataLen, int type);

	/**
	 * 视频分辨率发生变化
	 * @param plyHandle
	 * @param Width
	 * @param Height
	 */
	void onResolutionChanged(AVPHandle plyHandle, int Width, int Height);

	/**
	 *  返回当前播放进度
	 *  
	 * @param playHandle
	 * @param posInfo	当前进度
	 */
	void onPlayPosition(AVPHandle playHandle, PlayPosInfo posInfo);

	/**
	 * 播放断开 
	 * @param playHandle
	 */
	void onPlayDisConnect(AVPHandle playHandle);

	/**
	 * 不支持分辨率
	 * @param plyHandle
	 * @param Width
	 * @param Height
	 */
	void onUnSupportSolution(AVPHandle plyHandle,int Width, int Height);
}
