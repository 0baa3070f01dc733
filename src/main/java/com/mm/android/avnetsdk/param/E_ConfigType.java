/*
 * Kinds of config a request can name. The constants carry no values of their own.
 */
package com.mm.android.avnetsdk.param;

public enum E_ConfigType {
	NORMAL_CFG,
	SYS_CFG,
	CHANNEL_NAME,
	MEDIA_CAPABILITY,
	MMS_CFG,
}
