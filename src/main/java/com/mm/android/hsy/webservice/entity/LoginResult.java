package com.mm.android.hsy.webservice.entity;

/**
 * The answer of login; errorCode stays -1 when the service was not reached.
 */
public class LoginResult {
	public int errorCode = -1;
	public String session;
	public String userId;
	public String subscribe;
	public String userNickName;
	public String userPhoneNum;
	/**
	 * p2pIp stays null and p2pPort 0 until they are assigned.
	 */
	public String p2pIp;
	public int p2pPort;
	public String civilSize;
	public String userName;
	public String passWord;
	public String sound;
}
