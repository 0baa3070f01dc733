/*
 * Captures microphone audio through a SoundRecord, optionally encodes it with the encoder chosen
 * for G711A or G711U, has DHAVStreamPacket fill the reserved header and tail around each frame,
 * and passes the packet to an IVoiceIntercomListener. One shared instance comes from instance(),
 * and start() must run before frames flow. The recorder calls back into onAudioRecord, which
 * builds each packet. Frames tagged 0 or 1 get a type prefix instead of being encoded.
 * backAudioData and backAudioParam are forwarded only while a recorder exists.
 */
package com.mm.android.audiorecord;

import android.util.Log;

import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.render.AudioRender;

public class VoiceIntercom implements IAudioRecordListener {
	private static VoiceIntercom m_voiceIntercom = null ;
	private static byte[] m_voiceIntercomLock = new byte[0] ;
	private IVoiceIntercomListener m_voiceIntercomListner = null ;
	private AudioEncode m_audioEncoder = null ;
	private SoundRecord m_soundRecorder = null ;
	private byte[] m_audioData = null ;
	private AVPlaySDK.AUDIO_ENC_TYPE m_eAudioEncType = AUDIO_ENC_TYPE.AET_PCM16 ;
	/**
	 * Each packet reserves a 28-byte header (seven 4-byte words) before the payload and an 8-byte
	 * tail after it.
	 */
	private final static int AUDIO_HEAD_LEN = 7 * 4 ;
	private final static int AUDIO_TAIL_LEN = 2 * 4 ;
	private DHAVStreamPacket mDhavStreamPacket = null;
	
	public static VoiceIntercom instance() {
		// Creates the instance lazily; the second check inside the lock keeps two racing callers
		// from creating two instances.
		if (m_voiceIntercom == null) {
			synchronized(m_voiceIntercomLock) {
				if (m_voiceIntercom == null) {
					m_voiceIntercom = new VoiceIntercom() ;
				}
			}
		}
		
		return m_voiceIntercom ;
	}
	
	private VoiceIntercom(){}
	
	public boolean start(IVoiceIntercomListener voiceIntercomListner, 
			SAMPLE_PERSEC eSamplePerSec, 
			BIT_PERSAMPLE eBitPerSample, 
			CHANNEL eChannel, 
			AUDIO_ENC_TYPE eAudioEncType) 
	{
		boolean bSuccess = false ;
		int nRetValue = 0 ;
		// The packet builder is replaced before any check, so a failed start still replaces it.
		mDhavStreamPacket = new DHAVStreamPacket(eSamplePerSec, eBitPerSample, eAudioEncType) ;
		do 
		{
			m_voiceIntercomListner = voiceIntercomListner ;
			m_audioEncoder = getAudioEncoder(eAudioEncType) ;
			// The PCM types continue without an encoder, while any other type without one fails
			// with the listener already set.
			if (m_audioEncoder == null && AUDIO_ENC_TYPE.AET_PCM16 != eAudioEncType && AUDIO_ENC_TYPE.AET_PCM8 != eAudioEncType)
			{
				break ;
			}
			
			m_eAudioEncType = eAudioEncType ;
			m_soundRecorder =new SoundRecord(this);
			if (m_soundRecorder == null) 
			{
				m_audioEncoder = null ;
				break ;
			}
			
			int nMinBufSize = m_soundRecorder.getMinBufferSize(eSamplePerSec, eBitPerSample, eChannel) ;	
			// For example, a minimum buffer of 640 bytes gives 640 + 28 + 8 = 676 bytes.
			m_audioData = new byte[nMinBufSize+AUDIO_HEAD_LEN+AUDIO_TAIL_LEN] ;
			// A nonzero return counts as failure, and clearing both fields makes isRecord report
			// false.
			nRetValue = m_soundRecorder.startAudioRecord(eSamplePerSec,eBitPerSample,eChannel,nMinBufSize) ;
			if (nRetValue != 0) 
			{
				m_audioEncoder = null ;
				m_soundRecorder = null ;
				break;
			}
			
			bSuccess = true ;
		} while (false);
		return bSuccess ;
	}
	
	public boolean stop()
	{
		// Returns false when no recorder is active or when stopping fails; after a failure the
		// recorder is kept, so isRecord stays true.
		boolean bSuccess = false ;
		do 
		{
			if (m_soundRecorder != null) 
			{
				if (m_soundRecorder.stopAudioRecord() != 0)
				{
					Log.d("aa", "stop AudioRecord failed") ;
					break ;
				}
				else 
				{
					m_audioEncoder = null ;
					m_soundRecorder = null ;
					bSuccess = true ;
				}
			}
		} while (false);
		return bSuccess ;
	}
	
