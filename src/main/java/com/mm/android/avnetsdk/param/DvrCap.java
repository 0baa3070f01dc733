package com.mm.android.avnetsdk.param;

/**
 * Abilities of a device type. Where the login reply keeps the alarm counts and which types can
 * talk or pass data through is not in the code, so none are reported.
 */
public class DvrCap {
	/**
	 * Both counts are always 0 and both abilities always false, whatever type or reply is passed.
	 */
	public static int alarminputCount(int type, byte[] loginReply) {
		return 0;
	}

	public static int alarmoutputCount(int type, byte[] loginReply) {
		return 0;
	}

	public static boolean transability(int type) {
		return false;
	}

	public static boolean talkability(int type) {
		return false;
	}
}
