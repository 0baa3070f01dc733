/*
 * Static front end of the playback library: openStream or openFile returns an IPlayHandle, and
 * most other calls cast that handle back to AVPlayer and delegate to it. Failures store an AVPLAY_
 * error code through AVErrorCenter, which getLastError returns, and the method returns false, null
 * or -1. startup initialises AVPlayer from the application path and cleanup releases it.
 * openStream picks a real-time or playback player by mode. Voice intercom recording bypasses
 * handles and drives the single VoiceIntercom instance.
 */
package com.mm.android.avplaysdk;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.audiorecord.VoiceIntercom;

public class AVPlaySDK
{
	//模块对外错误码
	public static final int  AVPLAY_OK 								= 0;								//成功
	public static final int  AVPLAY_ERROR 							= -1;								//未区分的错误
	public static final int  AVPLAY_SYSTEM_ERROR 					= -2;								//系统相关错误
	public static final int  AVPLAY_INVALID_HANDLE 					= -3;		 						//无效句柄
	public static final int  AVPLAY_ILLEGAL_PARAM 					= -4;               				//非法参数
	public static final int  AVPLAY_RESOLUTION_UNSUPPORT 			= -5;              					//分辨率不支持
	public static final int  AVPLAY_STREAM_UNSUPPORT 				= -6;             					//码流不支持
	public static final int  AVPLAY_FILE_ERROR 						= -7;								//文件操作错误
	public static final int  AVPLAY_NO_SDCARD 						= -8;		 						//无sd卡
	public static final int  AVPLAY_SNAP_FAILED 					= -9;		 						//抓图失败
	public static final int  AVPLAY_DECODER_INIT_FAILED 			= -10;								//解码库初始化失败	
	public static final int  AVPLAY_PLAYBACK_INIT_FAILED 			= -11;								//回放库初始化失败
	
	private static final String m_strSDKVersion = "1.00.0";
	/**
	 * The delay that openFile always passes to open(); openStream passes the caller's own delay
	 * instead.
	 */
	private static final int MAX_DELAY_TIME = 2000;	
	
	//流播放模式
	public static final int AV_STREAM_MODE_REAL_TIME = 0;
	/**
	 * These are the only nType values openStream accepts. For any other value getAVPlayer returns
	 * null, which openStream reports as AVPLAY_SYSTEM_ERROR.
	 */
	public static final int AV_STREAM_MODE_PLAY_BACK = 1;
	
	//音频采样率
	public static enum SAMPLE_PERSEC
	{
		SAMPLE_PERSEC_8000,			//8000Hz
		SAMPLE_PERSEC_16000,		//16000Hz
		SAMPLE_PERSEC_48000,		//48000Hz
	};
	
	//音频位宽
	public static enum BIT_PERSAMPLE
	{
		BIT_PERSAMPLE_8,			//8bit位宽
		BIT_PERSAMPLE_16,			//16bit位宽
	};
	
	//音频通道
	public static enum CHANNEL
	{
		CHANNEL_MONO,				//单声道
	}
	
	//音频编码类型
	public static enum AUDIO_ENC_TYPE
	{
		AET_PCM8,
		AET_PCM16,
		AET_G711A,					// g711a 
		AET_G711U,					// g711u
	};
	

	/**
	 * Carries a header byte array plus the offset and length of the header inside it. As a
	 * non-static inner class it can only be created through an AVPlaySDK instance, as in sdk.new
	 * AV_FILE_HEADER().
	 */
	public class AV_FILE_HEADER
	{
		public byte[] fileHeadBuf = null;
		public int nOffset = 0;
		public int nHeadLen = 0;
	}
	
	/*************************************************************************************************************************************************
	 *															AVPlaySDK 接口
	 ************************************************************************************************************************************************/
	public final static boolean startup(String strAppPath)
	{
		//获取路径最后一个"."之后的部分
		String playBackDir = strAppPath.substring( strAppPath.lastIndexOf( "." ) );
		
		// playBackDir starts at the last '.' and keeps the dot, so "a.b.c" gives ".c". If the path
		// has no '.', lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		int nInitRetValue = AVPlayer.startup( strAppPath, playBackDir );
		// The return code is stored whatever its value, including AVPLAY_OK.
		AVErrorCenter.put( nInitRetValue );
		return ( nInitRetValue == AVPLAY_OK );
	}

	public final static boolean cleanup()
	{
		return AVPlayer.cleanup();
	}

	public final static String getSDKVersion()
	{
		return m_strSDKVersion;
	}
	
	public final static int getLastError()
	{
		return AVErrorCenter.get();
	}
	
	public final static IPlayHandle openStream( AV_FILE_HEADER fileHead, int nDelayTime, int nType, boolean bPureAudio, IInputDataListener inputDataListener )
	{
		AVPlayer avPlayer = null;
		
		//回放模式必须提供数据输入监听
		if ((AV_STREAM_MODE_PLAY_BACK == nType) && (null == inputDataListener))
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return null;
		}
		
