/*
 * Stand-in for the gesture-lock library's first-login screen (com.way.pattern, not served by any
 * registry): LoginActivity starts it for a result after the first login and closes the app when
 * it returns, so once the pattern is stored this screen opens MainActivity itself, as
 * LoginActivity.openMainActivity does, and returns only when MainActivity ends, with its result.
 */
package com.way.pattern;

import android.content.Intent;

import com.mm.android.hsy.db.PreferencesHelper;

public class FirstCreateGesturePasswordActivity extends CreateGesturePasswordActivity {

	private static final int REQUEST_MAIN = 100;

	@Override
	protected void onPatternSaved() {
		PreferencesHelper prefs = PreferencesHelper.getInstance(this);
		prefs.setAccountLogin(true);
		Intent i = new Intent();
		// By name: the main screen is app code that this library does not link against.
		i.setClassName(this, "com.mm.android.hsy.ui.MainActivity");
		i.putExtra("isPush", false);
		i.putExtra("msg", (String) null);
		startActivityForResult(i, REQUEST_MAIN);
		prefs.setIsFirstLogin(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MAIN) {
			setResult(resultCode);
			finish();
		}
	}
}
