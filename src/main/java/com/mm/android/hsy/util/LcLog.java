/*
 * Wrappers over android.util.Log in which each level writes only when the caller passes Debug as
 * true. One flag at the call site silences a message.
 */
package com.mm.android.hsy.util;

import android.util.Log;

public class LcLog {
	public static void d(String Tag, String content, boolean Debug) {
		if (Debug) {
			Log.d(Tag, content);
		}
	}

	public static void e(String Tag, String content, boolean Debug) {
		if (Debug) {
			Log.e(Tag, content);
		}
	}

	public static void i(String Tag, String content, boolean Debug) {
		if (Debug) {
			Log.i(Tag, content);
		}
	}

	public static void w(String Tag, String content, boolean Debug) {
		if (Debug) {
			Log.w(Tag, content);
		}
	}

	public static void v(String Tag, String content, boolean Debug) {
		if (Debug) {
			Log.v(Tag, content);
		}
	}
}
