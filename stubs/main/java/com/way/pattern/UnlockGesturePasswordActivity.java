/*
 * Stand-in for the gesture-lock library's unlock screen (com.way.pattern, not served by any
 * registry): SplashActivity opens it on every start after the first login. The user draws the
 * stored pattern (LockPatternUtils); the right one, or no stored pattern at all, goes on to
 * LoginActivity with the "isAutoLogin" extra passed on (LoginActivity logs in by itself when the
 * password is remembered). A wrong one is shown red and can be drawn again.
 */
package com.way.pattern;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.way.view.LockPatternUtils;
import com.way.view.LockPatternView;

public class UnlockGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {

	private LockPatternUtils mLockPatternUtils;
	private LockPatternView mLockView;
	private TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLockPatternUtils = new LockPatternUtils(this);
		if (!mLockPatternUtils.savedPatternExists()) {
			goOn();
			return;
		}
		setContentView(R.layout.gesturepassword_unlock);
		mText = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mLockView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		if (mLockPatternUtils.checkPattern(pattern)) {
			goOn();
		} else {
			mLockView.setWrong();
			mText.setText(R.string.lockpattern_need_to_unlock_wrong);
		}
	}

	private void goOn() {
		Intent i = new Intent();
		// By name: the login screen is app code that this library does not link against.
		i.setClassName(this, "com.mm.android.hsy.ui.LoginActivity");
		i.putExtra("isAutoLogin", getIntent().getBooleanExtra("isAutoLogin", false));
		startActivity(i);
		finish();
	}
}
