package com.mm.android.host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/**
 * The README's start command (mvn -q test -Dtest=Start): starts the stand-ins on 127.0.0.1 (the
 * app's server setting points at the cloud stand-in, see HostApp), starts the app from its launcher
 * activity, follows each screen the app opens and prints its class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		CameraServer.start();
		Activity shown = Phone.launch();
		print(shown);
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			Activity front = Phone.run(500);
			if (front != null && front != shown) {
				shown = front;
				print(shown);
			}
		}
		CameraServer.stop();
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getName());
		List<String> texts = Phone.texts(a);
		for (String t : texts) {
			System.out.println("   " + t);
		}
	}
}
