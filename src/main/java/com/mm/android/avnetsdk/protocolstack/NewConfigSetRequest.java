/*
 * Frames m_buffer behind a 32-byte header and sends it. A null buffer gives null.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.dh.mm.android.client.ExtByte;

/**
 * 新版本设置配置请求: m_buffer framed like NewConfigGetRequest
 */
public class NewConfigSetRequest implements IPDU
{
	public int m_nSequence;
	public byte[] m_buffer;

	@Override
	public byte[] Serialize()
	{
		if (m_buffer == null)
			return null;
		// With a 100-byte buffer, data is 132 bytes long and 100 is written at offset 4. Header
		// bytes that are not set stay zero.
		byte data[] = new byte[m_buffer.length + 32];
		data[0] = (byte)0xf5;
		ExtByte.DWORD(data, 4, m_buffer.length);
		ExtByte.DWORD(data, 8, m_nSequence);
		System.arraycopy(m_buffer, 0, data, 32, m_buffer.length);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
