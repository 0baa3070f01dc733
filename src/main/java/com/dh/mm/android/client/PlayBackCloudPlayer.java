/*
 * Plays back a recorded stream fetched through StreamMedia from an M3U address and decoded by
 * AVPlaySDK on the given surface view. The constructor creates a download client, play() starts
 * the download and opens the decoder, and the client then pushes chunks through stream_data into
 * onDataCallBack, which queues them in cacheData. Each notifyInputData request from the play
 * library drains that queue into the decoder through inputData. The queue size drives flow
 * control, pausing the download above 300 entries and resuming it at 20 or fewer, with the clock
 * object serialising download pause, resume and seek. Client messages and decoder position
 * callbacks are forwarded to the IAVPPlayListener.
 */
package com.dh.mm.android.client;

import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.velvara.sdk.Callback;
import com.velvara.sdk.ClientParams;
import com.velvara.sdk.StreamMedia;
import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IInputDataListener;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts both as the StreamMedia callback (stream_data, msg_callback) and as the play library's
 * listener and input source, so one instance joins the download side to the decode side.
 */
public class PlayBackCloudPlayer implements IPlayListener, IInputDataListener, AVPHandle, Callback {

    public static final String TAG = "StreamMedia";
    /**
     * Shared instance taken in the constructor; destroy() sets it to null, after which the null
     * checks in stop, onDataCallBack and pauseNet skip the download calls.
     */
    private StreamMedia mStreamMedia;
    /**
     * Opened by play() and released and cleared by stop(); it is null before play() or when play()
     * failed.
     */
    public IPlayHandle mPlayHandle = null;
    // 视频拉流播放器类的监听者
    private IAVPPlayListener mPlayerListener;
    /**
     * Playing means the download runs, Pause means it was paused by a full queue or
     * pauseNet(true), and Stop makes onDataCallBack drop data and inputData feed nothing.
     */
    private PlayerState mPlayerState = PlayerState.Stop;
    private SurfaceView mBasicGLSurfaceView;
    /**
     * Held around the StreamMedia pause, resume and seek calls, so the queue-driven pause and
     * resume do not interleave with move and seek.
     */
    private Object clock = new Object();
    /**
     * When true, message 6 in msg_callback clears it and runs seek().
     */
    private boolean isMove = false;
    /**
     * Set by move() and cleared by seek(); while true inputData feeds nothing, so old queued data
     * is not pushed between the pause and the queue reset. volatile so inputData sees the change
     * on whichever thread calls it.
     */
    private volatile boolean isPause = false;
    /**
     * Stored by move() and truncated to int when passed to StreamMedia.seek.
     */
    private long mSeekTime = 0;
    /**
     * Set by message 2 and cleared by move(); with no remaining time it lets notifyInputData
     * report the end.
     */
    private boolean mIsFinish = false;
    /**
     * Set once notifyInputData reports the end; stop() then also destroys the download client.
     */
    private boolean mIsPlayFinish = false;
    /**
     * Set on message 0 when a listener is present; every later notifyInputData then reports
     * onPlayDisConnect.
     */
    private boolean mIsDownloadFailed = false;
    /**
     * Makes onPlaybackStart fire only on the first onPlayPosition callback.
     */
    private boolean mIsPlayStartReport = false;
    /**
     * Id returned by StreamMedia.create and passed to every download call.
     */
    private long hlsClient = 0;
    /**
     * Copy-on-write, so appends from the download callback and removals in inputData need no extra
     * lock, though each add copies an array that can hold about 300 entries.
     */
    private List<Data> cacheData = new CopyOnWriteArrayList<>();

    /**
     * Delegates with a seek time of 0.
     */
    public PlayBackCloudPlayer(String ip, String m3Uurl, SurfaceView basicGLSurfaceView) {
        this(ip, m3Uurl, 0, basicGLSurfaceView);
    }

    /**
     * Only configures and creates the download client; nothing is fetched until play(). ip is
     * passed as the slice URL prefix, and play() casts the view to BasicGLSurfaceView.
     */
    public PlayBackCloudPlayer(String ip, String m3Uurl, int seekTime, SurfaceView basicGLSurfaceView) {
        this.mBasicGLSurfaceView = basicGLSurfaceView;
        ClientParams requestParam = new ClientParams();
        requestParam.setM3uUrl(m3Uurl);
        requestParam.setSliceUrlPrefix(ip);
        requestParam.setStart_time(0);
        requestParam.setSeek_time(seekTime);
        requestParam.setTimeout(200);
        requestParam.setSyn(false);
        requestParam.setContext(null);
        requestParam.setUserptr(null);
        mStreamMedia = StreamMedia.getInstance();
        // Registers this object as the callback, so stream_data and msg_callback come from this
        // client.
        hlsClient = mStreamMedia.create(requestParam, this);
        mPlayerState = PlayerState.Stop;
        mIsFinish = false;
        mIsPlayFinish = false;
        mIsDownloadFailed = false;
        mIsPlayStartReport = false;
    }


