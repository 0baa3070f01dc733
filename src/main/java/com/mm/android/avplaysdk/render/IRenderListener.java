/*
 * Callback interface for frame data, video and audio format, playback position and list events. An
 * implementation is registered against a player handle through DHPlayer.setRenderListener. The
 * INFO_TYPE constants are plain integer codes for event kinds.
 */
package com.mm.android.avplaysdk.render;

public interface IRenderListener
{
    public static final int INFO_TYPE_FRAME_UPDATE = 0;
    public static final int INFO_TYPE_TIME_UPDATE = 1;
    public static final int INFO_TYPE_NOT_SUPPORT_VIDEO_FORMAT = 2;
    public static final int INFO_TYPE_RESOLUTION_CHANGED = 3;
    public static final int INFO_TYPE_FRAME_RATE_CHANGED = 4;
    
    public void onFrameData(byte[] byFrameData, int nWidth, int nHeight);
    public void onVideoInfo(int nWidth, int nHeight, int nVideoType, int nFrameRate, int nReserved);
    public void onAudioInfo(int nBits, int nSplCount, int nSplSpeed, int nAudioType, int nReserved);
    public void onLostFrame();
    public void onPlayPosition(int nInfoType);
    public void onAudioData(byte [] byAudioData, int nLength, int nInfoType, int nReserved);
    public void onListInfo(int nInfoType);
}
