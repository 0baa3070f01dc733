/*
 * Renames either one channel or a whole device, picked in initData: a channelNum extra of -1
 * selects the device, any other value indexes its channelList. A TextWatcher strips characters
 * rejected by Utils.strFilter as the user types, and validate trims the name and rejects it when
 * empty or when it holds a quote. modifyName runs the matching web-service call on a worker; a
 * result of 1 updates the local object, shows a toast and calls exit after 500 ms, which sets
 * RESULT_OK and broadcasts "refresh_device" when mIsChannge is set.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.DialogHelper;

public class CamreaReNameActivity extends BaseFragmentActivity {

	private EditText mNameText;
	private String mNameStr;
	private ChannelInfo mChannelInfo;
	private DeviceInfo mDeviceInfo;
	/**
	 * Set only after a successful rename; exit uses it to decide on the result code and the
	 * broadcast.
	 */
	private boolean mIsChannge = false;
	/**
	 * Created on the UI thread so the delayed exit posted from the worker runs there.
	 */
	private final Handler mhandler = new Handler();
	private Thread mNetThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_rename);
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		String deviceCode = getIntent().getStringExtra("deviceId");
		int channelNum = getIntent().getIntExtra("channelNum", -1);
		DeviceInfo device = UserInfoHelper.getInstance().getDevice(deviceCode);
		if (device != null) {
			// If no device matches the code, both mDeviceInfo and mChannelInfo stay null and the
			// field starts empty.
			if (channelNum == -1) {
				mDeviceInfo = device;
			} else {
				mChannelInfo = device.channelList[channelNum];
			}
		}
	}

	private void initUI() {
		initTitle();
		mNameText = (EditText) findViewById(R.id.camera_rename_text);
		mNameText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = Utils.strFilter(s.toString());
				// Replacing the text calls this listener again, but the filtered text then equals
				// itself, so it stops after one pass; the cursor is moved to the end.
				if (!str.equals(s.toString())) {
					mNameText.setText(str);
					mNameText.setSelection(str.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		if (mChannelInfo != null) {
			mNameText.setText(mChannelInfo.name);
		} else if (mDeviceInfo != null) {
			mNameText.setText(mDeviceInfo.name);
		}
		View modify = findViewById(R.id.camera_rename_btn);
		modify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (validate()) {
					modifyName();
				}
			}
		});
	}

	private void initTitle() {
		View back = findViewById(R.id.title_left);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exit();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(R.string.dev_manager_rename);
	}

	private void modifyName() {
		// Ignores the click while a previous rename worker is still alive.
		if (mNetThread == null || !mNetThread.isAlive()) {
			cancelThread();
			boolean show = DialogHelper.instance().showProgressDialog(this,
					false);
			if (show) {
				mNetThread = new Thread() {

					public void run() {
						if (mChannelInfo != null) {
							modifyChannelName();
						} else {
							modifyDeviceName();
						}
					}

				};
				mNetThread.start();
			}
		}
	}

	private void modifyChannelName() {
		String temp = mChannelInfo.name;
		// The service reads the new name from the ChannelInfo itself, so it is set before the call
		// and put back from temp on failure; e.g. renaming "Door" to "Gate" and failing leaves
		// "Door".
		mChannelInfo.name = mNameStr;
		int result = WebServiceHelper.getInstance().modifyChannelName(
				UserInfoHelper.getInstance().mSession, mChannelInfo);
		DialogHelper.instance().dismissProgressDialog();
		// Any result other than 1 is turned into a message by MsgHelper.getServiceMsg.
		if (result == 1) {
			mIsChannge = true;
			DialogHelper.instance().showToast(this, R.string.emap_save_success);
			mhandler.postDelayed(new Runnable() {

				public void run() {
					exit();
				}
			}, 500);
		} else {
			mChannelInfo.name = temp;
			DialogHelper.instance().showToast(this,
					MsgHelper.instance().getServiceMsg(result));
		}
	}

	private void modifyDeviceName() {
		int result = WebServiceHelper.getInstance().modifyDeviceName(
				UserInfoHelper.getInstance().mSession,
				mDeviceInfo.deviceCode, mNameStr);
		DialogHelper.instance().dismissProgressDialog();
		if (result == 1) {
			// Unlike the channel case, the device name changes locally only after the service
			// confirms.
			mDeviceInfo.name = mNameStr;
			mIsChannge = true;
			DialogHelper.instance().showToast(this, R.string.emap_save_success);
			mhandler.postDelayed(new Runnable() {

				public void run() {
					exit();
				}
			}, 500);
		} else {
			DialogHelper.instance().showToast(this,
					MsgHelper.instance().getServiceMsg(result));
		}
	}

	private boolean validate() {
		boolean valid = false;
		// The trimmed value is what gets sent, so "  cam  " is saved as "cam".
		mNameStr = mNameText.getText().toString().trim();
		if (mNameStr.length() == 0) {
			mNameText.setError(getString(R.string.preview_group_name_null));
			DialogHelper.instance().showToast(this,
					R.string.preview_group_name_null);
			mNameText.requestFocus();
		} else if (mNameStr.contains("'") || mNameStr.contains("\"")) {
			mNameText.setError(getString(R.string.illegal_strings));
			mNameText.requestFocus();
		} else {
			valid = true;
		}

		return valid;
	}

	private void cancelThread() {
		if (mNetThread != null) {
			// Only drops the reference; a running worker keeps going and can still post its
			// delayed exit.
			mNetThread = null;
		}
	}

	private void clear() {
		DialogHelper.instance().dismissProgressDialog();
		cancelThread();
	}

	private void exit() {
		clear();
		// Without a successful rename the screen closes with no result and no broadcast.
		if (mIsChannge) {
			setResult(RESULT_OK);
			Intent intent = new Intent("refresh_device");
			sendBroadcast(intent);
		}
		finish();
	}
}
