/*
 * Stand-in for the gesture-lock library's screen that sets the unlock pattern (com.way.pattern, not
 * served by any registry): the user draws a pattern of at least four dots, then the same pattern
 * again to confirm it, and LockPatternUtils stores it. AccountManagerActivity opens it to change
 * the pattern ("isUpdateGesturePsw"); when the pattern is stored the screen closes.
 */
package com.way.pattern;

import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.gzyd.R;
import com.way.view.LockPatternUtils;
import com.way.view.LockPatternView;

public class CreateGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {

	private LockPatternView mLockView;
	private TextView mText;
	private List<Integer> mFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		mText = (TextView) findViewById(R.id.gesturepwd_create_text);
		mText.setText(R.string.lockpattern_recording_intro_header);
		mLockView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List<Integer> pattern) {
		if (mFirst == null) {
			if (pattern.size() < LockPatternUtils.MIN_PATTERN_SIZE) {
				mLockView.setWrong();
				mText.setText(R.string.lockpattern_recording_incorrect_too_short);
			} else {
				mFirst = pattern;
				mLockView.clearPattern();
				mText.setText(R.string.lockpattern_need_to_confirm);
			}
		} else if (mFirst.equals(pattern)) {
			new LockPatternUtils(this).saveLockPattern(pattern);
			Toast.makeText(this, R.string.lockpattern_pattern_confirmed_header, Toast.LENGTH_SHORT).show();
			onPatternSaved();
		} else {
			// Not the same twice: start over with a new pattern.
			mFirst = null;
			mLockView.setWrong();
			mText.setText(R.string.lockpattern_pattern_not_match);
		}
	}

	/** Called once the confirmed pattern is stored. */
	protected void onPatternSaved() {
		finish();
	}
}