	public boolean isRecord() 
	{
		if (m_soundRecorder != null) 
		{
			return true ;
		}
		else 
		{
			return false ;
		}
	}
	
	public void backAudioData(byte[] audioBuf, int nOffset, int nDataLen)
	{
		if (m_soundRecorder != null)
		{
			m_soundRecorder.backAudioData(audioBuf, nOffset, nDataLen) ;
		}		
	}
	
	public void backAudioParam(int nChannels, 
			int nBitsPerSample, 
			int nSamplesPerSecond, 
			AudioRender audioRender) 
	{
		if (m_soundRecorder != null) 
		{
			m_soundRecorder.backAudioParam(nChannels, nBitsPerSample, nSamplesPerSecond, audioRender) ;
		}
	}
	
	@Override
	public void onAudioRecord(byte[] audioBuf, int nOffset, int nLength) 
	{
		// Index -1 sends the frame down the encoding path.
		this.onAudioRecord(audioBuf, nOffset, nLength, -1);
	}
	
	private AudioEncode getAudioEncoder(AUDIO_ENC_TYPE eAudioEncType)
	{
		AudioEncode audioEncoder = null ;
		switch(eAudioEncType) 
		{
		case AET_G711A:
			audioEncoder = new G711AEncode() ;
		break ;
		case AET_G711U:
			audioEncoder = new G711UEncode() ;
		break ;
		default:
			audioEncoder = null ;
			break ;
		}
		
		return audioEncoder ;
	}
	
	@Override
	public void onAudioRecord(byte[] audioBuf, int nOffset, int nLength, int mInputBufferQueueIndex) {
		if (m_voiceIntercomListner != null) 
		{
			// A fresh buffer is allocated for every frame, sized to this frame's length plus
			// header and tail.
			if (mInputBufferQueueIndex != 0 && mInputBufferQueueIndex != 1) {
			    m_audioData =new byte[nLength+AUDIO_HEAD_LEN+AUDIO_TAIL_LEN] ;
				int nDataLen = 0 ;
				if (m_audioEncoder != null) 
				{
					// The encoder writes just past the 28-byte header and returns the encoded
					// length.
					nDataLen = m_audioEncoder.encode(audioBuf, nOffset, nLength, m_audioData,28) ;
				}
				else if (AUDIO_ENC_TYPE.AET_PCM16 == m_eAudioEncType || AUDIO_ENC_TYPE.AET_PCM8 == m_eAudioEncType)
				{					
					// PCM16 and PCM8 have no encoder and are copied raw after the header.
					System.arraycopy(audioBuf, nOffset, m_audioData, AUDIO_HEAD_LEN, nLength) ;
					nDataLen = nLength ;
				}				
				
				// A length of zero from the encoder, or an unhandled encoding type, means nothing
				// is sent for this frame.
				if (nDataLen > 0 && m_audioData != null) 
				{
					// The packet builder receives both the raw and encoded lengths and returns the
					// full packet length, which is sent from offset 0.
					nDataLen = mDhavStreamPacket.getpacket(m_audioData, nLength, nDataLen) ;
					m_voiceIntercomListner.onVoiceData(m_audioData, 0, nDataLen) ;
				}
			} else {
				// Frame types 0 and 1 get a 4-byte type prefix and a trailing zero byte
				byte[] newBytes = new byte[nLength + 5];
				System.arraycopy(audioBuf, nOffset, newBytes, 4, nLength);
				// Index 1 is prefixed with 1 and index 0 with 2; a 100-byte frame becomes 105
				// bytes, then a 141-byte packet buffer.
				if (mInputBufferQueueIndex == 1) {
					newBytes[0] = 1;
					newBytes[1] = 0;
					newBytes[2] = 0;
					newBytes[3] = 0;
					newBytes[newBytes.length -1] = 0;
				} else if (mInputBufferQueueIndex == 0) {
					newBytes[0] = 2;
					newBytes[1] = 0;
					newBytes[2] = 0;
					newBytes[3] = 0;
					newBytes[newBytes.length -1] = 0;
				}
				m_audioData = new byte[newBytes.length + AUDIO_HEAD_LEN + AUDIO_TAIL_LEN];
				if( m_audioData != null){
					System.arraycopy(newBytes, 0, m_audioData, AUDIO_HEAD_LEN, newBytes.length);
					// This overload also receives the frame index, so the packet can reflect the
					// frame type.
					int nDataLen = mDhavStreamPacket.getpacket(m_audioData, newBytes.length, newBytes.length, mInputBufferQueueIndex);
					m_voiceIntercomListner.onVoiceData(m_audioData, 0, nDataLen);
					Log.d("DD",SoundRecord.Bytes2HexString(m_audioData));
				}
			}
		}
	}

}
