/*
 * Plays PCM audio through an Android AudioTrack in streaming mode. inputData gathers caller bytes
 * in a smoothing buffer and, once at least 4096 bytes are held, copies them out as one chunk onto
 * a shared list. A background thread running run() drains that list and writes each chunk to the
 * track. playSound must be called first to create the track and start the thread; stopSound raises
 * m_bStop, joins the thread for up to four seconds and releases the track. Only the list is
 * guarded by a lock, taken on the list object itself.
 */
package com.mm.android.avplaysdk.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioRender implements Runnable
{
    private boolean          m_bStop = false;
    private Thread           m_audioPlayThread;
    private static final int MAX_SMOOTH_AUDIO_LEN = 4096;
    /**
     * 4096 * 5 / 4 = 5120, so m_smoothBuf holds 10240 bytes. At most 4095 bytes stay held between
     * calls, so one inputData call fits only if nDataLen is at most 6145; a longer one makes
     * System.arraycopy throw.
     */
    private static final int MAX_SMOOTH_BUF_LEN = MAX_SMOOTH_AUDIO_LEN * 5 / 4;
    private byte [] m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN * 2];  
    /**
     * Bytes held in m_smoothBuf that have not yet been flushed to the list.
     */
    private int  m_nCurAudioLen = 0;
    private int m_nBufSize = 0;
    private AudioTrack  m_audioTrack = null;
    /**
     * Hand-off between inputData, the producer, and run, the consumer.
     */
    private List<byte []> m_lstAudioData = new ArrayList<byte []> ();
    
    /**
     * 清除缓存
     *
     * return       无
     */
    public void clearBuffer() {
    	synchronized (m_lstAudioData) {
    		m_lstAudioData.clear();
    	}
    }
    
    /**
     * 开始播放声音
     *
     * param1       声音通道数
     * param2       声音bit数
     * paral3       声音频率
     * return       true表示成功，false表示失败
     */
    public boolean playSound(int nChannels, int nBitsPerSample, int nSamplesPerSecond)
    {
        boolean bResult = true;
        int frequency = nSamplesPerSecond;
        // If nChannels is neither 1 nor 2, mono is kept.
        int audioTrackChannelConf = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioTrackFormat = AudioFormat.ENCODING_PCM_8BIT;
        
        if (nChannels == 1) {
            audioTrackChannelConf = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        } else if (nChannels == 2) {
            audioTrackChannelConf = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        
        if (nBitsPerSample == 8) {
            audioTrackFormat = AudioFormat.ENCODING_PCM_8BIT;
        } else if (nBitsPerSample == 16) {
            audioTrackFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            // Unsupported bit depths are rejected before any existing playback is stopped.
            return false;
        }
        
        // Tears down any previous track and writer thread, so only one thread ever writes to
        // m_audioTrack.
        stopSound();
        
        // Four times the minimum buffer size required by AudioTrack
        int bfSize = AudioTrack.getMinBufferSize(frequency, audioTrackChannelConf, audioTrackFormat) * 4;
        // getMinBufferSize reports unsupported parameters with a negative error code, which stays
        // negative after the multiplication by 4, so this check catches it.
        if (bfSize <= 0) {
            return false;
        }
        m_nBufSize = bfSize;
        
        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, audioTrackChannelConf, audioTrackFormat, bfSize, AudioTrack.MODE_STREAM);
        
        try
        {
            m_audioTrack.play();
            // Cleared before the thread starts, or run's loop would exit at once after an earlier
            // stopSound.
            m_bStop = false;
            m_lstAudioData.clear();
            m_nCurAudioLen = 0;
            
            // A Thread can be started only once; starting one a second time throws
            // IllegalThreadStateException, which the catch below turns into false.
            if (m_audioPlayThread == null)
            {
                m_audioPlayThread = new Thread(this);
            }
            
            m_audioPlayThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bResult = false;
        }
        
        return bResult;
    }

    /**
     * 停止声音播放
     *
     * return       true表示成功，false表示失败
     */
    public boolean stopSound()
    {
        boolean bResult = false;
        
        if (m_audioTrack != null)
        {
            if (m_audioPlayThread != null)
            {
                try
                {
                    // run checks this flag before and between writes, so the thread ends after at
                    // most the chunk it is writing.
                    m_bStop = true;   
                    // Blocks the current Thread until the receiver finishes its execution and dies
                    // or the specified timeout expires, whichever happens first. 
                    m_audioPlayThread.join(4000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            
            if (m_audioPlayThread != null && m_audioPlayThread.isAlive())
            {
                // Interrupt is used only when the writer has not exited within the 4 second
                // join.
                m_audioPlayThread.interrupt();
                Log.d("stop", "m_audioPlayThread join failed so stop:");
            }
            
            // The reference is dropped even if the interrupted thread is still alive.
            m_audioPlayThread = null;
            
            try
            {
                // Set the playback state of this AudioTrack object to STOPPED.
                m_audioTrack.stop();
                // Releases the resources associated with this AudioTrack object.
                m_audioTrack.release();
                m_audioTrack = null;
                m_lstAudioData.clear();
                m_nCurAudioLen = 0;
                
                if (m_smoothBuf != null)
                {
                    // inputData reallocates this buffer lazily, but only once a new playSound has
                    // created a track.
                    m_smoothBuf = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // On failure the track reference is still dropped, and false is returned.
                m_bStop = true;
                m_audioTrack = null;
                m_lstAudioData.clear();
                return bResult;
            }
            
            System.gc();
            bResult = true;
        }
        
        return bResult;
    }
    
    /**
     * 获取音量
     *
     * return       始终为0
     */
    public short getVolume()
    {
        short nRet = 0;
        
        return nRet;
    }
    
    /**
     * 调节音量
     *
     * return       始终为true
     */
    public boolean setVolume(short nVolume)
    {
        return true;
    }

    /**
     * 输入声音数据
     *
     * param1       声音数据
     * param2       偏移量
     * param3       数据长度
     * return       0表示成功，-1表示未开始播放
     */
    public int inputData(byte [] audioData, int nOffset, int nDataLen)
    {	
    	
        int nResult = 0;
        
        // Returns -1 before playSound or after stopSound, and copies nothing.
        if (m_audioTrack == null)
        {
            return -1;
        }
        
        if (m_smoothBuf == null)
        {
            m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN * 2];
        }

        System.arraycopy(audioData, nOffset, m_smoothBuf, m_nCurAudioLen, nDataLen);
        m_nCurAudioLen += nDataLen;
        
        if (m_nCurAudioLen >= MAX_SMOOTH_AUDIO_LEN)
        {
            // Each chunk is sized to exactly the bytes held, so it is at least 4096 bytes.
            byte [] byAudioData = new byte[m_nCurAudioLen];
            System.arraycopy(m_smoothBuf, 0, byAudioData, 0, m_nCurAudioLen);
            synchronized (m_lstAudioData)
            {
                // When the consumer falls behind by more than five chunks, all pending audio is
                // dropped before the newest is added. This caps the backlog at six chunks.
                if (m_lstAudioData.size() > 5)
                {
                    m_lstAudioData.clear();
                }
                
                m_lstAudioData.add(byAudioData);
                m_nCurAudioLen = 0;
            }
        }
        return nResult;
    }
    
    /**
     * 送声音数据给AudioTrack
     *
     * return       无
     */
    @Override
    public void run()
    {
        List<byte []> audioList = new ArrayList<byte []> ();
        boolean bNoData = false;
        
        while (!m_bStop)
        {   
        	// Empty list: sleep 5 ms, then poll again.
        	bNoData = false;
            synchronized(m_lstAudioData)
            {
                if (m_lstAudioData.size() == 0)
                {
                    bNoData = true;
                }
                
                // Chunks are moved to a local list under the lock and written outside it, so a
                // blocking AudioTrack.write never holds up inputData.
                audioList.clear();
                
                for(byte [] data : m_lstAudioData) {
                    audioList.add(data);
                }
                
                m_lstAudioData.clear();
            }
            
            if (bNoData)
            {
                try
                {
                    Thread.sleep(5);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            while (!m_bStop && audioList.size() != 0)
            {
                byte [] audioData = audioList.get(0);
                audioList.remove(0);
				// Re-checked so that chunks still queued are discarded once a stop is requested.
				if (m_bStop) {
					break;   
				}
				m_audioTrack.write(audioData, 0, audioData.length);
            }
        }
    }
}
