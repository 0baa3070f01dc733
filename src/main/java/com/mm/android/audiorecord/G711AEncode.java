/*
 * Turns 16-bit little-endian PCM into A-law bytes: encode reads each sample, and linearToALaw
 * packs a sign bit, a 3-bit exponent and a 4-bit mantissa.
 */
package com.mm.android.audiorecord;

/**
 * ITU-T G.711 A-law: each 16-bit sample becomes one byte.
 */
public class G711AEncode implements AudioEncode {

	@Override
	public int encode(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff) {
		int nSamples = srcLen / 2;
		for (int i = 0; i < nSamples; i++) {
			// An odd trailing byte is ignored, and dst needs srcLen/2 bytes.
			int sample = (short) ((src[srcOff + 2 * i] & 0xFF) | (src[srcOff + 2 * i + 1] << 8));
			dst[dstOff + i] = linearToALaw(sample);
		}
		return nSamples;
	}

	private static byte linearToALaw(int sample) {
		int sign = (sample >= 0) ? 0x80 : 0x00;
		if (sample < 0) {
			sample = -sample - 1;
		}
		sample >>= 3;
		if (sample > 0xFFF) {
			sample = 0xFFF;
		}
		int exponent = 0;
		int mantissa;
		if (sample >= 0x20) {
			exponent = 1;
			while ((sample >> (exponent + 4)) > 1 && exponent < 7) {
				exponent++;
			}
			mantissa = (sample >> exponent) & 0x0F;
		} else {
			mantissa = sample >> 1;
		}
		// Example: 1000 >> 3 = 125 gives exponent 2 and mantissa 15, so the result is
		// (0x80|0x20|0x0F)^0x55 = 0xFA.
		return (byte) ((sign | (exponent << 4) | mantissa) ^ 0x55);
	}
}
