package com.mm.android.hsy.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics, read once at start (LoginActivity) for the screens that size their views
 * from them.
 */
public class Configure {
	/** Screen width in pixels. */
	public static int screenWidth = 0;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Until init runs this stays 0, and views sized from it get a width of 0.
		screenWidth = dm.widthPixels;
	}
}
