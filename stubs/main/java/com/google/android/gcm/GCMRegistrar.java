/*
 * Stand-in for the GCM client library's registrar (not served by any registry). Google's push
 * service cannot be reached here: the checks pass and the registration id is the one the GCM
 * service last gave (kept by GCMBaseIntentService).
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Sends no registration request, unlike the GCM library.
	 */
	public static void register(Context context, String... senderIds) {
	}
}
