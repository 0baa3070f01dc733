/*
 * Builds the binary login packet: a 32-byte header followed by the username, two '&' bytes, the
 * password, a zero byte and a "Random:<value>\r\n\r\n" line. Username, password and random are
 * plain fields set through the setters beforehand. Serialize reads them, shifts the username for
 * the watchnet OEM, and when both credentials fit in 8 bytes also copies them into the header.
 * Deserialize returns false for this request.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.dh.mm.android.client.ExtByte;

import java.io.UnsupportedEncodingException;

/**
 * 登录请求
 */
public class LoginRequest implements IPDU
{

	public String m_strUsername;
	public String m_strPassword;
	public String m_strOEM = "none";
	public static final String OEM_WATCHNET = "watchnet";
	public String  m_strRandom;
	public boolean mBCloudLogin = false;
	/**
     * 编码登录请求
     * 
     * @return 系列化之后的字节流
     */
	public byte[] Serialize() {
		byte []username = null;
		byte []password = null;
		try {
			// Username and password must both be set first; a null one throws here.
			username = m_strUsername.getBytes("utf-8");
			password = m_strPassword.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		int nUsernameLen = 0;
		int nPasswordLen = 0;  
		if(username != null)
			nUsernameLen = username.length;
		if(password != null)
			nPasswordLen = password.length;
		
        // For the watchnet OEM, each username byte is raised by 3 when the username is at most 8
        // bytes, but only the first byte when it is longer; the shifted bytes are what get sent.
        if(m_strOEM.equals(OEM_WATCHNET))
        {
        	if(nUsernameLen > 8)
        	{
        		username[0] += 3;
        	}else
        	{
        		for(int i = 0; i < nUsernameLen; i++)
        		{
        			username[i] += 3;
        		}
        	}
        }
        String strRandom = String.format("Random:%s\r\n\r\n", m_strRandom);
        byte [] randomByte = null;
        try {
			randomByte = strRandom.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Body length counts the two separators and the zero byte. User "admin", password "12345"
		// and random "abc" give 5+5+2+14+1 = 27, so a 59-byte packet.
		int extLen  = nUsernameLen + nPasswordLen + 2 + randomByte.length + 1;
        byte [] byRet = new byte[32 + extLen];
        byRet[0] = (byte)0xA0;
        byRet[3] = 0x60;
        ExtByte.DWORD(byRet, 4 , extLen);
        byRet[0x18] = 4;
        byRet[0x19] = 1;
        byRet[0x1a] = 0x03;
        byRet[0x1b] = 0x00;
        // Cloud login differs from a normal login only in byte 0x1b.
        if(mBCloudLogin)
        	byRet[0x1b] = 0x06;
        byRet[0x1e] = (byte)0xA1;
        byRet[0x1f] = (byte)0xAA;
        
        System.arraycopy(username, 0, byRet, 32, nUsernameLen);
        byRet[32 + nUsernameLen] = 0x26;
        byRet[32 + nUsernameLen + 1] = 0x26;
        System.arraycopy(password, 0, byRet, 32 + nUsernameLen + 2, nPasswordLen);
        byRet[32 + nUsernameLen + nPasswordLen  + 2] = 0x00;
        System.arraycopy(randomByte, 0, byRet, 32 + nUsernameLen + 2 + nPasswordLen + 1, randomByte.length);
        // Short credentials also occupy header bytes 8-15 (username) and 16-23 (password),
        // zero-padded by the fresh array.
        if(nUsernameLen > 8 || nPasswordLen > 8)
        {
        	//当用户名密码长度大于8，需要mobile的字符串
        	//目前COT1.0的设备不做处理，因此设备会提前做判断如果用户名和密码超过8说明是COT1.01的设备
        }else
        {
        	if(username != null)
        	{
        		System.arraycopy(username, 0, byRet, 8, nUsernameLen);
        	}
        	if(password != null)
        	{
        		System.arraycopy(password, 0, byRet, 8 + 8 , nPasswordLen);
        	}
        }
        
		return byRet;
	}
	
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
	/**
     * 设置用户名
     * 
     * @param strUsername
     */
	public void setUsername(String strUsername) {
		this.m_strUsername = strUsername;
	}
	
	/**
     * 设置密码
     * 
     * @param strPassword 对应的密码
     */
	public void setPassword(String strPassword) {
		this.m_strPassword = strPassword;
	}

	public void setRandom(String strRandom) 
	{
		this.m_strRandom = strRandom;
	}

}
