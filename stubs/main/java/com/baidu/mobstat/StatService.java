/*
 * Stand-in for the Baidu mobile statistics SDK (not served by any registry): the app only switches
 * it on at start. It collects and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setDebugOn(boolean debug) {
	}
}
