/*
 * Builds the "more" settings screen. Its rows open the account, device-scanning, traffic and about
 * screens, a switch turns push notifications on or off, and one row logs out. Push changes and
 * logout each run on a worker thread held in mNetThread. A new job starts only when no earlier
 * worker is alive; otherwise the request is dropped. Results return to the UI through mHandler and
 * runOnUiThread. mIsFirst makes onCheckedChanged skip exactly one callback, so switch changes made
 * by code are not sent to the server.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.PushBean;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.SwitchButton;
import com.zxing.activity.CaptureActivity;

import java.util.Locale;

public class TabMoreActivity extends BaseFragmentActivity implements
		OnCheckedChangeListener {
	private SwitchButton mPushBtnNew = null;
	private Thread mNetThread;
	/**
	 * Sent by the push worker when the server call fails; the handler then flips the switch back.
	 */
	private static final int CHANNGE_PUSH_FAILED = 100;
	/**
	 * One-shot flag. It is set just before code changes the switch itself, and the next
	 * onCheckedChanged clears it without making a network call.
	 */
	private boolean mIsFirst = false;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANNGE_PUSH_FAILED: {
				// Puts the switch back to its state before the failed request. mIsFirst is set
				// first so the revert is not sent to the server as a new change.
				boolean bNewState = !mPushBtnNew.isChecked();
				mIsFirst = true;
				mPushBtnNew.setChecked(bNewState);
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_more_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initUI();
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	private void initUI() {
		initTitle();
		View account = findViewById(R.id.config_account);
		account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAccount();
			}
		});
		View findDevice = findViewById(R.id.config_find_device);
		findDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("isFindDevice", true);
				i.setClass(getApplicationContext(), CaptureActivity.class);
				startActivity(i);
			}
		});
		View logout = findViewById(R.id.config_logout);
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		View pushView = findViewById(R.id.config_push);
		pushView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		View trafficView = findViewById(R.id.config_traffic);
		trafficView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openTraffic();
			}
		});

		View aboutView = findViewById(R.id.config_about);
		aboutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openAbout();
			}
		});

		mPushBtnNew = (SwitchButton) findViewById(R.id.config_push_btn_new);
		mPushBtnNew.setOnCheckedChangeListener(this);
		// When mSubscribe is null, the switch keeps its layout default. The value "1" turns the
		// switch on with mIsFirst set, so loading the screen does not call openPush. Any other
		// value sets it off without the flag.
		if (UserInfoHelper.getInstance().mSubscribe != null) {

			if (UserInfoHelper.getInstance().mSubscribe.equals("1")) {
				mIsFirst = true;
				mPushBtnNew.setChecked(true);
			} else {
				mPushBtnNew.setChecked(false);
			}
		}

	}

	/**
	 * isChecked is the switch's new state: true calls openPush, false calls closePush. If a worker
	 * is still alive, the request is ignored and the switch keeps its new state.
	 */
	private void channgePush(final boolean isChecked) {
		if (mNetThread == null || mNetThread.isAlive() == false) {
			// At this point the old thread is dead; this just clears the reference.
			cancelThread();
			DialogHelper.instance().showProgressDialog(this, false);
			mNetThread = new Thread() {
				@Override
				public void run() {
					UserInfoHelper info = UserInfoHelper.getInstance();
					String Language = "zh_CN";
					PushBean pushBean = new PushBean();
					// A Chinese default locale sends "zh_CN"; every other language sends "en_US",
					// overwriting the initial value.
					if (Locale.getDefault().getLanguage().equals("zh")) {
						Language = "zh_CN";
					} else {
						Language = "en_US";
					}
					pushBean.phoneId = info.mPhoneId;
					pushBean.language = Language;

					int ret;
					if (false == isChecked) {
						ret = WebServiceHelper.getInstance().closePush(
								info.mSession, pushBean);
						UserInfoHelper.getInstance().mSubscribe = "0";
					} else {
						ret = WebServiceHelper.getInstance().openPush(
								info.mSession, pushBean);
						UserInfoHelper.getInstance().mSubscribe = "1";
					}

					// A return of 1 means success. Any other code reverts the switch through
					// mHandler and shows the message MsgHelper maps from that code. The progress
					// dialog is dismissed in both cases.
					if (ret != 1) {
						mHandler.sendEmptyMessage(CHANNGE_PUSH_FAILED);
						DialogHelper.instance().showToast(
								TabMoreActivity.this,
								MsgHelper.instance().getServiceMsg(ret));
					}
					DialogHelper.instance().dismissProgressDialog();
				}
			};
			mNetThread.start();
		}
	}

	private void logout() {
		if (mNetThread == null || mNetThread.isAlive() == false) {
			cancelThread();
			// App data and the login flag are cleared on the UI thread before the worker starts.
			// The phone UID is read into a final local here so the thread can use it.
			App.clear();
			DialogHelper.instance().showProgressDialog(this, false);
			final PreferencesHelper helper = PreferencesHelper
					.getInstance(this);
			helper.setAccountLogin(false);
			final String IMEI = helper.getPhoneUID();
			mNetThread = new Thread() {
				@Override
				public void run() {
					// The steps run in this order: server logout with the current session, delete
					// the cache folder, clear UserInfoHelper (the session must be read before
					// this), dismiss progress, broadcast "logout", wait 500 ms, then finish on the
					// UI thread. The server's return value is not checked, so the local logout
					// goes ahead whatever the call returns.
					WebServiceHelper.getInstance().logout(
							UserInfoHelper.getInstance().mSession, IMEI);
					Utils.DeleteFolder(((App) getApplication()).getCachePath());
					UserInfoHelper.getInstance().clear();
					DialogHelper.instance().dismissProgressDialog();
					sendBroadcast();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							exit();
						}
					});
				}
			};
			mNetThread.start();
		}
	}

	private void initTitle() {
		View left = findViewById(R.id.title_left);
		left.setVisibility(View.INVISIBLE);

		TextView textView = (TextView) findViewById(R.id.title_center);
		textView.setText(R.string.tab_more);

	}

	private void openAccount() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), AccountManagerActivity.class);
		startActivity(i);
	}

	private void openAbout() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), AboutActivity.class);
		startActivity(i);
	}

	private void openTraffic() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), TrafficShowActivity.class);
		startActivity(i);
	}

	private void sendBroadcast() {
		Intent intent = new Intent("logout");
		sendBroadcast(intent);
	}

	/**
	 * This drops the worker without waiting for it, so the calling UI thread never blocks.
	 */
	private void cancelThread() {
		if (null != mNetThread) {
			mNetThread = null;
		}
	}

	private void clear() {

		// Pending CHANNGE_PUSH_FAILED messages are removed so the handler cannot touch the switch
		// after the screen is gone. A running worker is not stopped.
		DialogHelper.instance().dismissProgressDialog();
		cancelThread();
		if (mHandler != null) {
			mHandler.removeMessages(CHANNGE_PUSH_FAILED);
		}
	}

	private void exit() {
		// Sets mIsFirst so that a switch callback during teardown is skipped instead of starting a
		// push request.
		mIsFirst = true;
		clear();
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The first callback after mIsFirst was set is swallowed. Every later one sends the new
		// state to the server through channgePush.
		if (mIsFirst) {
			mIsFirst = false;
		} else {
			Log.e("isChecked", isChecked + "");
			channgePush(isChecked);
		}

	}

}
