package com.mm.android.hsy.webservice.entity;

/**
 * The previous login of the account (getLoginInfo).
 */
public class LoginInfo {
	public String userId;
	public String IP;
	public String clientType;
	/**
	 * loginDate is kept as text; nothing here parses it.
	 */
	public String loginDate;
}
