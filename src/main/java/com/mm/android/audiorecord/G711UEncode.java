/*
 * Turns 16-bit little-endian PCM into mu-law bytes: linearToULaw clips the magnitude, adds the
 * bias, takes the top set bit as the exponent and inverts the packed byte.
 */
package com.mm.android.audiorecord;

/**
 * ITU-T G.711 mu-law: each 16-bit sample becomes one byte.
 */
public class G711UEncode implements AudioEncode {
	private static final int BIAS = 0x84;
	private static final int CLIP = 32635;

	@Override
	public int encode(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff) {
		int nSamples = srcLen / 2;
		for (int i = 0; i < nSamples; i++) {
			int sample = (short) ((src[srcOff + 2 * i] & 0xFF) | (src[srcOff + 2 * i + 1] << 8));
			dst[dstOff + i] = linearToULaw(sample);
		}
		return nSamples;
	}

	private static byte linearToULaw(int sample) {
		int sign = (sample >> 8) & 0x80;
		if (sign != 0) {
			sample = -sample;
		}
		if (sample > CLIP) {
			sample = CLIP;
		}
		sample += BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (sample >> (exponent + 3)) & 0x0F;
		// Example: 1000 + 132 = 1132, whose top bit 0x400 gives exponent 3 and mantissa
		// (1132>>6)&15 = 1, so the result is ~0x31 = 0xCE.
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}
}
