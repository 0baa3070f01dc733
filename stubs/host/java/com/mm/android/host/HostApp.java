package com.mm.android.host;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.dh.mm.android.client.Manager;
import com.dh.mm.android.client.P2PHelper;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.webservice.DemoInfoHelper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.widget.DialogHelper;
import com.velvara.sdk.StreamMedia;

/**
 * The phone's side of the app's start under Robolectric: before App starts, the server-address
 * setting it reads at start (PreferencesHelper's service URL) points at a fresh cloud stand-in on
 * 127.0.0.1, which lists the installed version as the newest. Everything else is App's own start.
 */
public class HostApp extends App {
	@Override
	public void onCreate() {
		// a phone calls a gallery's selection listener only when it lays out a selected item
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		freshProcess();
		CloudServer cloud = Host.newCloud();
		// and a relay whose cameras start afresh
		ShadowProtocolHelper.reset();
		// the cloud lists the installed version as the newest one
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			cloud.setAppVersion(version, version, "", "");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		PreferencesHelper.getInstance(this).saveServiceURL(cloud.address());
		sdCard();
		super.onCreate();
	}

	/**
	 * On a phone each start of the app is a new process; Robolectric keeps the app's static
	 * singletons from one test to the next, so the ones that cache per-process state start empty.
	 */
	private void freshProcess() {
		try {
			Field config = PreferencesHelper.class.getDeclaredField("mConfig");
			config.setAccessible(true);
			// this app's settings at once: a thread left from the test before may still hand
			// PreferencesHelper its own, older context
			config.set(PreferencesHelper.getInstance(this), getSharedPreferences("hsy_config", MODE_PRIVATE));
			for (Class<?> c : new Class<?>[] {DialogHelper.class, UserInfoHelper.class, DemoInfoHelper.class, P2PHelper.class}) {
				Field instance = c.getDeclaredField("mInstance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
			Manager.mDahuaProxyInit = false;
			// the cloud stream client starts afresh too
			ShadowStreamMedia.reset();
			Field streamMedia = Class.forName("com.velvara.sdk.StreamMedia$Instance").getDeclaredField("sm");
			streamMedia.setAccessible(true);
			Constructor<StreamMedia> create = StreamMedia.class.getDeclaredConstructor();
			create.setAccessible(true);
			streamMedia.set(null, create.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// App's own per-process state: alarm cache, unread count, scenes, login info
		App.clear();
	}

	/**
	 * The phone's SD card: mounted, with room. The app makes its folders from the card's path with
	 * the leading '/' dropped, that is relative to the working directory, which on the phone is
	 * "/"; here the card's path is given relative to the working directory, so both name one place.
	 */
	private static void sdCard() {
		Path card = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard");
		Path relative = Paths.get("").toAbsolutePath().relativize(card);
		ShadowEnvironment.setExternalStorageDirectory(relative);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These are fixed figures: 2^20 blocks, half of them free and available. Unlike a real
		// card's, they do not shrink as the app writes files.
		ShadowStatFs.registerStats(relative.toString(), 1 << 20, 1 << 19, 1 << 19);
	}
}
