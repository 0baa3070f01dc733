/*
 * Wraps one encoded audio frame in a 28-byte header and an 8-byte tail, in place, and returns the
 * total packet length. Successive getpacket calls on one instance share a frame counter and a
 * running millisecond timestamp, so their packets carry increasing values. Multi-byte fields are
 * written little-endian through ExtByte.
 */
package com.mm.android.audiorecord;

import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;

public class DHAVStreamPacket implements IStreamPacket {
	/**
	 * The 24-byte standard header plus the 4-byte extension make getHeadLen return 28, which is
	 * also the offset where the payload starts.
	 */
	private int mStandardHeahLen = 24;
	private int mExtHeadLen = 4;
	private int mTailOffset;
	private int mFrameSequence = 0;
	private int mTimeStemp = 0; 
	private SAMPLE_PERSEC mSamplePerSec;
	private BIT_PERSAMPLE mBitPerSample;
	private AUDIO_ENC_TYPE mAudioEncType;
	public DHAVStreamPacket(SAMPLE_PERSEC eSamplePerSec, BIT_PERSAMPLE eBitPerSample, AUDIO_ENC_TYPE eAudioEncType){
		mSamplePerSec = eSamplePerSec;
		mBitPerSample = eBitPerSample;
		mAudioEncType = eAudioEncType;
	}
	@Override
	public int getHeadLen() {
		return mStandardHeahLen + mExtHeadLen;
	}

	@Override
	public int getTailLen() {
		return 8;
	}

	@Override
	public int getpacket(byte[] audioBuf, int audioLen, int encodeAudioLen) {
		return getpacket(audioBuf, audioLen, encodeAudioLen, -1);
	}
	/**
	 * Post-increment, so the first packet carries sequence 0.
	 */
	private int getFrameSequence(){
		return mFrameSequence++;
	};
	
	/**
	 * Adds this frame's duration in milliseconds to the running total. For example, at 8000 Hz
	 * with getAudioFormat giving 16, the divisor is 16000 bytes per second, so an audioLen of 320
	 * adds 20.
	 */
	private int getTimeStemp(int audioLen, SAMPLE_PERSEC eSamplePerSec, BIT_PERSAMPLE eBitPerSample){
		return mTimeStemp += audioLen * 1000 / (getSampleRate(eSamplePerSec) * getAudioFormat(eBitPerSample) / 8);
	}
	
	private int getSampleRate(SAMPLE_PERSEC eSamplePerSec){
		int nSampleRate = 0;
		switch (eSamplePerSec) {
		case SAMPLE_PERSEC_8000:
			nSampleRate = 8000;
			break;
		case SAMPLE_PERSEC_16000:
			nSampleRate = 16000;
			break;
		default:
			break;
		}
		return nSampleRate;
	}
	
	private int getExtHeadSampleRate(SAMPLE_PERSEC eSamplePerSec){
		int extSampleRate = 2;
		switch (eSamplePerSec) {
		case SAMPLE_PERSEC_8000:
			extSampleRate = 2;
			break;
		case SAMPLE_PERSEC_16000:
			extSampleRate = 4;
			break;
		default:
			break;
		}
		return extSampleRate;
	}
	
	private int getAudioFormat(BIT_PERSAMPLE eBitPerSample){
		int nAudioFormat = -1;
		switch (eBitPerSample) {
		case BIT_PERSAMPLE_8:
			nAudioFormat = 16;
			break;
		case BIT_PERSAMPLE_16:
			nAudioFormat = 16;
			break;
		default:
			break;
		}
		return nAudioFormat;
	}
	
	private int getExtHeadAudioEncType(AUDIO_ENC_TYPE eAudioEncType){
		int encType = 7;
		switch (eAudioEncType) {
		case AET_PCM16:
			encType = 16;
			break;
		case AET_G711A:
			encType = 14;
			break;
		case AET_G711U:
			encType = 10;
			break;
		default:
			break;
		}
		return encType;
	}
	
	private byte getCheckLen(byte[] buffer, int start, int end){
		byte len = 0;
		for (int i = start; i < end; i++) {
			len += buffer[i];
		}
		return len;
	}
	@Override
	public int getpacket(byte[] audioBuf, int audioLen, int encodeAudioLen, int frameType) {
		
		// The tail follows the header and payload. Bytes from 28 up to this offset are never
		// written here, so the encoded audio must already be in place and the buffer must hold all
		// three parts.
		mTailOffset = mStandardHeahLen + mExtHeadLen + encodeAudioLen;
		// "DHAV" header magic
		audioBuf[0] = 0x44;
		audioBuf[1] = 0x48;
		audioBuf[2] = 0x41;
		audioBuf[3] = 0x56;
		
		// The three-argument overload passes -1, so it always takes the else branch.
		if(frameType == 0 || frameType == 1){
			audioBuf[4] = (byte) 0xF1;
			audioBuf[5] = (byte) 0x03;
		}else{
			audioBuf[4] = (byte) 0xF0;
			audioBuf[5] = 0; //subtype
		}
		
		audioBuf[6] = 0;
		audioBuf[7] = 0;
		ExtByte.DWORD(audioBuf, 8, getFrameSequence());//framesequnce
		ExtByte.DWORD(audioBuf, 12, getHeadLen() + encodeAudioLen + getTailLen());//frame length
		audioBuf[16] = 0;
		audioBuf[17] = 0;
		audioBuf[18] = 0;
		audioBuf[19] = 0;
		// Only the low 16 bits of the running total are stored, so this field wraps after 65535.
		ExtByte.SHORT(audioBuf, 20, getTimeStemp(audioLen, mSamplePerSec, mBitPerSample));
		audioBuf[22] =  (byte) mExtHeadLen;
		// Byte 22 must be set first, because the checksum sums bytes 0 through 22, wrapping within
		// a byte, and leaves out byte 23 itself.
		audioBuf[23] = getCheckLen(audioBuf, 0, mStandardHeahLen - 1);
		audioBuf[24] = (byte) 0x83;
		audioBuf[25] = 0x01;	
		audioBuf[26] = (byte) getExtHeadAudioEncType(mAudioEncType);
		audioBuf[27] = (byte)getExtHeadSampleRate(mSamplePerSec);
		// "dhav" tail magic
		audioBuf[mTailOffset + 0] = 0x64;
		audioBuf[mTailOffset + 1] = 0x68;
		audioBuf[mTailOffset + 2] = 0x61;
		audioBuf[mTailOffset + 3] = 0x76;
		
		// The tail repeats the total length; for example, an encodeAudioLen of 320 gives 28 + 320
		// + 8 = 356.
		ExtByte.DWORD(audioBuf, mTailOffset + 4, getHeadLen() + encodeAudioLen + getTailLen());
		return getHeadLen() + encodeAudioLen + getTailLen();
	}

}
