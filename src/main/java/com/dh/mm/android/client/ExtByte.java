/*
 * Reads and writes little-endian integers in a byte array at a given offset. DWORD stores 4 bytes,
 * SHORT stores 2, and DINT reads 4 back, so 0x01020304 is stored as 04 03 02 01.
 */
package com.dh.mm.android.client;

public class ExtByte {

	public static void DWORD(byte[] m_DataBuffer,int pos,int extLen)
	{
		m_DataBuffer[pos] = (byte)(extLen&0x000000ff);
		m_DataBuffer[pos + 1] = (byte)(((extLen >> 8)&0x000000ff));
		m_DataBuffer[pos + 2] = (byte)(((extLen >> 16)&0x000000ff));
		m_DataBuffer[pos + 3] = (byte)(((extLen >> 24)&0x000000ff));
	}
	public static void SHORT(byte[] m_DataBuffer,int pos,int extLen)
	{
		m_DataBuffer[pos] = (byte)(extLen&0x000000ff);
		m_DataBuffer[pos + 1] = (byte)(((extLen >> 8)&0x000000ff));
	}

	public static int DINT(byte[] m_DataBuffer,int pos)
	{
		int temp1 = m_DataBuffer[pos] & 0xff;
		int temp2 = ((m_DataBuffer[pos + 1] & 0xff) << 8);
		int temp3 = ((m_DataBuffer[pos + 2] & 0xff) << 16);
		// No mask is needed for the top byte, because shifting by 24 discards its sign-extended
		// bits.
		int temp4 = (m_DataBuffer[pos + 3] << 24);
		int extLen = temp1 | temp2 | temp3 | temp4;
		return extLen;
	}
}
