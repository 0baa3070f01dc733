/*
 * Follows the app's start as a user sees it: the login screen after launch, a wrong password that
 * leaves the user on the login screen, and a remembered login that reaches the main tabs. On a
 * later start the app asks for the gesture before reaching the main tabs. setUp gives alice a
 * second camera, so the tab check below must find both cameras.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;
import com.way.pattern.UnlockGesturePasswordActivity;

/** The app's start as a user starts it: update check, login, first gesture, main tabs, a later start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() {
		CloudServer cloud = User.aliceWithACamera();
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
		// User.logIn only submits the form, so the failed login can be checked while still on the
		// login screen.
		User.logIn("alice", "wrong12");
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
		final MainActivity main = User.logInFirstTime("alice", "secret1");
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both cameras' first channels must appear before the app is relaunched.
				return Phone.texts(main).contains("Front door-1") && Phone.texts(main).contains("Garden-1");
			}
		}, 5000));

		// a later start: the gesture, then the remembered account logs in
		Phone.launch();
		UnlockGesturePasswordActivity unlock = Phone.until(UnlockGesturePasswordActivity.class, 5000);
		User.draw(unlock.findViewById(R.id.gesturepwd_unlock_lockview), User.PATTERN);
		Phone.until(MainActivity.class, 8000);
	}
}
