/*
 * Builds a configuration-get request: a 32-byte header with first byte 0xf5, the body length at
 * offset 4 and the sequence number at offset 8, followed by JSON text naming the channel and the
 * config name.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.dh.mm.android.client.ExtByte;

/**
 * 新版本获取配置请求
 */
public class NewConfigGetRequest implements IPDU
{
	/**通道号 **/
	public int m_nChannel;
	public int m_nSequence;
	public String m_cfgName;
	/**
	 * 默认的构造函数
	 */
	public NewConfigGetRequest()
	{
		
	}
	/**
	 * 
	 * @param nChannel 要获取的配置的通道
	 * @param nSequence 序列号
	 * @param strCfgName 配置名称
	 */
	public NewConfigGetRequest(int nChannel, int nSequence, String strCfgName)
	{
	   this.m_nChannel = nChannel;
	   this.m_nSequence = nSequence;
	   this.m_cfgName = strCfgName;
	}
	/**
     * 编码获取配置请求
     * 
     * @return 系列化之后的字节流
     */
	@Override
	public byte[] Serialize() 
	{
		// The channel goes out one-based: m_nChannel 0 is sent as "Channel":1.
		String extString = String.format("{\"Request\":{\"Channel\":%d,\"Name\":\"%s\",\"OperateType\":\"GetConfig\"}}",m_nChannel + 1, m_cfgName);
		int nExtlen = extString.length(); 
		
		byte data[] = new byte[nExtlen + 32];
		data[0] = (byte)0xf5;
		ExtByte.DWORD(data, 4, nExtlen);
		ExtByte.DWORD(data, 8, m_nSequence);
		System.arraycopy(extString.getBytes(), 0, data, 32, extString.length());

		return data;
	}
	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
	

}
