/*
 * Stand-in for ShareSDK (social sharing, not served by any registry): the app only initialises it.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
