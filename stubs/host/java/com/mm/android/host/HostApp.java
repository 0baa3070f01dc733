package com.mm.android.host;

import com.mm.android.hsy.app.App;
import com.mm.android.hsy.db.PreferencesHelper;

/**
 * The phone's side of the app's start under Robolectric: before App starts, the server-address
 * setting it reads at start (PreferencesHelper's service URL) points at a fresh cloud stand-in on
 * 127.0.0.1. Everything else is App's own start.
 */
public class HostApp extends App {
	@Override
	public void onCreate() {
		PreferencesHelper.getInstance(this).saveServiceURL(Host.newCloud().address());
		super.onCreate();
	}
}
