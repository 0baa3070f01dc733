/*
 * Operation kinds for COperate; CDevice tags all its operations with NULL.
 */
package com.mm.android.avnetsdk.operate;

public enum OpType {
	NULL,
	REQ_SI_AUDIO_TALK_FORMAT,
	EXT_Dahua_Device_Network_ControlConnection_Passive,
	REQ_UA_AUTH_LIST,
	REQ_UA_USER_ACCOUNT,
	REQ_UA_USER_MODIFYPW,
}
