package com.mm.android.hsy.webservice.entity;

/**
 * A user a device is shared with (getShareInfos); operateType "1" adds, "0" removes.
 */
public class SharedUserInfo {
	public String id;
	public String phoneNumber;
	public String loginName;
	public String userPhoneNumber;
	/**
	 * Held as text, not as an int; nothing here checks its value.
	 */
	public String operateType;
	public boolean isFromWeb;
	public boolean isChecked;
	public boolean isSendMessage;
}
