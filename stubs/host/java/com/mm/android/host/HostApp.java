package com.mm.android.host;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.mm.android.hsy.app.App;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.webservice.DemoInfoHelper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.widget.DialogHelper;

/**
 * The phone's side of the app's start under Robolectric: before App starts, the server-address
 * setting it reads at start (PreferencesHelper's service URL) points at a fresh cloud stand-in on
 * 127.0.0.1, which lists the installed version as the newest. Everything else is App's own start.
 */
public class HostApp extends App {
	@Override
	public void onCreate() {
		freshProcess();
		CloudServer cloud = Host.newCloud();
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
			config.set(PreferencesHelper.getInstance(this), null);
			for (Class<?> c : new Class<?>[] {DialogHelper.class, UserInfoHelper.class, DemoInfoHelper.class}) {
				Field instance = c.getDeclaredField("mInstance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
		ShadowStatFs.registerStats(relative.toString(), 1 << 20, 1 << 19, 1 << 19);
	}
}
