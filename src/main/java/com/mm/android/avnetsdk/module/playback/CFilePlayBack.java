/*
 * Plays a local recorded file through AVPlaySDK and forwards the player's callbacks to the
 * caller's listener. playBackByFile opens the file and starts it in the given view, with this
 * object as the IPlayListener. It keeps the handle that the other control methods pass to
 * AVPlaySDK, and stopPlayback stops playback, closes the file and clears the handle. Player
 * callbacks go to playerEventListener in the stored input parameter. onPlayPosition turns the raw
 * times into AV_Time values and signals when the end of the file is reached.
 */
package com.mm.android.avnetsdk.module.playback;

import com.dh.mm.android.client.PlayerState;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.io.File;

public class CFilePlayBack implements AV_HANDLE, IPlayListener {
	/**
	 * Kept for its view and listener, which the frame-mode methods and the callbacks read.
	 */
	private AV_IN_PlayBackByFile m_playbackParam = null;
	
	/**
	 * Playing after a successful start, Pause only after a pause that succeeded, and Stop after
	 * stopPlayback.
	 */
	private PlayerState m_playerState = PlayerState.Stop;
	
	/**
	 * Null before playBackByFile, after a failed open or play, and after stopPlayback; only the
	 * audio, speed and record methods check it before use.
	 */
	private IPlayHandle m_hPlayHandle = null;
	
	public boolean playBackByFile(AV_IN_PlayBackByFile refInParam, AV_OUT_PlayBackByFile refOutParam) {
		if(refInParam == null || refInParam.FilePath == null || refInParam.playView == null) 
			return false;
		
		m_playbackParam = refInParam;
		
		m_hPlayHandle = AVPlaySDK.openFile(m_playbackParam.FilePath,false);
		if(m_hPlayHandle == null) {
			return false;
		}
		
		boolean bRetValue = AVPlaySDK.play(m_hPlayHandle,m_playbackParam.playView,this);
		if(!bRetValue){
			// If play fails, the file already opened is closed and the handle is cleared.
			AVPlaySDK.closeFile(m_hPlayHandle);
			m_hPlayHandle = null;
			return false;
		} else {
			m_playerState = PlayerState.Playing;
			return true;
		}
	}
	
	public boolean pausePlayback(boolean bPause) {
		boolean bRet = AVPlaySDK.pause(m_hPlayHandle, bPause);
		synchronized(m_playerState) {
			// Any resume request, or a pause that failed, sets Playing.
			if(bPause && bRet) {
				m_playerState = PlayerState.Pause;
			} else {
				m_playerState = PlayerState.Playing;
			}
		}
		
		return bRet;
	}
	
	public boolean snapPicture(String strFileName, int nQuality) {
		// Creates the directory chain for the picture; the result is ignored and the SDK writes
		// the file.
		createFilePath(null,strFileName);
		return AVPlaySDK.snapPicture(m_hPlayHandle, strFileName, nQuality);
	}
	
	/**
	 * create file path if not exist
	 * @param file parent file dir 
	 * @param filePath path to create
	 * @return true if the first directory exists or was created
	 */
	private boolean createFilePath(File file,String filePath) {
		boolean bRet = false;
		// Only segments followed by "/" are made into directories, so the last segment, the file
		// name, is never created. For "a/b/c.jpg", a is created, then a/b, and the inner call on
		// "c.jpg" finds no slash.
		int index = filePath.indexOf("/");
		if(index != -1) {
			/*
			 * if filePath like this /aaa/bbb
			 */
			if(index == 0){
				// A leading slash is stripped, so "/aaa/bbb" is handled as the relative path
				// "aaa/bbb".
				filePath = filePath.substring(index + 1, filePath.length());
				index = filePath.indexOf("/");
			}
			
			String path = filePath.substring(0, index);
			File fPath;
			if(file == null){
				// The first level is relative to the working directory; deeper levels are built
				// under the parent.
				fPath = new File(path);
			} else {
				 fPath = new File(file.getPath() + "/" + path);
			}
			
			if((fPath.exists()) || (fPath.mkdir())) {
				// The method recurses only if text remains after the slash, so "a/" stops here.
				if(index < filePath.length() - 1)
				{
					/*
					 * get future pathString
					 * eg. "a/b/c",get "b/c" and call "createFilePath"
					 */
					String exPath = filePath.substring(index + 1, filePath.length());
					createFilePath(fPath,exPath);	
				}
				// True once this level exists; results from deeper levels are ignored.
				bRet = true;
			}
		}
		return bRet;
	}
	
	public void enableRender(boolean bRender) {
		AVPlaySDK.enableRender(m_hPlayHandle, bRender);
	}
	
	public void enableImageScale(boolean isScale) {
		AVPlaySDK.EnableImageScale(m_hPlayHandle, isScale);
	}
	
