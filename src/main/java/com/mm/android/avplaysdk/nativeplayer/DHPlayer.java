/*
 * Declares the static JNI entry points into the native library loaded by the static block. Calls
 * are grouped around opaque long handles: createPlayer, createEngine, echoInit and
 * createIndexBuilder return handles that the other calls take back as their first argument, and
 * each is declared alongside a destroy or de-init counterpart. startup and cleanup are declared
 * with no handle. The class keeps no Java state; all state lives behind the handles, and the
 * integer constants are plain codes with no Java logic behind them.
 */
package com.mm.android.avplaysdk.nativeplayer;

import com.mm.android.avplaysdk.indexer.IIndexListener;
import com.mm.android.avplaysdk.render.IRenderListener;

public class DHPlayer
{
    public static final int PARSE_MODE_STREAM = 0;
    public static final int PARSE_MODE_FILE = 1;
    public static final int INDEX_TYPE_PLAYBACK = 0;
    public static final int INDEX_TYPE_PLAYFILE = 1; 
    public static final int INIT_ERR_OK = 0;
    public static final int INIT_ERR_DECODER = -1;
	public static final int INIT_ERR_PLAYBACK = -2;
	/**
	 * Plain numeric codes; nothing in this class ties them to a particular call's return value.
	 */
	public static final int SEND_DATA_NO_ERROR = 0;
	public static final int SEND_DATA_NO_MORE_DATA = 1;
	public static final int SEND_DATA_LIST_FULL = 2;
    
    public static native int startup(String strCfgPath, String strLogPath);
    public static native long createPlayer(int parseType, int deviceId, boolean hasAudio);
    public static native boolean destroyPlayer(long hDhPlayHandle);
    public static native boolean cleanup();
    public static native long createEngine(long hDhPlayHandle);
    public static native boolean destroyEngine(long hAudioEngineHandle);
    public static native boolean play(long hDhPlayHandle, long hWnd);
    public static native boolean stop(long hDhPlayHandle);
    public static native boolean playSound(long hDhPlayHandle);
    public static native boolean stopSound(long hDhPlayHandle);
    public static native boolean snapPicture(long hDhPlayHandle, String szFileName, int nQuality);
    public static native long echoInit(int nEchoBytes);
    public static native int echoCancel(long hDhPlayHandle, byte[] byNearData, byte[] byFarData, 
    		byte[] byOutData, int nNearLength, int nFarLength, int nEchoBytes, int nSoundHole);
    public static native int echoDeInit(long hEchoHandle);
    public static native byte[] echoGetSignalBuffer();
    public static native long createIndexBuilder(int nSliceType, String szSavePath);
    public static native boolean destroyIndexBuilder(long hIndex);
    public static native boolean clearIndexList(long hIndex);
    public static native boolean setIndexListener(long hIndexHandle, IIndexListener indexListener);
    public static native int getIndexRemainTime(long hIndex);
    public static native int getFrameListSize(long hDhPlayHandle);
    public static native int inputData(long hDhPlayHandle, byte[] byData, int nLen, int nTimeStamp);
    /**
     * Unlike inputData, the data is passed as a long rather than a Java array, so no byte[] is
     * marshalled for this call.
     */
    public static native int sendData(long hDhPlayHandle, long pData, long nLength, long nInfo);
    public static native int resetPlayer(long hDhPlayHandle);
    public static native boolean clearPlayList(long hDhPlayHandle);
    public static native void startRecord(long hDhPlayHandle);
    public static native void stopRecord(long hDhPlayHandle);
    public static native boolean getFileInfo(long hDhPlayHandle, String szFileName, int[] info);
    /**
     * BasicSurfaceView.myDraw reads the result three ways. A positive value means destBuffer was
     * filled and videoInfo[0] and videoInfo[1] give width and height. A negative value makes it
     * reallocate the buffer from those two entries. Zero makes it redraw its last bitmap.
     */
    public static native int decodeOneVideoFrame(long hDhPlayHandle, byte[] destBuffer, int[] videoInfo, boolean bDecode);
    public static native boolean renderOneFrame(long hDhPlayHandle, boolean bRender);
    public static native void surfaceChanged(long hDhPlayHandle, int width, int height);
    public static native void surfaceCreated(long hDhPlayHandle);
    public static native boolean setRenderListener(long hDhPlayHandle, IRenderListener renderListener);
    public static native void setScaleImage(long hDhPlayHandle, boolean isSoft);
    
    public static native boolean inputStream(long hDhPlayHandle, byte[] pData, int nLen, int nTimeStamp);
	
    static {
		// Runs once, when the class is first initialized; if the library cannot be found, that
		// initialization fails and no native method here is reachable.
		System.loadLibrary("SimplePlayer");
    }
}
