/*
 * Wraps a native player handle from DHPlayer and drives its display, sound and recording. The
 * handle must be created by open before play, and play must run before decodeOneVideoFrame. play
 * attaches the view and listener, registers this object as the native render listener and starts a
 * Timer whose period comes from the stream frame rate and the speed step. The native layer calls
 * back through the on* methods with video info, audio format and data, frame data and position,
 * which go to the IPlayListener, to per-channel AudioRender objects or to the FileRecorder. Sound
 * plays only at normal speed outside single-frame mode.
 */
package com.mm.android.avplaysdk;

import com.mm.android.audiorecord.VoiceIntercom;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.avplaysdk.render.BasicSurfaceView;
import com.mm.android.avplaysdk.render.IRenderListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AVPlayer implements IPlayHandle, IRenderListener {
	protected int ENGINE_MIN_THRESHOLD = 5000;// 播放KEY帧时渲染的最小阈值
	protected long m_nativePlayer = 0;

    /**
     * 远程回放文件目录地址
     */
    private static final String FILE_DIR_BASE = "/sdcard";

	/**
	 * 初始化
	 * 
	 * @param strAppPath
	 *            文件路径（相对路径）
	 * @param strPlayBackDir
	 *            回放目录（相对FILE_DIR_BASE）
	 * @return 返回错误码,0-成功,负数错误
	 */
	public static final int startup(String strAppPath, String strPlayBackDir) {
		// Maps native init codes: 0 stays 0, -1 becomes -10, -2 becomes -11, any other value
		// becomes -1.
		int nInitRetValue = DHPlayer.startup(strAppPath, strPlayBackDir);
		int nRetValue = 0;
		if (nInitRetValue == 0) {
			nRetValue = 0;
		} else if (-1 == nInitRetValue) {
			nRetValue = -10;// 引擎已经初始化
		} else if (-2 == nInitRetValue) {
			nRetValue = -11;// 没有装备Media Engine
		} else {
			nRetValue = -1;// 未知错误
		}
		
		// A failed directory creation overrides even a successful engine init with -1.
		if (!initPlaybackDir(strPlayBackDir)) {
		    nRetValue = -1;
		}

		return nRetValue;
	}
	
	/**
	 * Builds "/sdcard/<dir>" and returns true if it already exists, else the result of mkdirs, so
	 * a nested path is created in one call.
	 */
	private static boolean initPlaybackDir(String strAppPath) {
        boolean retValue = true;
        String fileDir = String.format("%s/%s", FILE_DIR_BASE, strAppPath);
        File file = new File(fileDir);
        if (!file.exists()) {
            retValue = file.mkdirs();
        }
        
        return retValue;
	}
	
	/**
	 * 释放资源
	 * 
	 * @return true,false
	 */
	public static final boolean cleanup() {
		return DHPlayer.cleanup();
	}

	public void setPlayOneFrameMode(boolean byFrame) {
		this.m_byFrame = byFrame;
		// Re-evaluates sound at once, because frame mode mutes it and leaving frame mode may
		// restart it.
		controlAudio();
		m_playView.setFrameMode(byFrame);
	}

	public void playOneFrame() {
		// In frame mode the timer task skips rendering, so each frame is drawn only through this
		// call.
		if (m_ePlayStatus == PLAY_STATUS.PS_PLAY && this.m_byFrame) {
			m_playView.render();
		}
	}

	/**
	 * 打开实况流播放
	 * 
	 * @param nDelayTime
	 *            延时时间
	 * @return true,false
	 */
	public boolean open(int nDelayTime, boolean bPureAudio) {
		boolean z = false;
		// A zero handle means creation failed; every other method checks for zero before using it.
		m_nativePlayer = DHPlayer.createPlayer(0, nDelayTime, bPureAudio);
		if (0 != m_nativePlayer) {
			changePlayStatus(PLAY_STATUS.PS_INIT);
			z = true;
		}
		return z;
	}

	/**
	 * 关闭
	 */
	public void close() {
		// Clearing the sound flag keeps a later controlAudio from restarting sound on a destroyed
		// handle.
		m_playSound = false;
		if (0 != m_nativePlayer) {
			DHPlayer.destroyPlayer(m_nativePlayer);
			m_nativePlayer = 0;
			changePlayStatus(PLAY_STATUS.PS_INIT);
		}
	}

	/**
	 * 播放，设置显示和事件Listener入口
	 * 
	 * @param playView
	 *            显示窗口View
	 * @param playListener
	 *            事件Listener
	 * @return true,false<BR>
	 */
	public boolean play(IPlayView playView, IPlayListener playListener) {
		boolean bRetValue = false;

		if (0 == m_nativePlayer) {
			bRetValue = false;
		} else {
			m_playView = playView;
			m_playListener = playListener;
			// Must be registered before the native play starts so the first callbacks already
			// reach this object.
			DHPlayer.setRenderListener(m_nativePlayer, this);
			bRetValue = DHPlayer.play(m_nativePlayer, 1000);

			if (bRetValue) {
				changePlayStatus(PLAY_STATUS.PS_PLAY);
			}

			if (m_playView != null) {
				m_playView.setPlayer(this);
				m_playView.start();
				// Starts the render timer at the current frame rate, 25 fps until onVideoInfo
				// reports another.
				changePlaySpeed(m_nFrameRate);
			}
		}

		return bRetValue;
	}

	/**
	 * 停止播放
	 * 
	 * @return true,false
	 */
	public boolean stop() {
	    boolean z = false;
		m_playSound = false;
		if (0 != m_nativePlayer) {
			boolean render = false;
			if (m_playView != null) {
				// Status is set to play for the final render below and is set to stop only after
				// the native stop.
				changePlayStatus(PLAY_STATUS.PS_PLAY);

				// Saved so the render enable flag can be restored after it is switched off for the
				// final frame.
				render = m_playView.getEnableRender();

				// 逐帧模式或尚未获得分辨率时，停止前的最后一次渲染不清除画面
				if (m_byFrame || (m_nWidth == 0 || m_nHeight == 0)) {
					m_playView.enableRender(false);
				}

				m_playView.stop();
				if (m_playView instanceof BasicGLSurfaceView) {
					((BasicGLSurfaceView) m_playView).requestRender();
				} else {
					m_playView.render();
				}

				// Cancels the render timer so no tick renders after the view has been stopped.
				if (m_task != null) {
					m_task.cancel();
					m_task = null;
				}

				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}

			DHPlayer.stop(m_nativePlayer);
			changePlayStatus(PLAY_STATUS.PS_STOP);
			if (m_playView != null) {
				m_playView.enableRender(render);
			}
			z = true;
		}

		return z;
	}

	/**
	 * 重置播放器
	 * 
	 * @return true,false
	 */
	public boolean resetPlayer() {
	    boolean z;
		if (0 == m_nativePlayer) {
			z = false;
		} else {
			DHPlayer.resetPlayer(m_nativePlayer);
			z = true;
		}
		return z;
	}

	public boolean inputData(byte[] streamData, int nOffset, int nDataLen) {
		return false;
	}

	/**
	 * 设置播放秒数，只针对文件
	 * 
	 * @param nPlayTime
	 *            播放时刻秒数
	 * @return true,false
	 */
	public boolean setPlayPos(int nPlayTime) {
		return true;
	}

	/**
	 * 暂停
	 * 
	 * @param bPause
	 *            true:暂停 false:播放
	 * @return true,false
	 */
	public boolean pause(boolean bPause) {
		// Only the Java status changes; the timer task stops rendering when it is not play, but
		// nothing is sent to the native player.
		changePlayStatus(bPause ? PLAY_STATUS.PS_PAUSE : PLAY_STATUS.PS_PLAY);

		return true;
	}

	/**
	 * Speed moves in steps of 2, so the reachable values are -4, -2, 0, 2 and 4.
	 */
	private static final int MAX_RATE = 4;
	private static final int MIN_RATE = -MAX_RATE;

	/**
	 * 倍速
	 * 
	 * @param nMultiSpeed
	 *            -1 减速 0 正常 +1 加速
	 * @return true,false
	 */
	public boolean setPlaySpeed(int nMultiSpeed) {
	    boolean z = false;
		// Any argument other than -1, 0 or 1 leaves the speed unchanged but still retimes the
		// renderer.
		switch (nMultiSpeed) {
		case -1:
			m_nSpeed = m_nSpeed - 2;
			break;
		case 0:
			m_nSpeed = 0;
			break;
		case 1:
			m_nSpeed = m_nSpeed + 2;
			break;
		}

		// On overflow the speed is clamped and the method returns false without retiming. Example:
		// at 4, +1 gives 6, clamped to 4, false.
		if (m_nSpeed < MIN_RATE) {
			m_nSpeed = MIN_RATE;
		} else if (m_nSpeed > MAX_RATE) {
			m_nSpeed = MAX_RATE;
		} else {

			// Sound follows speed: it is muted at any non-zero step and restarted at 0 if
			// openAudio had been called.
			controlAudio();
			changePlaySpeed(m_nFrameRate);
			z = true;
		}

		return z;
	}

	/**
	 * 获取播放速度
	 * 
	 * @return 速度-4~+4 0:常速
	 */
	public int getPlaySpeed() {
		return m_nSpeed;
	}

	/**
	 * 抓拍当前帧
	 * 
	 * @param strFileName
	 *            文件名
	 * @param nQuality
	 *            JPEG抓拍质量
	 * @return true,false
	 */
	public boolean snapPicture(String strFileName, int nQuality) {
		// Needs a view attached by play; without one it returns false and the native snapshot is
		// not taken.
		return null == m_playView ? false : DHPlayer.snapPicture(m_nativePlayer, strFileName, nQuality);
	}

	/**
	 * 打开声音
	 * 
	 * @return true,false
	 */
	public boolean openAudio() {
		boolean z = false;

		if (0 != m_nativePlayer) {
			// The flag is set even when sound cannot start now, so controlAudio starts it once
			// speed returns to 0 and frame mode ends.
			m_playSound = true;
			if (0 == m_nSpeed && !m_byFrame) {
				z = DHPlayer.playSound(m_nativePlayer);
			}
		}

		return z;
	}

	/**
	 * 关闭声音
	 * 
	 * @return true,false
	 */
	public boolean closeAudio() {
		// True only if at least one channel render stopped and the native sound stop also
		// succeeded.
		boolean close = closeAllAudio();

		if (!DHPlayer.stopSound(m_nativePlayer)) {
			close = false;
		}

		m_playSound = false;

		return close;
	}

	private boolean closeAllAudio() {
        boolean isClose = false;
        // Channels whose AudioRender is null are skipped; the result is true if any render
        // reported a stop.
        for (AudioRender audioRender : m_audioRender.values()) {
            if (null != audioRender) {
                if (audioRender.stopSound()) {
                    isClose = true;
                }
            }
        }

        return isClose;
	}

	private void controlAudio() {
		// Does nothing unless openAudio was called, so speed changes never turn on sound that the
		// caller did not ask for.
		if (m_playSound) {
			if (0 == m_nSpeed && !m_byFrame) {
				DHPlayer.playSound(m_nativePlayer);
			} else {
				DHPlayer.stopSound(m_nativePlayer);
			}
		}
	}

	/**
	 * 获取音量
	 * 
	 * @return 0，未初始化时为-1
	 */
	public short getAudioVolume() {
		// Only -1 when the map is null, otherwise always 0; no real volume is read.
		return m_audioRender == null ? (short) -1 : (short) 0;
	}

	/**
	 * 设置音量
	 * 
	 * @param nVolume
	 *            音量
	 * @return true,false
	 */
	public boolean setAudioVolume(short nVolume) {
		// The given volume is not applied; only the map check decides the result.
		return m_audioRender == null ? false : true;
	}

	private Timer m_timer = null;
	private RenderTimerTask m_task = null;
	private IPlayView m_playView = null;
	protected IPlayListener m_playListener = null;
	/**
	 * Read by the timer task on the timer thread and changed by control calls on the caller's
	 * thread.
	 */
	private PLAY_STATUS m_ePlayStatus = PLAY_STATUS.PS_INIT;
	/**
	 * Frames per second at normal speed; replaced by non-zero rates from onVideoInfo type 4.
	 */
	private int m_nFrameRate = 25;
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	/**
	 * Speed step in the range -4 to 4; negative divides the frame rate, positive multiplies it.
	 */
	private int m_nSpeed = 0;
	/**
	 * One AudioRender per native channel ID, created lazily by onAudioInfo.
	 */
	private Map<Integer,AudioRender> m_audioRender = new HashMap<Integer,AudioRender>();
	private FileRecorder m_record = null;
	/**
	 * In frame mode the timer does not render and sound is muted; frames advance only through
	 * playOneFrame.
	 */
	private boolean m_byFrame = false;
	/**
	 * Records that the caller asked for sound, apart from whether it is playing now.
	 */
	private boolean m_playSound = false;

	// sink
	/**
	 * 视频信息
	 * 
	 * @param nInfoType
	 *            2-不支持的包，3-分辨率，4-帧率
	 * @param frameRate
	 *            帧率
	 * @param nWidth
	 *            宽
	 * @param nHeight
	 *            高
	 * @param nTime
	 *            时间
	 */
	public void onVideoInfo(int nInfoType, final int frameRate, int nWidth, int nHeight, int nTime) {

		// Types other than 2, 3 and 4 are ignored.
		switch (nInfoType) {
		case 2:
			if (m_playListener != null) {
				m_playListener.onNotSupportStream(this);
			}
			break;
		case 3:
			resolutionChanged(nWidth, nHeight);
			break;
		case 4:
			// The frame rate change is run on a new thread, so the timer rebuild in
			// changePlaySpeed does not run on the callback thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					frameRateChanged(frameRate);
				}
			}).start();
			break;
		}
	}

	private void frameRateChanged(int nFrameRate) {
		try {
			// A zero rate is ignored, and so is an unchanged rate, so the timer is only rebuilt
			// when the rate really changes.
			if ((nFrameRate != m_nFrameRate) && (nFrameRate != 0)) {
				m_nFrameRate = nFrameRate;
				changePlaySpeed(m_nFrameRate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resolutionChanged(int nWidth, int nHeight) {
		// The listener gets the new size before the fields are updated, and only when width or
		// height differs.
		if (nWidth != m_nWidth || nHeight != m_nHeight) {
			if (m_playListener != null) {
				m_playListener.onSolutionChanged(this, nWidth, nHeight);
			}
			m_nWidth = nWidth;
			m_nHeight = nHeight;
		}
	}

	/**
	 * 音频信息
	 * 
	 * @param nChannels
	 *            声音通道数
	 * @param nBitsPerSample
	 *            音频采样位数
	 * @param nSamplesPerSecond
	 *            音频采样率
	 * @param nChannelCount
	 *            通道总数
	 * @param nChannelID
	 *            通道号
	 */
	public void onAudioInfo(int nChannels, int nBitsPerSample, int nSamplesPerSecond, int nChannelCount, int nChannelID) {
		System.out.println("nChannels = " + nChannels + ", nBitsPerSample = " + nBitsPerSample + ", nSamplesPerSecond = " + nSamplesPerSecond);
		// A value of -1 in any format field marks the audio format as unsupported.
		if (-1 != nChannels && -1 != nBitsPerSample && -1 != nSamplesPerSecond) {
		    
		    if (!m_audioRender.containsKey(nChannelID)) {
		        m_audioRender.put(nChannelID, new AudioRender());
		        if (m_audioRender == null) {
		            return;
		        }
		    }
		    
		    // The render is stopped before it is restarted, so a format change on an existing
		    // channel reopens it with the new parameters.
		    m_audioRender.get(nChannelID).stopSound();
            m_audioRender.get(nChannelID).playSound(nChannels, nBitsPerSample, nSamplesPerSecond); 
			// The active render and format are handed to VoiceIntercom as well, so intercom code
			// can use the same output.
			VoiceIntercom.instance().backAudioParam(nChannels, nBitsPerSample, nSamplesPerSecond,  m_audioRender.get(nChannelID));
		} else {
			PlayEvent playEvent = new PlayEvent();
			playEvent.NotSupportAudioFormat = true;
			if (m_playListener != null) {
				if (m_audioRender != null) {
				    // Unsupported audio closes every channel render, but only when a listener is
				    // set.
				    closeAllAudio();
				}
				m_playListener.onPlayStatus(playEvent);
			}
		}
	}

	/**
	 * 音频数据
	 * 
	 * @param audioData
	 *            数据
	 * @param nOffset
	 *            偏移
	 * @param nDataLen
	 *            长度
	 * @param nChannelID
	 *            通道号
	 */
	public void onAudioData(byte[] audioData, int nOffset, int nDataLen, int nChannelID) {
		// While VoiceIntercom is recording, audio goes to it instead of the channel render, so
		// local playback receives nothing.
		if (VoiceIntercom.instance().isRecord()) {
			VoiceIntercom.instance().backAudioData(audioData, nOffset, nDataLen);
		}
		else {
		    // Relies on onAudioInfo having created a render for this channel ID first.
		    m_audioRender.get(nChannelID).inputData(audioData, nOffset, nDataLen);
		}
	}

	/**
	 * 丢包通知
	 */
	public void onLostFrame() {
		if (m_playListener != null) {
			m_playListener.onLostFrame(this);
		}
	}

	/**
	 * 帧列表信息, I帧数量
	 * 
	 * @param nListSize
	 *            I帧数量
	 */
	public void onListInfo(int nListSize) {
	}

	/*
	 * 播放当前时间：文件时间有效S s单位
	 */
	public void onPlayPosition(int nCurTime) {
		if (m_playListener != null) {
			// The two middle values passed to the listener are always 0; only the current time in
			// seconds is real.
			m_playListener.onPlayPosition(this, 0, 0, nCurTime);
		}
	}

	/**
	 * 视频数据
	 * 
	 * @param avData
	 *            数据
	 * @param nOffset
	 *            偏移
	 * @param nLen
	 *            长度
	 */
	public void onFrameData(byte[] avData, int nOffset, int nLen) {

		// Frame data is used only for recording; playback itself does not depend on this callback.
		if (m_record != null && m_record.isRecording()) {
			// A failed write is reported as a full SD card and stops recording, but only when a
			// listener is set.
			if (!m_record.recordData(avData, nOffset, nLen)) {
				if (m_playListener != null) {
					PlayEvent event = new PlayEvent();
					event.SDCardFull = true;
					m_playListener.onPlayStatus(event);
					stopRecord();
				}
			}
		}
	}

	private void changePlayStatus(PLAY_STATUS ePlayStatus) {
		synchronized (m_ePlayStatus) {
			m_ePlayStatus = ePlayStatus;
		}
	}

	public long getNativePlayer() {
		return m_nativePlayer;
	}

	/**
	 * Synchronized because it runs from play, setPlaySpeed and the frame rate thread; each call
	 * replaces both the timer and the task.
	 */
	private synchronized void changePlaySpeed(int nFrameRate) {
		if (m_task != null) {
			m_task.cancel();
		}

		if (m_timer != null) {
			m_timer.cancel();
		}

		m_task = new RenderTimerTask();
		m_timer = new Timer();

		float nCurFrameRate = 0.0f;
		if (m_nSpeed < 0) {
			// Slow speed divides the rate. Example: 25 fps at -2 gives 12.5 fps, a period of 80
			// ms.
			nCurFrameRate = (float) nFrameRate / (float) (-m_nSpeed);
			if (nCurFrameRate <= 0.0f) {
				nCurFrameRate = 1.0f;
			}
		} else if (m_nSpeed > 0) {
			// Fast speed multiplies the rate. Example: 25 fps at 4 gives 100 fps, a period of 10
			// ms; at 0, 25 fps gives 40 ms.
			nCurFrameRate = m_nSpeed * nFrameRate;
		} else {
			nCurFrameRate = nFrameRate;
		}

		// The period is truncated to whole milliseconds and the first tick runs at once.
		int speed = (int) (1000.0f / nCurFrameRate);
		m_timer.scheduleAtFixedRate(m_task, 0, speed);
	}

	/**
	 * Renders one frame per tick, only while playing and not in frame mode.
	 */
	class RenderTimerTask extends TimerTask {
		@Override
		public void run() {
			if (m_ePlayStatus == PLAY_STATUS.PS_PLAY && !m_byFrame) {
				m_playView.render();
			}
		}
	}

	/**
	 * Play status; the timer renders only in PS_PLAY.
	 */
	enum PLAY_STATUS {
		PS_INIT, PS_PLAY, PS_PAUSE, PS_STOP
	};

	/*
	 * 解码一帧视频数据，调用该函数前需要调用play接口
	 * 
	 * @param rgbData 解码后的数据
	 * 
	 * @param dataInfo 解码后的视频信息
	 * 
	 * @param bDecode 是否输出解码数据
	 * 
	 * @return 播放器未创建时返回-1，否则返回底层解码结果
	 */
	public int decodeOneVideoFrame(byte[] rgbData, int[] dataInfo, boolean bDecode) {
		// -1 means no native handle; any other value comes from the native decoder.
		int nRetValue = -1;
		if (0 != m_nativePlayer) {
			nRetValue = DHPlayer.decodeOneVideoFrame(m_nativePlayer, rgbData, dataInfo, bDecode);
		}

		return nRetValue;
	}

	/**
	 * 向传入Surface渲染
	 * 
	 * @param bRender
	 *            true,false
	 */
	public void enableRender(boolean bRender) {
		if (m_playView != null) {
			m_playView.enableRender(bRender);
		}
	}

	/**
	 * 启动录像
	 * 
	 * @param strFilePath
	 *            文件完整路径
	 * 
	 * @return true,false
	 */
	public boolean startRecord(String strFilePath) {
		// One FileRecorder is created and reused for later recordings.
		if (m_record == null) {
			m_record = new FileRecorder();
		}

		// Native recording starts only after the file opened, so frames from onFrameData always
		// have a target.
		boolean bRet = m_record.openRecord(strFilePath);
		boolean z;
		if (!bRet) {
			z = false;
		} else {
			DHPlayer.startRecord(m_nativePlayer);
			z = true;
		}

		return z;
	}

	/**
	 * 停止录像
	 */
	public void stopRecord() {
		if (m_record != null) {
			// Does nothing before the first startRecord; after that it stops native recording
			// first, then closes the file.
			DHPlayer.stopRecord(m_nativePlayer);
			m_record.closeRecord();
		}
	}

	/**
	 * 启动数字电子放大
	 */
	public void startEPTZ() {
		if (m_playView != null) {
			// Only the two concrete view classes support zoom; other IPlayView types are silently
			// ignored.
			if (m_playView instanceof BasicGLSurfaceView) {
				((BasicGLSurfaceView) m_playView).startEPTZ();
			} else if (m_playView instanceof BasicSurfaceView) {
				((BasicSurfaceView) m_playView).startEPTZ();
			}
		}
	}

	/**
	 * 关闭数字电子放大
	 */
	public void stopEPTZ() {
		if (m_playView != null) {
			if (m_playView instanceof BasicGLSurfaceView) {
				((BasicGLSurfaceView) m_playView).stopEPTZ();
			} else if (m_playView instanceof BasicSurfaceView) {
				((BasicSurfaceView) m_playView).stopEPTZ();
			}
		}
	}

	/**
	 * 图像缩放
	 * 
	 * @param scale
	 */
	public void scale(float scale) {
		if (m_playView != null) {
			if (m_playView instanceof BasicGLSurfaceView) {
				((BasicGLSurfaceView) m_playView).scale(scale);
			} else if (m_playView instanceof BasicSurfaceView) {
				((BasicSurfaceView) m_playView).scale(scale);
			}
		}
	}

	/**
	 * 平移
	 * 
	 * @param x
	 * @param y
	 */
	public void translate(float x, float y) {
		if (m_playView != null) {
			if (m_playView instanceof BasicGLSurfaceView) {
				((BasicGLSurfaceView) m_playView).translate(x, y);
			} else if (m_playView instanceof BasicSurfaceView) {
				((BasicSurfaceView) m_playView).translate(x, y);
			}
		}
	}

	/**
	 * 设置单位矩阵
	 */
	public void setIdentity() {
		if (m_playView != null) {
			if (m_playView instanceof BasicGLSurfaceView) {
				((BasicGLSurfaceView) m_playView).setIdentity();
			} else if (m_playView instanceof BasicSurfaceView) {
				((BasicSurfaceView) m_playView).setIdentity();
			}
		}
	}

	/**
	 * 获取当前缩放值
	 * 
	 * @return 失败则为-1
	 */
	public float getScale() {
		// Returns -1 when no view is attached or the view is neither of the two supported types.
		if (m_playView != null) {
			if (m_playView instanceof BasicGLSurfaceView) {
				return ((BasicGLSurfaceView) m_playView).getScale();
			} else if (m_playView instanceof BasicSurfaceView) {
				return ((BasicSurfaceView) m_playView).getScale();
			}
		}
		return -1.0f;
	}

	/**
	 * 获取当前X轴平移值
	 * 
	 * @return 失败则为-1
	 */
	public float getTranslateX() {
		if (m_playView != null) {
			if (m_playView instanceof BasicGLSurfaceView) {
				return ((BasicGLSurfaceView) m_playView).getTranslateX();
			} else if (m_playView instanceof BasicSurfaceView) {
				return ((BasicSurfaceView) m_playView).getTranslateX();
			}
		}

		return -1.0f;
	}

	/**
	 * 获取当前Y轴平移值
	 * 
	 * @return 失败则为-1
	 */
	public float getTranslateY() {
		if (m_playView != null) {
			if (m_playView instanceof BasicGLSurfaceView) {
				return ((BasicGLSurfaceView) m_playView).getTranslateY();
			} else if (m_playView instanceof BasicSurfaceView) {
				return ((BasicSurfaceView) m_playView).getTranslateY();
			}
		}

		return -1.0f;
	}

	/**
	 * 是否启动图像自适应
	 * 
	 * @param isScale
	 */
	public void EnableImageScale(boolean isScale) {
		if (0 != m_nativePlayer) {
			// Only forwarded to the native player; nothing happens before open or after close.
			DHPlayer.setScaleImage(m_nativePlayer, isScale);
		}
	}
}