	/**
	 * SeekPlay
	 * @param refInParam
	 * @param pOutParam
	 * @return 0 on success, -1 on failure
	 */
	public int seekPlay(AV_IN_Seek refInParam, AV_OUT_Seek pOutParam) {
		
		// Playback is paused around the position change and always resumed afterwards, even if the
		// seek fails.
		pausePlayback(true);
		
		AV_Time seekTime = refInParam.stuPlayPos;
		// The AV_Time is turned into seconds and passed to the player as an int.
		long time = ProtocolDefine.getSeconds(seekTime);
		boolean bRet = AVPlaySDK.setPlayPos(m_hPlayHandle, (int)time);
		
		pausePlayback(false);
			
		if (!bRet){
			return -1;
		}else{
			return 0;
		}
	}
	
	/**
	 * stop playback
	 */
	public void stopPlayback() {
		synchronized(m_playerState) {
		    AVPlaySDK.stop(m_hPlayHandle);
			AVPlaySDK.closeFile(m_hPlayHandle);
			// After this, the audio, speed and record methods return false, -1 or do nothing.
			m_hPlayHandle = null;
			m_playerState = PlayerState.Stop;
		}
	}
	
	/**
	 * open audio
	 * @return false if there is no play handle
	 */
	public boolean openAudio() {
		boolean bRet = false;
		if(m_hPlayHandle != null){
			bRet = AVPlaySDK.openAudio(m_hPlayHandle);
		}
		return bRet;
	}
	
	/**
	 * close audio
	 * @return false if there is no play handle
	 */
	public boolean closeAudio() {
		boolean bRet = false;
		if(m_hPlayHandle != null){
			bRet = AVPlaySDK.closeAudio(m_hPlayHandle);
		}
		return bRet;
	}
	
	/**
	 * set playback speed
	 * @param nMultiSpeed speed multiplier
	 * @return	true on success or false on failure
	 */
	public boolean setPlaySpeed(int nMultiSpeed) {
		if(m_hPlayHandle == null)
			return false;

		return AVPlaySDK.setPlaySpeed(m_hPlayHandle, nMultiSpeed);
	}
	
	public int getPlaySpeed() {
		if(m_hPlayHandle == null)
			return -1;

		return AVPlaySDK.getPlaySpeed(m_hPlayHandle);
	}
	
	/**
	 * set playback speed for one frame
	 * @param byFrame true, play on frame by frame;false,play normal
	 */
	public void setPlayOneFrameMode(boolean byFrame) {
		// playBackByFile must have been called first, since m_playbackParam is read here.
		if (m_playbackParam.playView == null) {
			return;
		}
		AVPlaySDK.setPlayOneFrameMode(m_hPlayHandle, byFrame);
	}
	
	/**
	 * play one frame in one-frame mode (see "setPlayOneFrameMode")
	 */
	public void playOneFrame() {
		if (m_playbackParam.playView == null) {
			return;
		}
		AVPlaySDK.playOneFrame(m_hPlayHandle);
	}
	
	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth,
			int nHeight) {
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null){
			m_playbackParam.playerEventListener.onResolutionChange(this, nWidth, nHeight);;
		}
		return 0;
	}

	/**
	 * reports the playing position of playback;
	 * playback is finished when the current time reaches the end time
	 */
	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime,
			int nEndtime, int nCurTime) {
		// A start time of zero means no position is known yet, so nothing is reported and 0 is
		// returned.
		if(nStartTime != 0) {
			AV_Time startTime = ProtocolDefine.getAV_Time(nStartTime);
			AV_Time curTime = ProtocolDefine.getAV_Time(nCurTime);
			AV_Time endTime = ProtocolDefine.getAV_Time(nEndtime);

			AV_PlayPosInfo playPos = new AV_PlayPosInfo();
			playPos.startTime = startTime;
			playPos.curTime = curTime;
			playPos.endTime= endTime;
			if(m_playbackParam.playerEventListener != null) {
				// The listener's return value is passed back to the player.
				int nRet = m_playbackParam.playerEventListener.onPlayPos(this, playPos, null);
				// The end is reported once the current time equals the end time, after the
				// position callback; with end 160 and cur 160, onPlayPos then playBackFinish are
				// called.
				if(nCurTime == nEndtime) {
					m_playbackParam.playerEventListener.playBackFinish(this);
				}
				return nRet;
			}
		}
		return 0;
	}

	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null){
			m_playbackParam.playerEventListener.onFrameLost(this);
		}
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null){
			m_playbackParam.playerEventListener.onNotSupportedEncode(this);
		}
		return 0;
	}
	
	public boolean startRecord(AV_IN_StartRecord inPara) {
		if(m_hPlayHandle == null) {
			return false;
		}
		// Recording goes to inPara.filePath; false is returned when there is no play handle.
		return AVPlaySDK.startRecord(m_hPlayHandle, inPara.filePath);
	}
	
	public void stopRecord() {
		if(m_hPlayHandle != null){
			AVPlaySDK.stopRecord(m_hPlayHandle);
		}
	}
	
	@Override
	public int onPlayStatus(PlayEvent playEvent) {
		if(m_playbackParam != null && m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onPlayEvent(this, playEvent);
		}
		return 0;
	}
}
