package com.mm.android.audiorecord;

/**
 * Encoder of 16-bit little-endian PCM.
 */
public interface AudioEncode {
	/**
	 * Encodes srcLen bytes of src from srcOff into dst from dstOff; returns the encoded length.
	 */
	public int encode(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff);
}
