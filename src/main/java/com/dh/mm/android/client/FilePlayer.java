/*
 * Plays a recorded file onto a given surface through AVPlaySDK. play() opens the file and binds
 * the view, with this object as the callback listener, and stop() closes the handle. The pause,
 * seek, speed, single-frame, audio and snapshot calls all act on that handle, so they are
 * meaningful only between play() and stop(). Playback callbacks go to an optional PlayerListener,
 * tagged with the flag given to setPalyerListener, so one listener can serve several players.
 */
package com.dh.mm.android.client;

import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.avplaysdk.render.BasicSurfaceView;

import java.io.File;

public class FilePlayer implements IPlayListener{

	/**
	 * Null until play() succeeds and null again after stop(). Several methods check it and return
	 * -1 or false; the others pass it on unchecked.
	 */
	private IPlayHandle m_hPlayHandle = null;
	private SurfaceView mBasicGLSurfaceView = null;
	private boolean mHighVersion;
	private String mFilePath = null;
	private PlayerListener mPlayerListener;
	private PlayerState mPlayerState;
	/**
	 * Passed back on every listener call to identify this player.
	 */
	private int mFlg = 0;
	public FilePlayer(SurfaceView basicGLSurfaceView,boolean highVersion,String filePath)
	{
		mBasicGLSurfaceView = basicGLSurfaceView;
		mHighVersion = highVersion;
		mFilePath = filePath;
		mPlayerState = PlayerState.Stop;
			
	}
	
	public void setPalyerListener(int flg,PlayerListener playerListener){
		mPlayerListener = playerListener;
		mFlg = flg;
	}
	
	public int play()
	{
		boolean bRetValue = false;
		if(null == mBasicGLSurfaceView)
		{
			
		}
		
		//打开回放流，只能打开回放流，mFilePath为带路径的文件名
		m_hPlayHandle = AVPlaySDK.openFile(mFilePath,false);
		if (null == m_hPlayHandle)
		{
			return -1;
		}

		//绑定回调函数
		if (true == mHighVersion)
		{//基于GLSurfaceView
			bRetValue = AVPlaySDK.play(m_hPlayHandle, (BasicGLSurfaceView)mBasicGLSurfaceView, this);
		}
		else
		{//基于SurfaceView
			bRetValue = AVPlaySDK.play(m_hPlayHandle, (BasicSurfaceView)mBasicGLSurfaceView, this);
		}
		if (!bRetValue)
		{
			//播放失败，释放句柄资源
			AVPlaySDK.closeStream(m_hPlayHandle);
			m_hPlayHandle = null;
			return -1;
		}
		else
		{
			mPlayerState = PlayerState.Playing;
			return 0;
		}
	}
	
	public boolean pausePlayback(boolean bPause)
	{
		boolean bRet = AVPlaySDK.pause(m_hPlayHandle, bPause);
		synchronized (mPlayerState) {
			// The state becomes Pause only when pausing succeeded. A failed pause or any resume
			// leaves it Playing.
			if (bPause && bRet)
			{//播放暂停
				mPlayerState = PlayerState.Pause;
			}
			else
			{//播放启动
				mPlayerState = PlayerState.Playing;
			}
			return bRet;
		}
		
	}
	
	public int stop()
	{
		synchronized (mPlayerState) {
			AVPlaySDK.stop(m_hPlayHandle);
			AVPlaySDK.closeFile(m_hPlayHandle);
			m_hPlayHandle = null;
			mPlayerState = PlayerState.Stop;
			return 0;
		}
	}
	
	/**
	 * Pauses, moves the position, then always resumes, even if the move failed. Returns -1 only
	 * when setPlayPos fails.
	 */
	public int seekPlay(int time) {

		pausePlayback(true); 
		boolean ret = AVPlaySDK.setPlayPos(m_hPlayHandle,time); 
		pausePlayback(false);
		if(ret==false)return -1; else return 0;
	}

	public int setPlaySpeed(int nMultiSpeed)
	{
		if (m_hPlayHandle == null)
			return -1;
		
		return AVPlaySDK.setPlaySpeed(m_hPlayHandle, nMultiSpeed) ? 0 : -1;
	}
	
	public int getPlaySpeed()
	{
		if (m_hPlayHandle == null)
			return -1;
  
		return AVPlaySDK.getPlaySpeed(m_hPlayHandle);
	}
	
	/*
	* 按帧播放
	*/
	public void setPlayOneFrameMode(boolean  byFrame)
	{
		if (null != mBasicGLSurfaceView)
		{
			AVPlaySDK.setPlayOneFrameMode(m_hPlayHandle, byFrame);
		}
	}
	
	public void playOneFrame()
	{
		if (null != mBasicGLSurfaceView)
		{
			AVPlaySDK.playOneFrame(m_hPlayHandle);
		}
	}
	
	public boolean playSound()
	{
		if(m_hPlayHandle==null){
			return false;
		}
		return AVPlaySDK.openAudio(m_hPlayHandle);

	}
	
	public boolean stopSound()
	{
		if(m_hPlayHandle==null){
			return false;
		}
		return AVPlaySDK.closeAudio(m_hPlayHandle);

	}
	
	public boolean snapPicture(String strFileName,int nQuality)
	{
		if(m_hPlayHandle == null)
		{
			return false;
		}
		// The name needs a '/'. Only the last directory level is created, because mkdir does not
		// make missing parent directories.
		String strDir = strFileName.substring(0, strFileName.lastIndexOf('/'));
		File fPath = new File(strDir);
		if (fPath.exists() || fPath.mkdir())
		{
			return AVPlaySDK.snapPicture(m_hPlayHandle, strFileName, nQuality);
		}
		return false;
	}
	
	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight) {
		if(mPlayerListener != null){
			mPlayerListener.onResolutionChange(mFlg, nWidth, nHeight);
		}
		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime,int nEndTime, int nCurTime) {
		// Position calls with a zero start time are ignored. For the others, all three times are
		// converted with ProtocolDefine.getAV_Time and the listener's result is returned.
		if(nStartTime != 0){
			PlayPosInfo playPosInfo = new PlayPosInfo();
			playPosInfo.startTime = ProtocolDefine.getAV_Time(nStartTime);
	    	 playPosInfo.endTime = ProtocolDefine.getAV_Time(nEndTime);
	    	 playPosInfo.currentTime = ProtocolDefine.getAV_Time(nCurTime);
	    	 int ret = 0;
	    	 if(mPlayerListener != null){
	    		 ret = mPlayerListener.onPlayPos(mFlg,playPosInfo);
	    		 // End of playback is detected when the current time reaches the end time, and it
	    		 // is reported after that final position.
	    		 if(nCurTime == nEndTime){
	    			 mPlayerListener.onPlaybackFinish(mFlg);
	    		 }
	    	 }
	    	 return ret;
		}
		return 0;
	}
	
	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		return 0;
	}

	@Override
	public int onPlayStatus(PlayEvent playEvent) {
		if(mPlayerListener != null){
			mPlayerListener.onPlayEvent(mFlg, playEvent);
		}

		return 0;
	}
}