    // 视频拉流播放器类的监听者
    public void setPalyerListener(IAVPPlayListener playerListener) {
        mPlayerListener = playerListener;
    }

    // 按照M3U地址下载回放流并进行解码显示
    // 返回播放是否成功，即 0：成功，其它失败
    public int play() {

        // The download starts while the state is still Stop, so chunks arriving before the next
        // line are passed to the listener but not queued.
        int nRet = mStreamMedia.download(hlsClient);

        // Set before the result is known, so the state is Playing whatever nRet ends up as.
        mPlayerState = PlayerState.Playing;
        // A nonzero download result is returned unchanged; any failure after a successful download
        // gives -3.
        if (nRet == 0) {
            if (mBasicGLSurfaceView != null) {
                mPlayHandle = AVPlaySDK.openStream(null, 500, 1, false, this);
                if (mPlayHandle != null) {
                    if (!AVPlaySDK.play(mPlayHandle, (BasicGLSurfaceView) mBasicGLSurfaceView, this)) {
                        AVPlaySDK.closeStream(mPlayHandle);
                        mPlayHandle = null;
                        nRet = -3;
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

    /**
     * 拖动到指定时间点
     *
     * @return 0 for success
     */
    public int move(long seekTime) {
        // Pausing the decoder and setting isPause first stop inputData from feeding old queued
        // data while the jump is prepared.
        AVPlaySDK.pause(mPlayHandle, true);
        isPause = true;
        mIsFinish = false;
        mSeekTime = seekTime;
        synchronized (clock) {
            // Any state other than Playing, including Stop, resumes the download before the seek.
            if (mPlayerState != PlayerState.Playing) {
                //不是播放状态，重新播放。
                mStreamMedia.resumeDownload(hlsClient);
                // Blocks the caller for 300 ms while holding clock, so onDataCallBack and
                // inputData wait meanwhile if they need that lock.
                SystemClock.sleep(300);
            }
        }
        seek();
        return 0;
    }

    /**
     * Clears isPause, jumps the client, drops all queued data and resets the decoder so nothing
     * from the old position is shown, then unpauses rendering; the state becomes Playing whatever
     * it was.
     */
    private void seek() {
        isPause = false;
        synchronized (clock) {
            // The long seek time is cast to int, so values beyond the int range wrap.
            mStreamMedia.seek(hlsClient, (int) mSeekTime);
        }
        cacheData.clear();
        AVPlaySDK.resetPlayer(mPlayHandle);
        AVPlaySDK.pause(mPlayHandle, false);
        mPlayerState = PlayerState.Playing;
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
        // -1 means no handle; otherwise the library's value is returned as is.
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
        // The download client is destroyed only once the end of playback was reported; otherwise
        // it is only stopped.
        if (mStreamMedia != null) {
            mStreamMedia.stopDownload(hlsClient);
            if (mIsPlayFinish){
                destroy();
            }
        }

        // Set to Stop before the queue is cleared so onDataCallBack stops appending and inputData
        // stops feeding.
        mPlayerState = PlayerState.Stop;
        cacheData.clear();

        synchronized (mPlayerState) {
            if (mPlayHandle != null) {
                AVPlaySDK.stop(mPlayHandle);
                AVPlaySDK.closeStream(mPlayHandle);
                mPlayHandle = null;
            }

            mPlayerState = PlayerState.Stop;
        }
    }

    /**
     * Later calls are no-ops, and the null checks elsewhere then skip every download call.
     */
    public void destroy() {
        if (mStreamMedia != null) {
            mStreamMedia.destroy(hlsClient, this);
            mStreamMedia = null;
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

    /**
     * Appends raw chunks to a file under /sdcard named from userPtr, creating the file and the
     * stream on first use and keeping the stream open across calls.
     */
    private void writeRTPDavData(byte[] data, int len, long userPtr) {

        if (file == null) {
            file = new File("/sdcard/" + userPtr + "cloud.dav");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (fs == null) {
            try {
                fs = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {
            fs.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every chunk reaches the listener, even in Stop or when empty; only nonempty chunks while not
     * stopped are queued.
     */
    public void onDataCallBack(byte[] data, int dataLen) {
        if (mPlayerListener != null) {
            mPlayerListener.onMediaData(this, data, 0, dataLen);
        }
        if (mPlayerState == PlayerState.Stop || dataLen == 0) {
            return;
        }
        cacheData.add(new Data(data, dataLen));
        // Example: the 301st queued chunk pauses the download and sets Pause; chunks still
        // arriving after that are queued too, since only Stop drops them.
        if (cacheData.size() > 300) {
            //大于了300帧，暂停拉流
            synchronized (clock) {
                if (mStreamMedia != null) {
                    mStreamMedia.pauseDownload(hlsClient);
                    mPlayerState = PlayerState.Pause;
                }
            }
        }
    }

    /**
     * Created lazily by writeRTPDavData.
     */
    File file;
    FileOutputStream fs;

    /**
     * 由notifyInputData()调用，将缓存队列中的数据送入播放库。
     */
    private void inputData() {
        // Feeds chunks oldest first and recurses once per accepted chunk until the queue empties
        // or the decoder refuses one; with 300 queued and all accepted, the recursion goes about
        // 300 calls deep.
        if (mPlayerState == PlayerState.Stop || isPause || cacheData.size() == 0) {
            return;
        }
        Data data;
        try {
            // The size check and the removal are separate steps, so a clear() from seek or stop in
            // between empties the list; the exception is then treated as nothing to feed.
            data = cacheData.remove(0);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        // Example: 21 left after removal does nothing; at 20 or fewer pauseNet(false) resumes the
        // download, which acts only when the state is Pause.
        if (cacheData.size() <= 20) {
            //20帧的时候继续拉流
            synchronized (clock) {
                pauseNet(false);
            }

        }
        if (data != null) {
            // A refused chunk has already been removed from the queue and is not put back.
            boolean flag = AVPlaySDK.inputData(mPlayHandle, data.datas, 0, data.length);
            if (flag) {
                inputData();
            }
        }
    }


    /**
     * One queued chunk: the byte array as received and how many of its bytes to feed.
     */
    private class Data {
        public byte[] datas;
        public int length;

        Data(byte[] datas, int length) {
            this.datas = datas;
            this.length = length;
        }

        private Data() {
        }
    }

    /**
     * Pauses or resumes only the decoder, not the download; returns false when there is no surface
     * view.
     */
    public boolean pausePlayback(boolean pause) {
        boolean ret = false;
        if (mBasicGLSurfaceView != null) {
            ret = AVPlaySDK.pause(mPlayHandle, pause);
        }

        return ret;
    }

    /**
     * Only Playing with true pauses the download, and only Pause with false resumes it; other
     * cases, including Stop, change nothing. Returns true in every case.
     */
    public boolean pauseNet(boolean bPauseNet) {
        boolean ret = true;
        if (mPlayerState == PlayerState.Playing) {
            if (bPauseNet) {
                //暂停网络
                if (mStreamMedia != null) {
                    mStreamMedia.pauseDownload(hlsClient);
                    mPlayerState = PlayerState.Pause;
                }

            }
        } else if (mPlayerState == PlayerState.Pause) {
            if (!bPauseNet) {
                //开启网络
                if (mStreamMedia != null) {
                    mStreamMedia.resumeDownload(hlsClient);
                    mPlayerState = PlayerState.Playing;
                }
            }
        }
        return ret;
    }

    @Override
    public void stream_data(byte[] buf) {
        // The whole buffer is one chunk, so its length is the data length.
        onDataCallBack(buf, buf.length);
    }

    @Override
    public void msg_callback(int msg) {
        Log.d("TAG", "msg_callback msg : " + msg);
        // Message 2 marks the stream finished; the end is reported only once notifyInputData sees
        // no remaining time.
        if (msg == 2) {
            mIsFinish = true;
            Log.d(TAG, "playback STATE_RTSP_TEARDOWN_ERROR");
        } else if (msg == 0) {
            Log.d(TAG, "playback STATE_PACKET_FRAME_ERROR");
            // With a listener, message 0 marks the download failed and releases the client; the
            // disconnect is reported on the next notifyInputData.
            if (mPlayerListener != null) {
                mIsDownloadFailed = true;
                destroy();
            }
        } else if (msg == 5) {
            if (mPlayerListener != null) {
                destroy();
            }
        } else if (msg == 4) {
            // Message 4 reports the end at once, without waiting for the decoder to run out.
            mPlayerListener.onPlaybackFinish(PlayBackCloudPlayer.this);
        } else if (msg == 6 && isMove) {
            isMove = false;
            seek();
        }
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
        // The first position callback counts as the start of playback.
        if (!mIsPlayStartReport) {
            mPlayerListener.onPlaybackStart(PlayBackCloudPlayer.this);
            mIsPlayStartReport = true;
        }
        PlayPosInfo playPosInfo = new PlayPosInfo();
        // Library times are converted into AVP_Time values by ProtocolDefine.getAV_Time.
        playPosInfo.startTime = ProtocolDefine.getAV_Time(nStartTime);
        playPosInfo.endTime = ProtocolDefine.getAV_Time(nEndTime);
        playPosInfo.currentTime = ProtocolDefine.getAV_Time(nCurTime);
        if (mPlayerListener != null) {
            mPlayerListener.onPlayPosition(PlayBackCloudPlayer.this, playPosInfo);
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
        // The queue is drained first, then the flags decide what to report; a failure is reported
        // on every call while mIsDownloadFailed stays set.
        inputData();
        //回调消息请求输入更多的数据
        if (mIsDownloadFailed) {
            mPlayerListener.onPlayDisConnect(PlayBackCloudPlayer.this);
        } else if (nRemainTime <= 0 && mIsFinish) {
            mIsPlayFinish = true;
            mPlayerListener.onPlaybackFinish(PlayBackCloudPlayer.this);
        } else if (mPlayerState == PlayerState.Stop) {

        }
    }

    @Override
    public int onPlayStatus(PlayEvent playEvent) {
        return 0;
    }
}
