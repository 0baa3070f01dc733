/*
 * Runs the forgot-password flow: check the phone (or, in an English locale, the email-style
 * entry), request an auth code, show a 60-second resend countdown, then validate the code and open
 * PasswordModifyActivity. The get-code click validates input, disables the button, shows a
 * progress dialog and runs isPhoneNumberExists on a worker, which posts CHECKPHONE; on 1001 the
 * handler calls getAuthCode, whose worker requests the code and on success starts AuthTimerTask,
 * whose ticks post REFRESH_GET_AUTH. The next button validates both fields and calls
 * modifyPassword. The back key, the title's back view and RESULT_OK from the modify screen all go
 * through exit(), which runs clear() before finish().
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.widget.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordForgetActivity extends BaseFragmentActivity {
	private static final int REFRESH_GET_AUTH = 100;
	private static final int CHECKPHONE = 103;
	private static final int OPENMODIFY = 102;
	private Thread mThread;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private TextView mGetAuthView;

	private String mUserName;
	private EditText mPhoneText;
	private EditText mAuthText;
	private String mPhoneStr;
	private String mAuthStr;

	private DialogHelper mDialogHelper;

	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// After clear() a worker still running may post here or start a countdown; its
			// messages are dropped and such a countdown is stopped at its first tick.
			if (mDialogHelper == null) {
				cancelTask();
				return;
			}
			switch (msg.what) {
			case REFRESH_GET_AUTH:
				// AuthTimerTask decrements before posting, so the first tick shows 59 and the 60th
				// tick posts 0, which restores the label and re-enables the button; later ticks
				// post negative counts and take the same reset branch.
				int seconds = msg.arg1;
				if (seconds > 0) {
					mGetAuthView.setEnabled(false);
					mGetAuthView.setText("" + seconds);
				} else {
					mGetAuthView.setText(R.string.register_get_auth);
					mGetAuthView.setEnabled(true);
				}
				break;
			case CHECKPHONE:
				int ret = msg.arg1;
				// -1 shows the timeout toast, 1001 goes on to request the code with the progress
				// dialog still open, and every other value shows the number-not-found toast; the
				// button is re-enabled on both failure paths.
				if (ret == -1) {
					Toast.makeText(PasswordForgetActivity.this,
							R.string.common_msg_request_timeout,
							Toast.LENGTH_SHORT).show();
					mDialogHelper.dismissProgressDialog();
					mGetAuthView.setEnabled(true);
				} else if (ret == 1001) {
					getAuthCode();
				} else {
					Toast.makeText(PasswordForgetActivity.this,
							R.string.service_error_PhoneNumberNotExsit,
							Toast.LENGTH_SHORT).show();
					mDialogHelper.dismissProgressDialog();
					mGetAuthView.setEnabled(true);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_forget);
		// The window resizes for the soft keyboard and opens with it hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
		initUI();
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OPENMODIFY) {
			if (resultCode == Activity.RESULT_OK) {
				exit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		// The user name is only carried through to PasswordModifyActivity.
		mUserName = getIntent().getStringExtra("userName");
		mDialogHelper = DialogHelper.instance();
	}

	private void initUI() {
		initTitle();

		mPhoneText = (EditText) findViewById(R.id.forget_phone);
		// In an English locale the field takes email-style text up to 32 characters, and
		// validatePhone skips its checks.
		if (Utils.isEnglishLanguage(this)) {
			mPhoneText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mPhoneText.setHint(R.string.register_user_email);
			mPhoneText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		}
		mAuthText = (EditText) findViewById(R.id.forget_authcode);
		mGetAuthView = (TextView) findViewById(R.id.forget_getAuth);
		mGetAuthView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validatePhone()) {
					mGetAuthView.setEnabled(false);
					boolean ret = mDialogHelper.showProgressDialog(
							PasswordForgetActivity.this, false);
					// The worker starts only if showProgressDialog reports the dialog was shown.
					if (ret) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								int ret = WebServiceHelper.getInstance()
										.isPhoneNumberExists(mPhoneStr);
								mHandler.sendMessage(mHandler.obtainMessage(
										CHECKPHONE, ret, 0));
							}
						}).start();
					}
				}
			}
		});

		View nextView = findViewById(R.id.forget_next);
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePhone() && validateAuth()) {
					modifyPassword();
				}
			}
		});
	}

	private void initTitle() {
		View titleLeft = findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.login_forget_pwd);
	}

	private boolean validatePhone() {
		mPhoneStr = mPhoneText.getText().toString().trim();
		if (!Utils.isEnglishLanguage(this)) {
			// A shorter entry, such as ten digits, fails on length before Utils.checkPhone is
			// called; on failure the field shows the error and a toast repeats it.
			if (mPhoneStr.length() < 11 || !Utils.checkPhone(mPhoneStr)) {
				mPhoneText.setError((getText(R.string.register_phone_error)));
				DialogHelper.instance().showToast(this,
						R.string.register_phone_error);
				return false;
			}
		}
		return true;
	}

	private boolean validateAuth() {
		mAuthStr = mAuthText.getText().toString().trim();
		if (mAuthStr.length() <= 0) {
			mAuthText.setError((getText(R.string.register_auth_null)));
			DialogHelper.instance().showToast(this, R.string.register_auth_null);
			return false;
		}
		return true;
	}

	private void getAuthCode() {
		// A new request starts only when no worker held in mThread is still running.
		if ((mThread == null) || !mThread.isAlive()) {
			cancelThread();
			mThread = new Thread() {

				@Override
				public void run() {
					int ret = WebServiceHelper.getInstance()
							.getAccountAuthCode(mPhoneStr);
					DialogHelper.instance().dismissProgressDialog();
					if (ret == 1) {
						DialogHelper.instance().showToast(PasswordForgetActivity.this,
								R.string.service_error_SendPhoneAuthCodeSuccess);
						// Called on the worker; the countdown reaches the UI only through
						// mHandler.
						startTask();
					} else {
						DialogHelper.instance().showToast(PasswordForgetActivity.this,
								MsgHelper.instance().getServiceMsg(ret));
						// The button's label and enabled state are reset on the main thread
						// because this branch runs on the worker.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mGetAuthView.setText(R.string.register_get_auth);
								mGetAuthView.setEnabled(true);
							}
						});
					}
				}
			};
			mThread.start();
		}
	}

	private void cancelThread() {
		// Only drops the reference; a running worker carries on to its end.
		if (mThread != null) {
			mThread = null;
		}
	}

	private void startTask() {
		// Any earlier countdown is stopped first so two timers never post at once; the first tick
		// runs at once, then one per second.
		cancelTask();
		mTimerTask = new AuthTimerTask();
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	}

	private void cancelTask() {
		if (mTimerTask != null) {
			// The Timer is cancelled only when TimerTask.cancel() returns true, meaning this
			// repeating task still had runs pending; the task reference is cleared either way.
			if (mTimerTask.cancel()) {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			}
			mTimerTask = null;
		}
	}

	private void modifyPassword() {
		// The phone is checked again before the code is validated; only 1001 from that check leads
		// to validateAuthCode, and only 1 from that opens the modify screen, with any other result
		// shown through MsgHelper.
		if ((mThread == null) || !mThread.isAlive()) {
			cancelThread();
			boolean ret = mDialogHelper.showProgressDialog(
					PasswordForgetActivity.this, false);
			if (ret) {
				mThread = new Thread() {

					@Override
					public void run() {
						int ret;
						ret = WebServiceHelper.getInstance().isPhoneNumberExists(mPhoneStr);
						if (ret==1001) {
							ret = WebServiceHelper.getInstance().validateAuthCode(mPhoneStr, mAuthStr);
							DialogHelper.instance().dismissProgressDialog();
							if (ret == 1) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Intent i = new Intent();
										i.setClass(getApplicationContext(),
												PasswordModifyActivity.class);
										i.putExtra("phone", mPhoneStr);
										i.putExtra("auth", mAuthStr);
										i.putExtra("userName", mUserName);
										// Started with OPENMODIFY so onActivityResult can close
										// this screen when the modify screen returns RESULT_OK.
										startActivityForResult(i, OPENMODIFY);
									}
								});
							}else {
								DialogHelper.instance().showToast(PasswordForgetActivity.this,
										MsgHelper.instance().getServiceMsg(ret));
							}
						}else {
							DialogHelper.instance().dismissProgressDialog();
							DialogHelper.instance().showToast(PasswordForgetActivity.this,
									MsgHelper.instance().getServiceMsg(ret));
						}
					}
				};
				mThread.start();
			}
		}
	}

	private void clear() {
		cancelThread();
		cancelTask();
		DialogHelper.instance().dismissProgressDialog();
		// mDialogHelper is null after this; the handler then drops late messages from work still
		// running.
		mDialogHelper = null;
		if (mHandler != null) {
			mHandler.removeMessages(CHECKPHONE);
			mHandler.removeMessages(REFRESH_GET_AUTH);
		}
	}

	private void exit() {
		clear();
		finish();
	}

	// Counts down once per second and posts the remaining seconds to the handler.
	private class AuthTimerTask extends TimerTask {
		private int seconds = 60;

		@Override
		public void run() {
			seconds--;
			// Message.obtain(mHandler) targets the handler, so sendToTarget delivers the count on
			// the main thread though this runs on the Timer thread.
			Message msg = Message.obtain(mHandler);
			msg.what = REFRESH_GET_AUTH;
			msg.arg1 = seconds;
			msg.sendToTarget();
		}
	}
}
