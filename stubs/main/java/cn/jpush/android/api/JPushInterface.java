/*
 * Stand-in for the JPush push SDK (its old API is not served by any registry). The push service
 * itself cannot be reached here: this keeps the SDK's intent names and gives the device id. A push
 * arrives as a broadcast with these actions and extras.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.provider.Settings;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here, while the JPush SDK's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static String getUdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
