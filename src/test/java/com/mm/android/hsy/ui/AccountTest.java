/*
 * Drives the account screens as a user would: registering a new account, resetting a forgotten
 * password with the SMS code, changing the password and the phone number, and logging out. Each
 * test then checks the result on the fake cloud's account record, not only on screen. Tests that
 * need the login screen call Phone.launch themselves; the others log alice in through
 * openPasswordScreen. Fields are filled either with enter, which focuses and sets text, or with
 * User.type. Waits poll with Phone.until and give up after the millisecond timeout given.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.util.MD5Helper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.way.pattern.UnlockGesturePasswordActivity;

/** The account jobs: register, a forgotten password, password and phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The fake cloud from setUp, read back for account records, SMS codes and sessions.
	 */
	private CloudServer cloud;

	@Before
	public void setUp() {
		cloud = User.aliceWithACamera();
	}

	@Test
	public void aNewAccountRegistersAndLogsIn() throws Exception {
		Phone.launch();
		Phone.until(LoginActivity.class, 5000);
		Phone.click(R.id.login_register);
		Activity one = Phone.until(RegisterOneActivity.class, 5000);
		// the terms of use it shows are a page of the app's own assets
		String url = Shadows.shadowOf((WebView) one.findViewById(R.id.register_step1_declare)).getLastLoadedUrl();
		// The terms must load from the app's assets, and open below throws, failing the test, if
		// that asset file does not exist.
		assertTrue(url.startsWith("file:///android_asset/"));
		one.getAssets().open(url.substring("file:///android_asset/".length())).close();
		Phone.click(R.id.register_step1_agree);
		Activity two = Phone.until(RegisterTwoActivity.class, 5000);
		enter(two, R.id.register_user, "bob_1");
		enter(two, R.id.register_password, "bobpass");
		enter(two, R.id.register_pd_confirm, "bobpass");
		enter(two, R.id.register_phone, "13900000002");
		Phone.click(R.id.register_complete);
		Phone.until(LoginActivity.class, 8000);
		// Registration succeeded only if the cloud stored the account with the phone number
		// entered.
		assertEquals("13900000002", cloud.account("bob_1").phoneNumber);
		// Gives the new account a camera before its first login.
		cloud.addDevice("bob_1", "SN0002", "Garden", 1);

		User.logInFirstTime("bob_1", "bobpass");
		assertEquals("bob_1", UserInfoHelper.getInstance().mName);
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		Phone.launch();
		Phone.until(LoginActivity.class, 5000);
		Phone.click(R.id.login_forget);
		Activity forget = Phone.until(PasswordForgetActivity.class, 5000);
		User.type(forget, R.id.forget_phone, "13800000001");
		Phone.click(R.id.forget_getAuth);
		// The code is only read from the cloud after the app reports it sent and the countdown
		// starts.
		waitForCountdown(forget, R.id.forget_getAuth);
		User.type(forget, R.id.forget_authcode, cloud.smsCode("13800000001"));
		Phone.click(R.id.forget_next);
		Activity modify = Phone.until(PasswordModifyActivity.class, 8000);
		User.type(modify, R.id.modify_password, "newpass2");
		User.type(modify, R.id.modify_password_confirm, "newpass2");
		Phone.click(R.id.modify_btn);
		Phone.until(LoginActivity.class, 8000);

		// A successful login with the new password proves the reset reached the cloud.
		User.logInFirstTime("alice", "newpass2");
	}

	@Test
	public void thePasswordAndThePhoneNumberChange() {
		Activity password = openPasswordScreen();
		enter(password, R.id.acc_modify_old_password, "secret1");
		enter(password, R.id.acc_modify_new_password, "secret2");
		enter(password, R.id.acc_modify_password_confirm, "secret2");
		Phone.click(R.id.acc_modify_password);
		Phone.until(AccountManagerActivity.class, 8000);
		// The cloud keeps the lower-case MD5 hex of the password, so this shows the new password
		// was stored.
		assertEquals(MD5Helper.encode("secret2").toLowerCase(), cloud.account("alice").passHash);

		Phone.click(R.id.acc_modify_phone);
		Activity phone = Phone.until(AccountPhoneActivity.class, 5000);
		User.type(phone, R.id.acc_modify_phone, "15800000003");
		Phone.click(R.id.acc_modify_getAuth);
		waitForCountdown(phone, R.id.acc_modify_getAuth);
		User.type(phone, R.id.acc_modify_authcode, cloud.smsCode("15800000003"));
		User.type(phone, R.id.acc_modify_password, "secret2");
		Phone.click(R.id.acc_modify_phone_btn);
		Phone.until(AccountManagerActivity.class, 8000);
		assertEquals("15800000003", cloud.account("alice").phoneNumber);
	}

	@Test
	public void thePasswordChangesWhileTheFieldsKeepFocus() {
		Activity password = openPasswordScreen();
		// Same change as the test above, but the fields are filled with User.type instead of
		// enter.
		User.type(password, R.id.acc_modify_old_password, "secret1");
		User.type(password, R.id.acc_modify_new_password, "secret2");
		User.type(password, R.id.acc_modify_password_confirm, "secret2");
		Phone.click(R.id.acc_modify_password);
		Phone.until(AccountManagerActivity.class, 8000);
		assertEquals(MD5Helper.encode("secret2").toLowerCase(), cloud.account("alice").passHash);
	}

	@Test
	public void logOutGoesBackToTheLoginScreenAndClearsTheSession() {
		Phone.launch();
		Phone.until(LoginActivity.class, 5000);
		// Remember is ticked before the first login, so the later start can log in by gesture
		// alone.
		Phone.click(R.id.login_remember);
		User.logInFirstTime("alice", "secret1");
		// a later start: the gesture, then the remembered account logs in
		Phone.launch();
		UnlockGesturePasswordActivity unlock = Phone.until(UnlockGesturePasswordActivity.class, 5000);
		User.draw(unlock.findViewById(R.id.gesturepwd_unlock_lockview), User.PATTERN);
		MainActivity main = Phone.until(MainActivity.class, 8000);
		// Kept from before logout, to check afterwards that the cloud dropped it.
		String session = UserInfoHelper.getInstance().mSession;
		assertTrue(cloud.hasSession(session));
		// Waits until the login info and device list are loaded, so the nulls asserted after
		// logout show that logout cleared them.
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return App.loginInfo != null && UserInfoHelper.getInstance().getDeviceList() != null;
			}
		}, 5000));

		User.tab(main, 3).findViewById(R.id.config_logout).performClick();
		Phone.until(LoginActivity.class, 8000);
		assertNull(UserInfoHelper.getInstance().mSession);
		assertFalse(cloud.hasSession(session));
		assertNull(App.loginInfo);
		assertNull(UserInfoHelper.getInstance().getDeviceList());
	}

	/** Waits, as a user does, until the code is sent and the button counts down the seconds. */
	private static void waitForCountdown(Activity a, int button) {
		final TextView countdown = (TextView) a.findViewById(button);
		final String sent = a.getString(R.string.service_error_SendPhoneAuthCodeSuccess);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both the sent toast and a numeric label are needed; isDigitsOnly is true for an
				// empty label, so the length check rules that case out.
				return sent.equals(ShadowToast.getTextOfLatestToast())
						&& TextUtils.isDigitsOnly(countdown.getText()) && countdown.getText().length() > 0;
			}
		}, 8000));
		// Lets the screen run a little after the countdown has begun.
		Phone.run(200);
	}

	/** Taps the field and types, so the field before it loses focus as on a phone. */
	/** Logs alice in; her account's password screen from the "More" tab. */
	private static Activity openPasswordScreen() {
		MainActivity main = User.startAndLogIn("alice", "secret1");
		User.tab(main, 3).findViewById(R.id.config_account).performClick();
		Phone.until(AccountManagerActivity.class, 5000);
		Phone.click(R.id.acc_modify_pd);
		return Phone.until(AccountPasswordActivity.class, 5000);
	}

	/**
	 * Focuses the field before setting its text, so the field that had focus before it loses
	 * focus.
	 */
	private static void enter(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}
}
