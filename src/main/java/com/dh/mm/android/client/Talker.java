/*
 * Runs two-way audio with a device. RtspClient delivers device audio to onDataCallBack, which
 * feeds an audio-only AVPlaySDK handle while the state is Playing. The local recorder opened by
 * startTalk delivers captured audio to onVoiceData, which copies it and sends it out through the
 * same client. startTalk must start the client, then the recorder, then the stream, playback and
 * audio output, and only then sets Playing; stopTalk undoes these. The audio format is fixed at
 * construction and mapped to SDK enums, with defaults for unknown values.
 */
package com.dh.mm.android.client;

import android.util.Log;

import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.stream.client.RtspClient;
import com.mm.android.stream.client.RtspClientListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Talker implements RtspClientListener, IVoiceIntercomListener,
		AVPHandle {
	public static boolean sendVoiceToDevice = false;

	private IPlayHandle m_hPlayHandle = null;
	private PlayerState mPlayerState = PlayerState.Stop;
	private final Object mStateLock = new Object();
	/**
	 * Both stay -1 until setP2PPort is called.
	 */
	private int mP2PPort = -1;
	private int mP2PType = -1;
	private IAVPPlayListener mPlayerListener;
	private int mAuSampleRate;
	private int mAudiobit;
	private int mAutiotype;
	private File file = null;
	private FileOutputStream fs = null;
	private boolean mBackData = false;
	private String mUrl;
	private RtspClient mRtspClient;

	/**
	 * Values are stored raw and mapped to SDK enums only in startTalk.
	 */
	public Talker(String url, int plySamplePerSecond, int bitPerSample, int audioType) {
		mAuSampleRate = plySamplePerSecond;
		mAudiobit = bitPerSample;
		mAutiotype = audioType;

		mUrl = url;
		mRtspClient = new RtspClient(this, 2);
	}

	public void setPlayerListener(IAVPPlayListener playerListener) {
		mPlayerListener = playerListener;
	}

	public void setP2PPort(int P2PType, int port) {
		mP2PType = P2PType;
		mP2PPort = port;
	}

	public int startTalk(String username, String password, String httpPort,
			boolean bIsTLS) {
		// Returns the nonzero code from RtspClient.start unchanged, and -3 if the recorder, stream
		// or playback cannot be started.
		int nRet = mRtspClient.start(mUrl, 0, httpPort, bIsTLS);
		if (nRet == 0) {
			boolean bRet = AVPlaySDK.openAudioRecord(this,
					getSamplePerSecondEnum(mAuSampleRate),
					getBitPerSampleEnum(mAudiobit),
					AVPlaySDK.CHANNEL.CHANNEL_MONO,
					getEncodeType(mAutiotype));
			if (!bRet) {
				nRet = -3;
			} else {

				m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, true, null);
				if (m_hPlayHandle == null) {
					nRet = -3;
				} else {
					// No view and no listener are given, so nothing renders and no play callbacks
					// reach this object.
					if (!AVPlaySDK.play(m_hPlayHandle, null, null)) {
						AVPlaySDK.closeStream(m_hPlayHandle);
						nRet = -3;
					} else {
						AVPlaySDK.openAudio(m_hPlayHandle);
						// State changes are guarded by this talker's own lock object.
						synchronized (mStateLock) {
							mPlayerState = PlayerState.Playing;
						}
					}
				}
			}
		}
		return nRet;
	}

	public void stopTalk() {
		// Clearing the client also stops onVoiceData from sending, since it checks for null.
		if (mRtspClient != null) {
			mRtspClient.close();
			mRtspClient = null;
		}
		if (mP2PType == 0) {
		}

		// The recorder and audio are closed before the stream is stopped and closed, under the
		// lock that input takes, so no data is fed to a closed handle.
		synchronized (mStateLock) {
			if (m_hPlayHandle != null) {
				AVPlaySDK.closeAudioRecord();
				AVPlaySDK.closeAudio(m_hPlayHandle);
				AVPlaySDK.stop(m_hPlayHandle);
				AVPlaySDK.closeStream(m_hPlayHandle);
			}
			mPlayerState = PlayerState.Stop;
		}

	}

	@Override
	public void onDataCallBack(byte[] data, int dataLen) {
		synchronized (mStateLock) {
			// Chunks arriving outside Playing are dropped.
			if (mPlayerState == PlayerState.Playing) {
				if (!mBackData) {
					mBackData = true;
				}
				AVPlaySDK.inputData(m_hPlayHandle, data, 0, dataLen);
			}
		}
	}

	@Override
	public void onMessageCallBack(int errorCode) {
		if (errorCode == 0) {
			Log.d("RtspClient", "talk STATE_RTSP_TEARDOWN_ERROR");
		} else if (errorCode == 1) {
			Log.d("RtspClient", "talk STATE_PACKET_FRAME_ERROR");
		}

		// Any error code is reported to the listener as a disconnect.
		if (mPlayerListener != null) {
			mPlayerListener.onPlayDisConnect(this);
		}
	}

	@Override
	public void onVoiceData(byte[] voiceData, int nOffset, int nDataLength) {
		mBackData = true;
		if (!mBackData) {
		} else {
			byte[] data = new byte[nDataLength];
			if (voiceData != null) {
				System.arraycopy(voiceData, nOffset, data, 0, nDataLength);

				if (mRtspClient != null) {
					mRtspClient.putAudioData(data);
				}
			}

		}
	}

	private void writeRTPDavData(byte[] data, int offset, int length) {
		if (file == null) {
			file = new File("/sdcard/talk.dav");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fs == null) {
				try {
					fs = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			fs.write(data, offset, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only 8000 and 16000 are recognized; any other rate, such as 44100, falls back to 8000.
	 */
	private SAMPLE_PERSEC getSamplePerSecondEnum(int nSamplePerSecond) {
		SAMPLE_PERSEC pre;
		if (nSamplePerSecond == 8000) {
			pre = SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
		} else if (nSamplePerSecond == 16000) {
			pre = SAMPLE_PERSEC.SAMPLE_PERSEC_16000;
		} else {
			pre = SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
		}
		return pre;
	}

	/**
	 * 8 and 16 map directly; any other depth, such as 24, becomes 16.
	 */
	private BIT_PERSAMPLE getBitPerSampleEnum(int nBitPerSample) {
		BIT_PERSAMPLE bit;
		switch (nBitPerSample) {
		case 8:
			bit = BIT_PERSAMPLE.BIT_PERSAMPLE_8;
			break;
		case 16:
			bit = BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		default:
			bit = BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		}
		return bit;
	}

	/**
	 * Codes 1, 2 and 4 map to PCM16, G.711 A-law and G.711 mu-law; any other, such as 3, falls
	 * back to PCM16.
	 */
	private AUDIO_ENC_TYPE getEncodeType(int nType) {
		AUDIO_ENC_TYPE encType;
		switch (nType) {
		case 1:
			encType = AUDIO_ENC_TYPE.AET_PCM16;
			break;
		case 2:
			encType = AUDIO_ENC_TYPE.AET_G711A;
			break;
		case 4:
			encType = AUDIO_ENC_TYPE.AET_G711U;
			break;
		default:
			encType = AUDIO_ENC_TYPE.AET_PCM16;
			break;
		}
		return encType;
	}

}
