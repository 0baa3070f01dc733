package com.mm.android.hsy.ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.way.pattern.FirstCreateGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;

/** The app's start as a user starts it: update check, login, first gesture, main tabs, a later start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private CloudServer cloud;

	@Before
	public void setUp() {
		UserInfoHelper.getInstance().clear();
		cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		cloud.addDevice("alice", "SN0001", "Front door", 1);
		cloud.addDevice("alice", "SN0002", "Garden", 1);
	}

	@Test
	public void firstStartShowsTheLoginScreenAfterTheUpdateCheck() {
		Phone.launch();
		Phone.until(LoginActivity.class, 5000);
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndStays() {
		Phone.launch();
		logIn("alice", "wrong12");
		final String wrong = Phone.top().getString(R.string.login_psw_error);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return wrong.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		assertTrue(Phone.top() instanceof LoginActivity);
	}

	@Test
	public void loginReachesTheMainTabsAndALaterStartAsksForTheGesture() {
		Phone.launch();
		Phone.until(LoginActivity.class, 5000);
		Phone.click(R.id.login_remember);
		logIn("alice", "secret1");
		drawTwice(Phone.until(FirstCreateGesturePasswordActivity.class, 5000));
		final MainActivity main = Phone.until(MainActivity.class, 5000);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(main).contains("Front door-1") && Phone.texts(main).contains("Garden-1");
			}
		}, 5000));

		// a later start
		UserInfoHelper.getInstance().clear();
		Phone.launch();
		UnlockGesturePasswordActivity unlock = Phone.until(UnlockGesturePasswordActivity.class, 5000);
		draw(unlock.findViewById(R.id.gesturepwd_unlock_lockview), 0, 1, 2, 5);
		Phone.until(MainActivity.class, 8000);
	}

	private static void logIn(String name, String password) {
		Activity login = Phone.until(LoginActivity.class, 5000);
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		Phone.click(R.id.login_login);
	}

	private static void drawTwice(Activity create) {
		View grid = create.findViewById(R.id.gesturepwd_create_lockview);
		draw(grid, 0, 1, 2, 5);
		Phone.run(200);
		draw(grid, 0, 1, 2, 5);
	}

	/** Drags a finger over the 3x3 grid's cells (0..8, row by row). */
	static void draw(View grid, int... cells) {
		Phone.run(100);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
			float y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
			if (i == cells.length - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
