package com.mm.android.host;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.pm.PackageManager;
import android.os.Environment;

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
		// the phone's SD card is in, with room (2 GiB free); the app makes its folders on it from the
		// working directory, which is "/" on the phone, so the card's path is given from here
		ShadowEnvironment.setExternalStorageDirectory(new File("").getAbsoluteFile().toPath()
				.relativize(Environment.getExternalStorageDirectory().toPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 1 << 20, 1 << 19, 1 << 19);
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
			// the relay's cameras and the cloud stream client start afresh too
			ShadowProtocolHelper.reset();
			ShadowStreamMedia.reset();
			Field streamMedia = Class.forName("com.velvara.sdk.StreamMedia$Instance").getDeclaredField("sm");
			streamMedia.setAccessible(true);
			Constructor<StreamMedia> create = StreamMedia.class.getDeclaredConstructor();
			create.setAccessible(true);
			streamMedia.set(null, create.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