		//根据视频类型获取视频播放器
		avPlayer = getAVPlayer( fileHead, nType, inputDataListener ); 
		// Null here only means nType matched neither stream mode.
		if (avPlayer == null)
		{
			AVErrorCenter.put( AVPLAY_SYSTEM_ERROR );
			return null;
		}
		// An open failure is also recorded as AVPLAY_SYSTEM_ERROR, so that code alone does not
		// show whether the mode or the open failed.
		if (!avPlayer.open( nDelayTime, bPureAudio ))
		{
			AVErrorCenter.put( AVPLAY_SYSTEM_ERROR );
			return null;
		}
		return avPlayer;
	}
	
	
	public final static void closeStream(IPlayHandle hPlayHandle)
	{
		// A null handle is ignored with no error recorded, unlike play and stop.
		if(hPlayHandle == null)
			return;
		
		// The handle must come from openStream or openFile; any other IPlayHandle implementation
		// fails this cast with ClassCastException.
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		avPlayer.close();
	}
	
	public final static boolean play(IPlayHandle hPlayHandle, IPlayView playView, IPlayListener playListener)
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.play( playView, playListener );
	}
	
	public final static boolean stop(IPlayHandle hPlayHandle)
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.stop();
	}
	
	public final static boolean resetPlayer( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.resetPlayer();
	}
	
	public final static void setPlayOneFrameMode( IPlayHandle hPlayHandle, boolean byFrame )
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		avPlayer.setPlayOneFrameMode( byFrame );
	}
	
	public final static void playOneFrame( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		avPlayer.playOneFrame();
	}
	
	public final static boolean inputData( IPlayHandle hPlayHandle, byte[] streamData, int nOffset, int nDataLen )
	{
		// Only a null array or a length of exactly 0 is rejected here; checking offset and length
		// against the array is left to the player.
		if (null == hPlayHandle || null == streamData || 0 == nDataLen)
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.inputData( streamData, nOffset, nDataLen );
	}
	
	public final static IPlayHandle openFile( String strFileName, boolean bPureAudio )
	{
		AVPlayer avPlayer = null;
		
		if (null == strFileName)
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return null;
		}
		// File playback always opens with MAX_DELAY_TIME rather than a delay from the caller.
		avPlayer = new AVFilePlayer( strFileName );
		if (!avPlayer.open( MAX_DELAY_TIME, bPureAudio ))
		{
			AVErrorCenter.put( AVPLAY_SYSTEM_ERROR );
			return null;
		}
		return avPlayer;
	}
	
	public final static void closeFile( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			return;
		}
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		avPlayer.close();
	}
	
	public final static boolean setPlayPos( IPlayHandle hPlayHandle, int nPlayTime )
	{
		// Negative times are rejected and 0 is accepted.
		if (null == hPlayHandle ||  0 > nPlayTime)
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.setPlayPos( nPlayTime );
	}
	
	public final static boolean pause( IPlayHandle hPlayHandle, boolean bPause )
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.pause( bPause );
	}
	
	public final static boolean setPlaySpeed( IPlayHandle hPlayHandle, int nMultiSpeed )
	{
		// Only -1, 0 and 1 pass; a value such as 2 is rejected with AVPLAY_ILLEGAL_PARAM before
		// the player is reached.
		if (null == hPlayHandle || (-1 != nMultiSpeed && 0 != nMultiSpeed && 1 != nMultiSpeed))
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.setPlaySpeed( nMultiSpeed );
	}
	
	public final static int getPlaySpeed( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			// A null handle returns -1 and records AVPLAY_ILLEGAL_PARAM, where play and stop
			// record AVPLAY_INVALID_HANDLE.
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return -1;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.getPlaySpeed();
	}
	
	public final static boolean startRecord( IPlayHandle hPlayHandle, String strFilePath )
	{
		if (null == hPlayHandle || null == strFilePath)
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.startRecord( strFilePath );
	}
	
	public final static void stopRecord( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			return;
		}
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		avPlayer.stopRecord();
	}
	
	public final static boolean snapPicture( IPlayHandle hPlayHandle, String strFileName, int nQuality )
	{
		// A negative quality is rejected; no upper limit is checked here.
		if (null == hPlayHandle || null == strFileName || 0 > nQuality)
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.snapPicture( strFileName, nQuality );
	}
	
	public final static boolean openAudio( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.openAudio();
	}
	
	public final static boolean closeAudio( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.closeAudio();
	}
	
	public final static short getAudioVolume( IPlayHandle hPlayHandle )
	{
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			// Returns -1 as a short to mark a null handle.
			return -1;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.getAudioVolume();
	}
	
	public final static boolean setAudioVolume( IPlayHandle hPlayHandle, short nVolume )
	{
		
		if (null == hPlayHandle)
		{
			AVErrorCenter.put( AVPLAY_INVALID_HANDLE );
			return false;
		}
		
		AVPlayer avPlayer = (AVPlayer) hPlayHandle;
		return  avPlayer.setAudioVolume( nVolume );
	}

	public final static void enableRender( IPlayHandle hPlayHandle, boolean bRender )
	{
		// This method and the view calls below (scale, translate, setIdentity and the EPTZ calls)
		// skip a null handle without recording an error.
		if (null != hPlayHandle)
		{
			AVPlayer avPlayer = (AVPlayer) hPlayHandle;
			avPlayer.enableRender( bRender );
		}
	}
	
	//开始录音（对讲）
	public final static boolean openAudioRecord( IVoiceIntercomListener voiceIntercomListner, SAMPLE_PERSEC eSamplePerSec, BIT_PERSAMPLE eBitPerSample, CHANNEL eChannel, AUDIO_ENC_TYPE eAudioEncType )
	{
		if (null == voiceIntercomListner)
		{
			AVErrorCenter.put( AVPLAY_ILLEGAL_PARAM );
			return false;
		}

		// Only the listener is checked; the four format values go to VoiceIntercom as given, nulls
		// included.
		return VoiceIntercom.instance().start( voiceIntercomListner, eSamplePerSec, eBitPerSample, eChannel, eAudioEncType );
	}
	
	public final static boolean closeAudioRecord()
	{
		// Takes no handle and stops the single VoiceIntercom instance that openAudioRecord
		// started.
		return VoiceIntercom.instance().stop();
	}
	
	//设置是否按原图显示
	public final static void EnableImageScale(IPlayHandle hPlayHandle, boolean isScale) 
	{
		if (null != hPlayHandle)
		{
			((AVPlayer)hPlayHandle).EnableImageScale(isScale);
		}
	}

	/*************************************************************************************************************************************************
	 *                                                       本类内部函数
	 ************************************************************************************************************************************************/
	private final static AVPlayer getAVPlayer( AV_FILE_HEADER fileHead, int nType, IInputDataListener inputDataListener )
	{
		AVPlayer avPlayer = null;
		
		switch ( nType )
		{
			case AV_STREAM_MODE_REAL_TIME:
				// Both player types get fileHead; only the playback player also gets the input
				// listener it needs to request data.
				avPlayer = new AVRealTimePlayer( fileHead );
				break;
			case AV_STREAM_MODE_PLAY_BACK:
				avPlayer = new AVPlayBackPlayer( fileHead, inputDataListener );
				break;
			default :
				break;
		}
		
		return avPlayer;
	}
	
	public static void scale(IPlayHandle hPlayHandle, float scale) 
	{
		if (null != hPlayHandle)
		{
			((AVPlayer)hPlayHandle).scale(scale);
		}
	}

	/**
	 * 按指定的位置平移屏幕
	 * @param x
	 * @param y
	 */
	public static void translate(IPlayHandle hPlayHandle, float x, float y) 
	{
		if (null != hPlayHandle)
		{
			((AVPlayer)hPlayHandle).translate(x, y);
		}
	}

	/**
	 * 复原默认状态
	 */
	public static void setIdentity(IPlayHandle hPlayHandle) 
	{
		if (null != hPlayHandle)
		{
			((AVPlayer)hPlayHandle).setIdentity();
		}
	}
	
	public static void startEPTZ(IPlayHandle hPlayHandle)
	{
		if (null != hPlayHandle)
		{
			((AVPlayer)hPlayHandle).startEPTZ();
		}
	}
	
	public static void stopEPTZ(IPlayHandle hPlayHandle) 
	{
		if (null != hPlayHandle)
		{
			((AVPlayer)hPlayHandle).stopEPTZ();
		}
	}
	
	/**
	 * 获取缩放比例
	 * @return
	 */
	public static float getScale(IPlayHandle hPlayHandle) 
	{
		// With no handle this returns -1 and records no error; getTranslateX and getTranslateY do
		// the same.
		if (null != hPlayHandle)
		{
			return ((AVPlayer)hPlayHandle).getScale();
		}
		else 
		{
			return -1;
		}
	}
	
	/**
	 * 获取横向平移值
	 * @return
	 */
	public static float getTranslateX(IPlayHandle hPlayHandle) 
	{
		if (null != hPlayHandle)
		{
			return ((AVPlayer)hPlayHandle).getTranslateX();
		}
		else 
		{
			return -1;
		}
	}

	/**
	 * 获取纵向平移值
	 * @return
	 */
	public static float getTranslateY(IPlayHandle hPlayHandle) 
	{
		if (null != hPlayHandle)
		{
			return ((AVPlayer)hPlayHandle).getTranslateY();
		}	
		else 
		{
			return -1;
		}
	}
}
