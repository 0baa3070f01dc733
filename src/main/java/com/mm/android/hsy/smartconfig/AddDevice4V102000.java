/*
 * Hosts the add-device screen. It shows a title bar, places a scan fragment in the comment
 * container when created, and checks a device code in the background. checkCode shows the
 * inherited progress dialog and calls the web service on a new thread. The result goes to mHandler
 * as a CHECK_CODE message carrying the code. On the main thread, the handler either swaps in the
 * steps fragment or shows a toast and resumes scanning. The right title button toggles the torch
 * on the scan fragment, or submits the code typed into the input fragment. Back and the left
 * button pop the back stack before finishing.
 */
package com.mm.android.hsy.smartconfig;

import com.mm.android.hsy.ui.BaseFragmentActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;

public class AddDevice4V102000 extends BaseFragmentActivity implements
		View.OnClickListener {
	public static final String ADD_DEVICETYPE = "ADD_DEVICETYPE";

	private View btn_left;
	private ImageView btn_right;

	/**
	 * Torch state as last accepted by the scan fragment; onClick inverts it and showLight
	 * overwrites it directly.
	 */
	private boolean lightFlag = false;
	private final int CHECK_CODE = (1);

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_adddevice_v102000);

		btn_left = findViewById(R.id.title_left);
		btn_right = (ImageView) findViewById(R.id.title_right);
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.common_title_add_formtted);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);

		ScanTwoDimensionFragment mScanTwoDimensionFragment = new ScanTwoDimensionFragment();
		// The scan fragment receives the launching intent's extras unchanged.
		mScanTwoDimensionFragment.setArguments(getIntent().getExtras());

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.comment, mScanTwoDimensionFragment).commit();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that arrives after finish() has begun is dropped, so a late web-service
				// result does not touch a closing activity.
				if (!isFinishing()) {
					switch (msg.what) {
					case CHECK_CODE:
						mProgressDialog.dismiss();
						int result = msg.arg1;
						// Result 1014 is the only one that moves the flow on. It hides the right
						// button, opens the steps fragment, and its break skips the scan restart
						// below. Every unlisted result shares the timeout toast.
						if (result == 1014) {
							btn_right.setVisibility(View.GONE);
							addDeviceByCodeDialog(String.valueOf(msg.obj));
							break;
						} else if (result == 1016) {
							toast(R.string.softap_dialog_device_is_added_by_others);
						} else if (result == 1013) {
							toast(R.string.service_error_DeviceNotExists);
						} else if (result == 1017) {
							toast(R.string.service_error_DeviceAlreadyAddSelf);
						} else {
							toast(R.string.common_msg_request_timeout);
						}

						// After a failed check, decoding resumes only if the scan fragment still
						// fills the container. When the input fragment is showing, nothing is
						// restarted.
						Fragment mFragment = getSupportFragmentManager()
								.findFragmentById(R.id.comment);

						if (mFragment instanceof ScanTwoDimensionFragment) {
							ScanTwoDimensionFragment mScanTwoDimensionFragment = (ScanTwoDimensionFragment)mFragment;
							mScanTwoDimensionFragment.restartPreviewAndDecode();
						}

						break;
					default:
						break;
					}
				}
			}
		};
	}

	public void showLightItem(boolean showSure) {
		btn_right.setImageResource(R.drawable.led_off);
	}

	public void showSure(boolean showSure) {
		btn_right.setImageResource(R.drawable.title_ok);
	}

	public void showLight(boolean showLight) {
		lightFlag = showLight;
	}

	/**
	 * The steps fragment gets the code under "CODE". It is added with tag "STEP", which the step
	 * fragments look up to report their step number.
	 */
	public void addDeviceByCodeDialog(String code) {
		AddDeviceStepsFragment mAddDeviceStepsFragment = new AddDeviceStepsFragment();
		Bundle args = new Bundle();
		args.putString("CODE", code);
		mAddDeviceStepsFragment.setArguments(args);

		// Pops one back-stack entry, if any, before the replace, so actionHome later finds no
		// entry for the scan/input screens.
		getSupportFragmentManager().popBackStack();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.comment, mAddDeviceStepsFragment, "STEP")
				.commit();
	}

	/**
	 * Back first unwinds fragment back-stack entries one at a time. The activity finishes only
	 * when none are left.
	 */
	private void actionHome() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	public void checkCode(final String code) {
		mProgressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This blocking call runs off the main thread. The handler gets the result in arg1
				// and the code in obj, so it can pass the code on.
				int ret = WebServiceHelper.getInstance().checkDeviceAddOrNot(
						UserInfoHelper.getInstance().mSession, code);
				mHandler.obtainMessage(CHECK_CODE, ret, 0, code).sendToTarget();

			}
		}).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			actionHome();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			actionHome();
			break;
		case R.id.title_right:
			Fragment mFragment = getSupportFragmentManager().findFragmentById(
					R.id.comment);
			if (mFragment instanceof ScanTwoDimensionFragment) {
				ScanTwoDimensionFragment mScanTwoDimensionFragment = (ScanTwoDimensionFragment) mFragment;
				// light() returning false means the torch is unsupported. The flag and icon change
				// only when the call succeeds, so they stay in step with the camera.
				if (mScanTwoDimensionFragment.light(!lightFlag)) {
					lightFlag = !lightFlag;
					btn_right.setImageResource(lightFlag ? R.drawable.led_on
							: R.drawable.led_off);
				} else {

					toast(R.string.light_not_support);
				}
			} else if (mFragment instanceof UserInputDemensionFragment) {
				UserInputDemensionFragment mUserInputDemensionFragment = (UserInputDemensionFragment) mFragment;
				String code = mUserInputDemensionFragment.getCode();
				if (!TextUtils.isEmpty(code)) {
					// The code is upper-cased before checking. Empty input does nothing, with no
					// message.
					checkCode(code.toUpperCase());
				}
			}
			break;

		default:
			break;
		}
	}

}
