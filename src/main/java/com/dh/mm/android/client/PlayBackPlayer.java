/*
 * Plays back a recorded stream pulled by RtspClient from a URL and decoded by AVPlaySDK on the
 * given surface view. play() starts the RTSP session and opens the decoder, and incoming data
 * arrives in onDataCallBack, which feeds it straight into the decoder without a queue. When the
 * decoder refuses a chunk the session is paused and the state moves to Pause, and the next
 * notifyInputData calls pauseNet(false) to resume it. Position, resolution, disconnect and end
 * events are forwarded to the IAVPPlayListener.
 */
package com.dh.mm.android.client;

import android.util.Log;
import android.view.SurfaceView;

import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IInputDataListener;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.stream.client.RtspClient;
import com.mm.android.stream.client.RtspClientListener;
import com.mm.android.stream.client.RtspPlayParam;

import java.io.File;

/**
 * Receives data and messages from the RTSP client, and position, resolution and input requests
 * from the play library.
 */
public class PlayBackPlayer implements RtspClientListener, IPlayListener,
        IInputDataListener, AVPHandle {
    /**
     * Created in the constructor and closed and set to null by stop(); the pause and resume paths
     * check it for null.
     */
    private RtspClient mRtspClient;

    private IPlayHandle mPlayHandle = null;

    // 回放的地址
    private String mUrl;

    private SurfaceView mBasicGLSurfaceView;

    /**
     * Stop until play() has the decoder playing; Pause after a refused chunk or pauseNet(true).
     */
    private PlayerState mPlayerState;
    private final Object mStateLock = new Object();

    // 视频拉流播放器类的监听者
    private IAVPPlayListener mPlayerListener;
    /**
     * Set when the client reports code 0; notifyInputData then reports the end once no time
     * remains.
     */
    private boolean mIsFinish = false;

    public PlayBackPlayer(String url, SurfaceView basicGLSurfaceView) {
        mUrl = url;
        mBasicGLSurfaceView = basicGLSurfaceView;
        mRtspClient = new RtspClient(this, 1);
        mPlayerState = PlayerState.Stop;
    }

    // 视频拉流播放器类的监听者
    public void setPalyerListener(IAVPPlayListener playerListener) {
        mPlayerListener = playerListener;
    }

    public void setP2PPort(int type, int port) {

    }

    // 按照回放接口的URL地址拉取流并进行解码显示
    // 返回播放是否成功，即 0：成功，其它失败
    public int play(String username, String password, String deviceID, boolean isEncryStream) {
        // The session starts while the state is still Stop, so data arriving before the decoder
        // plays is dropped and not even passed to the listener.
        int nRet = mRtspClient.start(mUrl, 0, deviceID, isEncryStream);
        // A nonzero start result is returned unchanged; a missing surface or any decoder failure
        // gives -3.
        if (nRet == 0) {
            if (mBasicGLSurfaceView != null) {
                mPlayHandle = AVPlaySDK.openStream(null, 500, 1, false, this);
                if (mPlayHandle != null) {
                    if (!AVPlaySDK.play(mPlayHandle, (BasicGLSurfaceView) mBasicGLSurfaceView, this)) {
                        AVPlaySDK.closeStream(mPlayHandle);
                        mPlayHandle = null;
                        nRet = -3;
                    } else {
                        // State changes are guarded by this player's own lock object.
                        synchronized (mStateLock) {
                            mPlayerState = PlayerState.Playing;
                        }
                    }
                } else {
                    nRet = -3;
                }
            } else {
                nRet = -3;
            }
        }

        return nRet;
    }

    public int move(long time) {

        return 0;
    }

    // 设置视频播放速率
    // 返回值：0 成功，-1 失败
    public int setPlaySpeed(int nMultiSpeed) {
        // Returns -1 both when there is no handle and when the library rejects the speed.
        if (mPlayHandle != null && AVPlaySDK.setPlaySpeed(mPlayHandle, nMultiSpeed)) {
            return 0;
        }
        return -1;
    }

    // 获取视频播放速率
    public int getPlaySpeed() {
        if (mPlayHandle == null) {
            return -1;
        }

        return AVPlaySDK.getPlaySpeed(mPlayHandle);
    }

    // 设置单帧播放
    // bByFrame : 为true，表示单帧播放
    public void setPlayOneFrameMode(boolean bByFrame) {
        if (mBasicGLSurfaceView != null) {
            AVPlaySDK.setPlayOneFrameMode(mPlayHandle, bByFrame);
        }

    }

    // 单帧播放
    public void playOneFrame() {
        if (mBasicGLSurfaceView != null) {
            AVPlaySDK.playOneFrame(mPlayHandle);
        }
    }

    // 停止拉取视频和解码
    public void stop() {
        // Closing the session first stops new data, then the decoder is stopped and closed under
        // mStateLock.
        if (mRtspClient != null) {
            mRtspClient.close();
            mRtspClient = null;
        }

        mPlayerState = PlayerState.Stop;

        synchronized (mStateLock) {
            if (mPlayHandle != null) {
                AVPlaySDK.stop(mPlayHandle);
                AVPlaySDK.closeStream(mPlayHandle);
                mPlayHandle = null;
            }

            mPlayerState = PlayerState.Stop;
        }
    }

    // 开始录制视频，保存为到文件中，filePath参数为文件名
    public boolean startRecord(String filePath) {
        if (mPlayHandle == null) {
            return false;
        }

        return AVPlaySDK.startRecord(mPlayHandle, filePath);
    }

    // 停止录制
    public void stopRecord() {
        if (mPlayHandle != null) {
            AVPlaySDK.stopRecord(mPlayHandle);
        }
    }

    // 播放声音
    public boolean playSound() {
        if (mPlayHandle != null) {
            return AVPlaySDK.openAudio(mPlayHandle);
        }

        return false;
    }

    // 停止播放声音
    public boolean stopSound() {
        if (mPlayHandle != null) {
            return AVPlaySDK.closeAudio(mPlayHandle);
        }

        return false;
    }

    public void enableRender(boolean bRender) {
        if (mPlayHandle != null) {
            AVPlaySDK.enableRender(mPlayHandle, bRender);
        }
    }

    // 抓图
    // strFileName : 保存的图片完整文件名
    // nQuality：图片质量
    public boolean snapPicture(String strFileName, int nQuality) {
        if (mPlayHandle != null) {
            // strFileName must contain a '/', since lastIndexOf returns -1 otherwise and substring
            // throws; mkdir creates only the last directory level.
            String strDir = strFileName.substring(0, strFileName.lastIndexOf('/'));
            File fPath = new File(strDir);
            if (fPath.exists() || fPath.mkdir()) {
                return AVPlaySDK.snapPicture(mPlayHandle, strFileName, nQuality);
            }
        }

        return false;
    }

    @Override
    public void onDataCallBack(byte[] data, int dataLen) {

        // Input, the Playing to Pause change, and stop use the same lock object, so data
        // cannot be fed while stop releases the handle once stop has taken the lock first.
        synchronized (mStateLock) {

            if (mPlayerState == PlayerState.Stop) {
                // 已经停止了，直接返回
                return;
            }

            // The handle is not null here, because the state leaves Stop only after play() opened
            // it and stop() clears both under the same lock.
            boolean bRetValue = AVPlaySDK.inputData(mPlayHandle, data, 0, dataLen);
            // False means the player's buffer is full: the chunk is not fed again, and the network
            // is paused until notifyInputData asks for more.
            if (!bRetValue && (mPlayerState == PlayerState.Playing)) {
                // 有数据但播放库缓存不够了，停止拉流等待
                if (mRtspClient != null) {
                    mRtspClient.pause();
                }

                // A refused chunk while already in Pause changes nothing, so the client is paused
                // once per Playing phase.
                mPlayerState = PlayerState.Pause;
            }
        }

        // Called outside the lock, for every chunk handled while not stopped, including refused
        // ones.
        if (mPlayerListener != null) {
            mPlayerListener.onMediaData(this, data, 0, dataLen);
        }
    }

    @Override
    public void onMessageCallBack(int errorCode) {
        // Code 0 marks the end of the stream; any other code is reported as a disconnect at once.
        if (errorCode == 0) {
            mIsFinish = true;
            Log.d("RtspClient", "playback STATE_RTSP_TEARDOWN_ERROR");
        } else {
            Log.d("RtspClient", "playback STATE_PACKET_FRAME_ERROR");
            if (mPlayerListener != null) {
                mPlayerListener.onPlayDisConnect(this);
            }
        }
    }

    /**
     * Pauses or resumes both the decoder and the session; the result comes only from pauseNet, not
     * from the decoder call.
     */
    public boolean pausePlayback(boolean pause) {
        if (mBasicGLSurfaceView != null) {
            AVPlaySDK.pause(mPlayHandle, pause);
        }

        return pauseNet(pause);
    }

    /**
     * Returns the client's pause or play result, or true when nothing needed doing or there is no
     * client; the state changes even when that call returns false.
     */
    public boolean pauseNet(boolean bPauseNet) {
        boolean ret = true;
        // The state is checked and changed under the player's own lock object.
        synchronized (mStateLock) {
            if (mPlayerState == PlayerState.Playing) {
                if (bPauseNet) {
                    // 暂停网络
                    if (mRtspClient != null) {
                        ret = mRtspClient.pause();
                    }

                    mPlayerState = PlayerState.Pause;
                }
            } else if (mPlayerState == PlayerState.Pause) {
                if (!bPauseNet) {
                    // 开启网络
                    if (mRtspClient != null) {
                        // Resumes with a new RtspPlayParam left at its defaults.
                        RtspPlayParam param = new RtspPlayParam();
                        ret = mRtspClient.play(param);
                    }
                    mPlayerState = PlayerState.Playing;
                }
            }
        }

        return ret;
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
    public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime) {
        PlayPosInfo playPosInfo = new PlayPosInfo();
        playPosInfo.startTime = ProtocolDefine.getAV_Time(nStartTime);
        playPosInfo.endTime = ProtocolDefine.getAV_Time(nEndTime);
        playPosInfo.currentTime = ProtocolDefine.getAV_Time(nCurTime);
        if (mPlayerListener != null) {
            mPlayerListener.onPlayPosition(this, playPosInfo);
        }

        return 0;
    }

    @Override
    public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight) {
        if (mPlayerListener != null) {
            mPlayerListener.onResolutionChanged(this, nWidth, nHeight);
        }
        return 0;
    }

    @Override
    public void notifyInputData(int nRemainTime) {
        // Reports the end when the stream is finished and no time remains; otherwise, unless
        // stopped, resumes the session, which pauseNet does only from Pause.
        if (nRemainTime <= 0 && mIsFinish)
            mPlayerListener.onPlaybackFinish(this);
        else if (mPlayerState == PlayerState.Stop) {

        } else {
            pauseNet(false);
        }
    }

    @Override
    public int onPlayStatus(PlayEvent playEvent) {
        return 0;
    }

}
