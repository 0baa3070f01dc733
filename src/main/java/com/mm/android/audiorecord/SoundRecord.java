/*
 * Captures microphone PCM on a background thread and passes it to an IAudioRecordListener in
 * chunks of at most 1024 bytes, while playing received audio through an AudioTrack wrapper.
 * startAudioRecord builds the AudioRecord, attaches platform effects and starts the thread that
 * runs run(). backAudioParam creates the playback track and must follow a successful start,
 * because it reads the recorder's session id; backAudioData then feeds that track. The static
 * sendVoiceToClient flag switches modes: when false, captured frames are read and forwarded, and
 * when true, capture is skipped and incoming audio is played. Below SDK 11, incoming audio is
 * queued and paired with captured frames for the native DHPlayer echo canceller.
 */
package com.mm.android.audiorecord;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SoundRecord implements Runnable {

    /**
     * Initial capacity of the reference-audio queue that startAudioRecord allocates; putEnchData
     * replaces the queue with a larger one when a write does not fit.
     */
    private int RECORD_BUFFER_LEN=32000;
    
    
    /**
     * run() also compares AudioRecord.read results against ERR_BUF_TOO_SMALL and ERR_ORDER, whose
     * values equal AudioRecord.ERROR_BAD_VALUE (-2) and ERROR_INVALID_OPERATION (-3).
     */
    public static final int ERR_NOERROR = 0;
    public static final int ERR_NOT_SURRPORT = -1;
    public static final int ERR_BUF_TOO_SMALL = -2;
    public static final int ERR_ORDER = -3;
    public static final int INIT_AUDIO_ERROR=-4;


    /**
     * Volatile because callers of sendVoiceToClient(boolean) write it while the recording thread
     * reads it on every pass of its loop. When true, run() skips the microphone and backAudioData
     * plays incoming audio.
     */
    public static volatile boolean sendVoiceToClient = true;

    private AudioRecord m_audioRecord = null;

    /**
     * Marker strings armed by sendVoiceToClient(boolean), each sent to the listener once and then
     * cleared: startByte in onAudioRecord before the next captured chunk, EndByte in run() on the
     * next pass in listen mode. Being static, they are shared by all instances.
     */
    private static String startByte = null;
    private static String EndByte = null;

    /**
     * @param sendVoiceToClient false.本地可以听见自己说话   true.本地听不到自己说话
     *                          对讲开始和结束时都需要调用，首次默认本地不可以听见自己说话
     */
    public static synchronized void sendVoiceToClient(boolean sendVoiceToClient) {
        // Arming one marker clears the other, so a quick toggle delivers only the marker for the
        // final state.
        Log.d("DD", "sendVoiceToClient:" + sendVoiceToClient);

        if (sendVoiceToClient) {
            EndByte = "AudioTalk.PopUp";
            startByte = null;
        } else {
            EndByte = null;
            startByte = "AudioTalk.PressDown";
        }

        SoundRecord.sendVoiceToClient = sendVoiceToClient;
    }

    private IAudioRecordListener m_audioListener = null;
    /**
     * Capture buffer sized to the recorder's minimum buffer size; stopAudioRecord nulls it under
     * videoByte, and run() skips the read when it is null.
     */
    private byte[] m_audioBuffer = null;

    /**
     * Reference-audio queue used only below SDK 11, kept in write mode between calls and guarded
     * by m_playByfferLock.
     */
    private ByteBuffer m_audioPlayByffer = null;
    private byte[] m_playByfferLock = new byte[1];

    /**
     * getAudioFormat stores the bit depth (8 or 16) in m_SamplesPerSecond, and getSampleRate
     * stores the rate in m_BitsPerSample; echoCancel receives them in that order.
     */
    private int m_SamplesPerSecond;
    private int m_BitsPerSample;
    
    /**
     * Playback rate and depth from backAudioParam; the rate stays -1 until then, and run() checks
     * for that before taking the software echo path.
     */
    private int m_SamplesPerSecondRef = -1;
    private int m_BitsPerSampleRef;


    private Thread m_threadRecord = null;
    /**
     * Set by stopAudioRecord to end run()'s loop and reset by startAudioRecord.
     */
    private boolean m_bStop = false;
    private int m_nMinBufSize = 0;
    /**
     * Native echo-canceller handle from DHPlayer.echoInit; -1 means none, which stopAudioRecord
     * checks before echoDeInit.
     */
    private long m_echo_cancel = -1;

    private AudioTrackDH mAudioTrackDH;
    private AudioRender mAudioRender = null;
    /**
     * Signal samples from DHPlayer.echoGetSignalBuffer, played once on the first software
     * echo-cancel pass and then dropped.
     */
    private byte[] mSignalBuffer = null;
    
    
    private AcousticEchoCanceler aec;  
    private AutomaticGainControl agc; 
    private NoiseSuppressor ns;

    public SoundRecord(IAudioRecordListener listener) {
        m_audioListener = listener;
    }

    /**
     * 开始音频对讲
     *
     * @param eSamplePerSec 采样率:8000, 16000
     * @param eBitPerSample 采样精度：8, 16
     * @param eChannel      声道数：单声道
     * @param nBufLen       未使用
     * @return ERR_NOERROR 成功，ERR_NOT_SURRPORT 失败
     */
    public int startAudioRecord(AVPlaySDK.SAMPLE_PERSEC eSamplePerSec, AVPlaySDK.BIT_PERSAMPLE eBitPerSample,
                                AVPlaySDK.CHANNEL eChannel, int nBufLen) {
        // Starts as failure, so an unsupported rate, channel or depth returns ERR_NOT_SURRPORT
        // without creating a recorder.
        int err = ERR_NOT_SURRPORT;
        m_bStop = false;

        // Besides returning platform constants, getSampleRate and getAudioFormat store the rate
        // and depth in fields as side effects; 0 and -1 mark unsupported enum values.
        int samplerate = getSampleRate(eSamplePerSec);
        int nchannel = getChannel(eChannel);
        int bitPerSample = getAudioFormat(eBitPerSample);
        if (samplerate != 0 && nchannel != ERR_NOT_SURRPORT && bitPerSample != ERR_NOT_SURRPORT) {
            m_nMinBufSize = AudioRecord.getMinBufferSize(samplerate, nchannel, bitPerSample);
            m_audioBuffer = new byte[m_nMinBufSize];

            err = ERR_NOERROR;
            try {
                // VOICE_COMMUNICATION is used from API 11, and VOICE_RECOGNITION otherwise.
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    m_audioRecord = new AudioRecord(
                            AudioSource.VOICE_COMMUNICATION, samplerate, nchannel,
                            bitPerSample, m_nMinBufSize);
                } else {
                    m_audioRecord = new AudioRecord(
                            AudioSource.VOICE_RECOGNITION, samplerate, nchannel,
                            bitPerSample, m_nMinBufSize);
                }

                if (AudioRecord.STATE_INITIALIZED == m_audioRecord.getState()) {
                    // The effects bind to the recorder's audio session. Echo cancellation and
                    // noise suppression are switched on, and gain control is switched off. Each is
                    // created only when the device reports it available, and create may return
                    // null.
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        if(AcousticEchoCanceler.isAvailable()){  
                            aec = AcousticEchoCanceler.create(m_audioRecord.getAudioSessionId());  
                            if(aec != null){  
                                aec.setEnabled(true);  
                            }  
                        }

                        if(AutomaticGainControl.isAvailable()){  
                            agc = AutomaticGainControl.create(m_audioRecord.getAudioSessionId());  
                            if(agc != null){  
                                agc.setEnabled(false);  
                            }  
                        }  

                        if(NoiseSuppressor.isAvailable()){  
                            ns = NoiseSuppressor.create(m_audioRecord.getAudioSessionId());  
                            if(ns != null){
                                ns.setEnabled(true); 
                            }  
                        }
                    }

                    // Recording starts before the thread, so the first read in run() finds an
                    // active recorder.
                    m_audioRecord.startRecording();
                    m_threadRecord = new Thread(this);
                    m_threadRecord.start();
                } else {
                    m_audioRecord.release();
                    m_audioRecord = null;
                    err = ERR_NOT_SURRPORT;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                err = ERR_NOT_SURRPORT;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                err = ERR_NOT_SURRPORT;
            }
            // A recorder that failed to start is released here, as the caller drops it unstopped.
            if (err != ERR_NOERROR && m_audioRecord != null) {
                m_audioRecord.release();
                m_audioRecord = null;
            }

            // The canceller handle and reference queue are created whenever the formats are valid,
            // whatever err holds.
            m_echo_cancel = DHPlayer.echoInit(0);
            m_audioPlayByffer=ByteBuffer.allocate(RECORD_BUFFER_LEN);
        }

        return err;
    }

    /**
     * 结束音频对讲
     *
     * @return ERR_NOERROR 成功，ERR_ORDER 未开始录音
     */
    public int stopAudioRecord() {
        int err = ERR_NOERROR;
        // Without a live recorder this returns ERR_ORDER and changes nothing.
        if (null == m_audioRecord) {
            err = ERR_ORDER;
        } else {
            // The stop flag is set first so the recording thread leaves its loop; the thread is
            // not joined.
            m_bStop = true;

            if (mAudioTrackDH != null) {
                mAudioTrackDH.stop();
            }

            if (android.os.Build.VERSION.SDK_INT >= 16) {
                if (aec != null){
                   aec.release();
                }

                if(agc!=null){
                   agc.release();
                }
                
                if(ns!=null){
                   ns.release();
                }
            }

            // Holding the same lock run() holds while reading means the recorder is never stopped
            // in the middle of a read.
            synchronized (videoByte) {
                m_audioRecord.stop();
                m_audioRecord.release();
                m_audioRecord = null;
                m_audioBuffer = null;
            }

            if (m_echo_cancel != -1) {
                DHPlayer.echoDeInit(m_echo_cancel);
                m_echo_cancel = -1;
            }

            if (m_audioPlayByffer != null) {
                // Locked against getEnchData and putEnchData, which check for null before taking
                // the lock.
                synchronized (m_playByfferLock){
                    m_audioPlayByffer.clear();
                    m_audioPlayByffer = null;
                }
            }
        }

        return err;
    }

    /**
     * 在服务器对讲等其它地方的回调
     */
    public void backAudioData(byte[] audioBuf) {
        backAudioData(audioBuf, 0, audioBuf.length);
    }

    /**
     * Takes exactly lenght bytes from the front of the queue, or returns null when fewer are
     * queued, leaving their content in place. The buffer is flipped for reading, and leftovers are
     * moved back to index 0 in write mode. Example: with 1500 bytes queued and lenght 1280, it
     * returns 1280 bytes and leaves 220 at positions 0 to 219.
     */
    private byte[] getEnchData(int lenght) {
        byte[] data = null;
        if (m_audioPlayByffer != null) {
            synchronized (m_playByfferLock){
                m_audioPlayByffer.flip();
                if (m_audioPlayByffer.limit() >= lenght) {
                    data = new byte[lenght];
                    m_audioPlayByffer.get(data);

                    if (m_audioPlayByffer.remaining() > 0) {
                        byte[] temp = new byte[m_audioPlayByffer.remaining()];
                        m_audioPlayByffer.get(temp);
                        m_audioPlayByffer.clear();
                        m_audioPlayByffer.put(temp);
                    } else {
                        m_audioPlayByffer.clear();
                    }
                } else {
                    byte[] temp = new byte[m_audioPlayByffer.limit()];
                    m_audioPlayByffer.get(temp);
                    m_audioPlayByffer.clear();
                    m_audioPlayByffer.put(temp);
                }
            }
        }

        return data;
    }

    /**
     * Appends len bytes. When they do not fit, the queue is replaced by one sized to the queued
     * bytes plus len. Example: 31500 queued in 32000 with len 1000 leaves 500 free, so a
     * 32500-byte buffer receives the 31500 bytes and then the new 1000, ending full.
     */
    private void putEnchData(byte[] b, int off, int len) {
        if (m_audioPlayByffer != null) {
            synchronized (m_playByfferLock) {
                int reminders = m_audioPlayByffer.remaining();
                if (reminders < len) {
                    m_audioPlayByffer.flip();
                    ByteBuffer newBuffer = ByteBuffer
                            .allocate(m_audioPlayByffer.limit() + len);
                    byte[] temp = new byte[m_audioPlayByffer.limit()];
                    m_audioPlayByffer.get(temp);
                    newBuffer.clear();
                    m_audioPlayByffer = newBuffer;
                    m_audioPlayByffer.put(temp);
                }
                m_audioPlayByffer.put(b, off, len);
            }
        }
    }

    public void backAudioData(byte[] audioBuf, int off, int length) {
        writeFile("ench.txt", audioBuf, off, length);
        // Incoming audio is used only in listen mode. From SDK 11 it goes straight to the track;
        // below that it is queued, and run() plays it after echo cancellation.
        if (sendVoiceToClient) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                if (null != mAudioTrackDH) {
                    mAudioTrackDH.write(audioBuf, off, length);
                }
            } else { //低版本处理方式
                putEnchData(audioBuf, off, length);
            }
        }
    }

    /**
     * On SDK 16 and above, the track shares the recorder's session id, so startAudioRecord must
     * already have succeeded. The mapped channel and format only size the track's buffer, since
     * AudioTrackDH.init always plays mono 16-bit.
     */
    public void backAudioParam(int nChannel, int nBitsPerSample, int nSampesPerSecond, AudioRender audioRender) {
        mAudioTrackDH = new AudioTrackDH();
        int configuration = AudioFormat.CHANNEL_OUT_DEFAULT;
        if (nChannel == 1) {
            configuration = AudioFormat.CHANNEL_OUT_MONO;
        } else if (nChannel == 2) {
            configuration = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int bitPerSample = AudioFormat.ENCODING_DEFAULT;
        if (nBitsPerSample == 8) {
            bitPerSample = AudioFormat.ENCODING_PCM_8BIT;
        } else if (nBitsPerSample == 16) {
            bitPerSample = AudioFormat.ENCODING_PCM_16BIT;
        }
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            mAudioTrackDH.init(nSampesPerSecond, configuration, bitPerSample, m_audioRecord.getAudioSessionId());
        } else {
            mAudioTrackDH.init(nSampesPerSecond, configuration, bitPerSample);
        }
        mAudioTrackDH.play();
        
        // Kept for the software echo path in run() and for echoCancel's reference arguments.
        m_BitsPerSampleRef = nBitsPerSample;
        m_SamplesPerSecondRef = nSampesPerSecond;
        mSignalBuffer = DHPlayer.echoGetSignalBuffer();
        
        // For a 16000 Hz reference, each 2-byte sample of the signal buffer is written twice to
        // double its length. Example: i=0 copies bytes 0-1 to 0 and 2, and i=2 copies bytes 2-3 to
        // 4 and 6.
        if (m_SamplesPerSecondRef == 16000) {
            byte[] temp = new byte[mSignalBuffer.length * 2];
            for (int i = 0; i < mSignalBuffer.length; i += 2) {
                System.arraycopy(mSignalBuffer, i, temp, i * 2, 2);
                System.arraycopy(mSignalBuffer, i, temp, i * 2 + 2, 2);
            }

            mSignalBuffer = temp;
        }
        
        mAudioRender = audioRender;
    }

    /**
     * Any other value leaves 0, which startAudioRecord treats as unsupported.
     */
    private int getSampleRate(AVPlaySDK.SAMPLE_PERSEC eSamplePerSec) {
        int rate = 0;
        switch (eSamplePerSec) {
            case SAMPLE_PERSEC_8000:
                rate = 8000;
                m_BitsPerSample = 8000;
                break;
            case SAMPLE_PERSEC_16000:
                rate = 16000;
                m_BitsPerSample = 16000;
                break;
        }
        return rate;
    }

    private int getChannel(AVPlaySDK.CHANNEL eChannel) {
        // Only mono input maps; anything else returns -1.
        int channel = -1;
        switch (eChannel) {
            case CHANNEL_MONO:
                channel = AudioFormat.CHANNEL_IN_MONO;
                break;
        }
        return channel;
    }

    private int getAudioFormat(AVPlaySDK.BIT_PERSAMPLE eBitPerSample) {
        // Unmapped depths return -1, which startAudioRecord treats as unsupported.
        int format = -1;
        switch (eBitPerSample) {
            case BIT_PERSAMPLE_8:
                format = AudioFormat.ENCODING_PCM_8BIT;
                m_SamplesPerSecond = 8;
                break;
            case BIT_PERSAMPLE_16:
                format = AudioFormat.ENCODING_PCM_16BIT;
                m_SamplesPerSecond = 16;
                break;
        }
        return format;
    }

    /**
     * 录音线程：读取录音数据并回调给监听者
     */
    public void run() {
        int nReadLen = 0;
        byte[] srcVoice;
        while (!m_bStop) {
            // In listen mode the loop neither reads nor sleeps; it only sends EndByte once with
            // flag 0.
            if (sendVoiceToClient == true) {
                if (!TextUtils.isEmpty(EndByte) && m_audioListener != null) {
                    Log.d("DD", "sendVoiceToClient:end");
                    byte[] data = EndByte.getBytes();
                    m_audioListener.onAudioRecord(data, 0, data.length, 0);
                    EndByte = null;
                }
                continue;
            }

            srcVoice = null;
            // Reading under videoByte keeps stopAudioRecord from releasing the recorder mid-read.
            synchronized (videoByte) {
                if (null != m_audioBuffer) {
                    nReadLen = m_audioRecord.read(m_audioBuffer, 0, m_nMinBufSize);
                    srcVoice = m_audioBuffer;
                }
            }

            // Read errors, or a buffer already released, lead to a 5 ms sleep before the next
            // pass.
            if (ERR_ORDER != nReadLen && ERR_BUF_TOO_SMALL != nReadLen && srcVoice != null) {
                // Software echo cancellation needs the reference queue, playback parameters and a
                // render all set; otherwise the frame is forwarded as read.
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    // 将数据放到缓存中去 
                    onAudioRecord(srcVoice, 0, nReadLen);
                } else if (m_audioPlayByffer != null && m_SamplesPerSecondRef != -1 && mAudioRender != null) {
                    // 低版本用软件回声消除
                    int enLenght = m_SamplesPerSecondRef * nReadLen / m_BitsPerSample;
                    // The reference length is the captured length scaled by the playback rate over
                    // the capture rate, because m_BitsPerSample holds the capture sample rate set
                    // in getSampleRate. With playback at 16000 and capture at 8000, 640 captured
                    // bytes ask for 1280 reference bytes. The multiplication comes first, so playback
                    // at 8000 against capture at 16000 gives 320 for 640 captured bytes.
                    byte[] echData = getEnchData(enLenght);
                    // A null result means not enough reference audio is queued, so the frame goes
                    // out unprocessed.
                    if (echData != null) {
                        // The signal buffer reaches the speaker once, ahead of the first reference
                        // block.
                        if (mSignalBuffer != null && mSignalBuffer.length > 0) {
                            audioTrackDate(mSignalBuffer, 0, mSignalBuffer.length);
                            mSignalBuffer = null;
                        }
                        writeFile("src.txt", srcVoice, 0, nReadLen);
                        writeFile("rec.txt", echData, 0, enLenght);
                        
                        
                        System.arraycopy(srcVoice, 0, srcVoice, 0, nReadLen); 
                        
                        
                        // The output buffer is 256 bytes larger than the input, and the reported
                        // size is clamped to its length below.
                        byte[] outBuf = new byte[nReadLen + 256];
                        

                        // The handle from echoInit, the captured frame, the reference block, then
                        // capture depth, capture rate, playback depth and playback rate.
                        int outsize  = DHPlayer.echoCancel(m_echo_cancel,
                                                            srcVoice, 
                                                            echData,
                                                            outBuf, 
                                                            m_SamplesPerSecond, 
                                                            m_BitsPerSample, 
                                                            m_BitsPerSampleRef, 
                                                            m_SamplesPerSecondRef);

                        // A result of zero or less sends the original frame instead.
                        if (outsize > 0) {
                            outsize = Math.min(outsize, outBuf.length);
                            // 将数据放到缓存中去 
                            onAudioRecord(outBuf, 0, outsize);
                            writeFile("out.txt", outBuf, 0, outsize);
                        } else {
                            // 将数据放到缓存中去            
                            onAudioRecord(srcVoice, 0, nReadLen); 
                        }
                        
                        // Below SDK 11, queued incoming audio reaches the speaker only here, after
                        // it has served as the echo reference.
                        audioTrackDate(echData, 0, enLenght);
                    } else {
                        // 将数据放到缓存中去             
                        onAudioRecord(srcVoice, 0, nReadLen);  
                    }                
                } else {
                    // 将数据放到缓存中去
                    onAudioRecord(srcVoice, 0, nReadLen);
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes are dropped until backAudioParam has created the track.
     */
    private void audioTrackDate(byte[] date, int offset, int length) {
        if (mAudioTrackDH != null) {
            mAudioTrackDH.write(date, offset, length);
        }
    }

    /**
     * Sends the start marker once with flag 1, then passes data on in chunks of at most maxLenght
     * bytes, each in a new array. Example: 2500 bytes yield chunks of 1024, 1024 and 452.
     */
    private void onAudioRecord(byte[] data, int offset, int lenght) {
        if (!TextUtils.isEmpty(startByte) && m_audioListener != null) {
            Log.d("DD", "sendVoiceToClient:start");
            byte[] buffer = startByte.getBytes();
            m_audioListener.onAudioRecord(buffer, 0, buffer.length, 1);
            startByte = null;
        }

        byte[] src = data;
        if (lenght > maxLenght) {//每次回调不超过maxLenght字节
            int count = lenght / maxLenght;
            int mod = lenght % maxLenght;
            for (int i = 0; i < count; i++) {
                byte[] temp = new byte[maxLenght];
                System.arraycopy(src, maxLenght * i, temp, 0, maxLenght);
                m_audioListener.onAudioRecord(temp, 0, maxLenght);
            }

            if (mod > 0) {
                byte[] temp = new byte[mod];
                System.arraycopy(src, maxLenght * count, temp, 0, mod);
                // 将数据放到缓存中去
                m_audioListener.onAudioRecord(temp, 0, mod);
            }
        } else {
            // 将数据放到缓存中去
            m_audioListener.onAudioRecord(src, offset, lenght);
        }
    }

    /**
     * Largest chunk passed to the listener in one call.
     */
    private int maxLenght = 1024;

    /**
     * Digit lookup for Bytes2HexString, indexed by nibble value.
     */
    public final static byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * 字节数组转十六进制字符串
     */
    public static String Bytes2HexString(byte[] b) {
        // Each byte becomes two uppercase digits, high nibble first; masking after the shift keeps
        // negative bytes in range, so (byte)0xA5 gives "A5".
        byte[] buff = new byte[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
            buff[2 * i + 1] = hex[b[i] & 0x0f];
        }
        return new String(buff);
    }


    /**
     * Also updates m_nMinBufSize and the rate and depth fields; unsupported values pass 0 or -1 to
     * the platform, which returns an error code.
     */
    public int getMinBufferSize(AVPlaySDK.SAMPLE_PERSEC sample_persec, AVPlaySDK.BIT_PERSAMPLE bit_persample,
                                AVPlaySDK.CHANNEL channel) {
        m_nMinBufSize = AudioRecord.getMinBufferSize(getSampleRate(sample_persec), getChannel(channel),
                getAudioFormat(bit_persample));
        return m_nMinBufSize;
    }

    /**
     * Switch for the PCM dumps; while false, writeFile does nothing.
     */
    private boolean writeFile = false; 
    
    public void writeFile(String fileName, byte[] date, int offset, int lendth) {
        if (writeFile) {
            try {
                // Each call appends the bytes to a named file under an audiodump directory on
                // external storage; I/O errors are printed and swallowed.
                File path = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "audiodump");
                path.mkdirs();

                File temp = new File(path, fileName);
                if (!temp.exists()) {
                    temp.createNewFile();
                }

                FileOutputStream fs = new FileOutputStream(temp, true);
                fs.write(date, offset, lendth);

                fs.flush();
                fs.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lock shared by run() and stopAudioRecord around the recorder and capture buffer.
     */
    private byte[] videoByte = new byte[1];

    /**
     * Wraps one AudioTrack; writes are ignored until init succeeds.
     */
    private class AudioTrackDH {
        private AudioTrack mAudioTrack;
        private boolean isInit = false;

        // 播放固定为音乐流、单声道、16位
        public void init(int sampleRateInHz, int channelConfig, int audioFormat, int audioSession) {
            // channelConfig and audioFormat affect only this buffer size.
            int playBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            // A non-positive size leaves the track uninitialised, so later writes are dropped.
            if (playBufSize <= 0) {
                return;
            }
            // The three-argument init passes -1, which selects the constructor without a session.
            if (android.os.Build.VERSION.SDK_INT >= 10 && audioSession != -1) {
                mAudioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRateInHz,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        playBufSize,
                        AudioTrack.MODE_STREAM, audioSession);
            } else {
                mAudioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRateInHz,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        playBufSize,
                        AudioTrack.MODE_STREAM);
            }

            isInit = true;
        }

        public void init(int sampleRateInHz, int channelConfig, int audioFormat) {
            init(sampleRateInHz, channelConfig, audioFormat, -1);
        }

        public void stop() {
            // Cleared before release so later write calls are ignored.
            isInit = false;
            if (mAudioTrack == null) {
                return;
            }
            mAudioTrack.stop();
            mAudioTrack.release();
        }

        public boolean isInit() {
            return isInit;
        }

        public void write(byte[] date, int offset, int length) {
            if (isInit) {
                mAudioTrack.write(date, offset, length);
            }
        }

        public void play() {
            // Skipped when init found no valid buffer size and created no track.
            if (null != mAudioTrack) {
                mAudioTrack.play();
            }
        }
    }

}
