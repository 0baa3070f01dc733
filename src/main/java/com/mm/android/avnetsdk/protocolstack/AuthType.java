/*
 * Authority categories. UAAuthListResponse uses them as the keys of both its maps.
 */
package com.mm.android.avnetsdk.protocolstack;

public enum AuthType {
	MONITOR,
	REPLAY,
	ACCOUNT,
	VIDEOCONF,
	ENCODECONF,
	RECORDCONF,
	ALARMCONF,
	ALARM,
}
