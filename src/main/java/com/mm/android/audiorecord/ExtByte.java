/*
 * Little-endian byte helpers: DWORD writes four bytes and SHORT writes two, low byte first, at a
 * given offset, and DINT reads four bytes back.
 */
package com.mm.android.audiorecord;

public class ExtByte {
	public static void DWORD(byte[] data, int start, int extLen){
		data[start + 0] = (byte) (extLen & 0x000000FF);
		data[start + 1] = (byte) (extLen >> 8 & 0x000000FF);
		data[start + 2] = (byte) (extLen >> 16 & 0x000000FF);
		data[start + 3] = (byte) (extLen >> 24 & 0x000000FF);
	}
	public static void SHORT(byte[] data, int start, int extLen){
		data[start + 0] = (byte) (extLen & 0x000000FF);
		data[start + 1] = (byte) (extLen >> 8 & 0x000000FF);
	}
	/**
	 * Masking each byte with 0xFF stops sign extension, so a stored 0xFF adds 255 rather than -1.
	 */
	public static int DINT(byte[] data, int start){
		int temp1 = data[start + 0] & 0xFF;
		int temp2 = (data[start + 1] & 0xFF) << 8;
		int temp3 = (data[start + 2] & 0xFF) << 16;
		int temp4 = (data[start + 3] & 0xFF) << 24;
		int extLen = temp1 | temp2 |temp3 |temp4;
		return extLen;
	}
	
}
