package com.mm.android.hsy.smartconfig;

import com.mm.android.hsy.ui.BaseFragmentActivity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

/**
 * Step 3: the camera joins the Wi-Fi of the SSID and SSID_PWD arguments, then its CODE is added
 * to the account and polled until the camera is online; success goes on to step 4. A countdown
 * runs meanwhile, and when it ends the flow goes to the list of error cases.
 * The app has no transmitter that sends the Wi-Fi to the camera, so this step waits for the
 * camera the way AddDeviceStep3Error3Fragment does: the add is retried while the server does not
 * know the camera yet (1013) or does not answer (-1), as the soft-AP flow does.
 */
public class AddDeviceStep3Fragment extends Fragment implements Runnable {

	private final int TOAST = 2;
	private final int successAdd = 3;
	private final int error = 4;

	private ProgressBar progressBar;
	private ImageView loadingImage;
	private TextView mloading_str;

	private Handler mHandler;

	/**
	 * Countdown length in seconds; it is also the progress bar's maximum.
	 */
	private int timeOut = 90;

	private Thread addThread;
	private String code;
	/**
	 * Cleared on destroy and on error; both polling loops of the add thread end at their next
	 * check of it.
	 */
	private boolean addDevice = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Messages can arrive after the fragment has left its activity; they are dropped
				// then, because getActivity and getFragmentManager give null.
				if (isAdded()) {
					switch (msg.what) {
					case TOAST:
						((BaseFragmentActivity) getActivity())
								.toast(((Integer) msg.obj).intValue());
						break;
					case successAdd:
						// Stops the countdown so it cannot call error() once step 4 has taken
						// over.
						mHandler.removeCallbacks(AddDeviceStep3Fragment.this);
						((BaseFragmentActivity) getActivity()).sendBroadCastForRefresh();
						AddDeviceStep4Fragment mAddDeviceStep4Fragment = new AddDeviceStep4Fragment();
						mAddDeviceStep4Fragment.setArguments(getArguments());
						getFragmentManager().beginTransaction()
								.replace(R.id.fragment_comment, mAddDeviceStep4Fragment)
								.commitAllowingStateLoss();
						break;
					case error:
						error();
						break;
					default:
						break;
					}
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(this);
		addDevice = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step3,
				container, false);

		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
		progressBar.setMax(timeOut);
		loadingImage = (ImageView) mView.findViewById(R.id.loading_anim);
		mloading_str = (TextView) mView.findViewById(R.id.loading_str);

		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Fragment mFragment = getFragmentManager().findFragmentByTag("STEP");
		if (mFragment != null && mFragment instanceof AddDeviceStepsFragment) {
			((AddDeviceStepsFragment) mFragment).setStep(3);
		}

		mloading_str.setText(R.string.step3_loading);

		Bundle args = getArguments();
		if (args != null && args.containsKey("CODE")) {
			code = args.getString("CODE");
		}

		loadingImage.setBackgroundResource(R.drawable.smarconfig_loading);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingImage
				.getBackground();
		// start alone does nothing while the animation already runs, so it is stopped first.
		mAnimationDrawable.stop();
		mAnimationDrawable.start();

		// The countdown runs on the UI thread, and its first tick comes at once.
		mHandler.post(this);
		addDevice();
	}

	// Advances the progress bar once a second until the timeout is reached
	@Override
	public void run() {
		// The count lives in the progress bar's tag, so a fresh view starts at 1. With timeOut 90
		// the tick that sees 90 comes about 89 seconds after the first.
		int sTimeCount = 1;
		if (progressBar.getTag() != null) {
			sTimeCount = (Integer) progressBar.getTag();
		}
		if (sTimeCount == timeOut) {
			error();
		} else {
			sTimeCount += 1;
			progressBar.setTag(sTimeCount);
			progressBar.setProgress(sTimeCount);
			mHandler.postDelayed(this, 1000);
		}
	}

	private void addDevice() {
		// Only one add thread at a time; a call while it runs does nothing.
		if (addThread == null || !addThread.isAlive()) {
			addThread = new Thread(new Runnable() {

				@Override
				public void run() {
					int ret = -1;
					while (addDevice) {
						ret = WebServiceHelper.getInstance().addDevice(
								UserInfoHelper.getInstance().mSession, code);
						// 1013 and -1 are retried every 5 seconds; any other code ends the loop.
						if (ret != 1013 && ret != -1) {
							break;
						}
						pause();
					}

					// Any code other than 1016 and 1 ends the thread without a message, and the
					// countdown then decides.
					if (ret == 1016) {
						mHandler.obtainMessage(TOAST,
								Integer.valueOf(R.string.service_error_DeviceAlreadyAdd))
								.sendToTarget();
						mHandler.obtainMessage(error).sendToTarget();
					} else if (ret == 1) {
						// Poll until the added device reports online
						while (addDevice) {
							DeviceInfo mDeviceInfo = WebServiceHelper.getInstance()
									.getDeviceInfo(UserInfoHelper.getInstance().mSession, code);
							// Polled every 5 seconds until the device is online or addDevice is
							// cleared.
							if (mDeviceInfo != null && mDeviceInfo.isOnline == 1) {
								mHandler.obtainMessage(successAdd).sendToTarget();
								break;
							}
							pause();
						}
					}
				}
			});
			addThread.start();
		}
	}

	private void pause() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the countdown and the add thread before the error cases take over.
	 */
	private void error() {
		// The add thread stops at its next check of addDevice, which can be up to one pause later,
		// not at once.
		mHandler.removeCallbacks(this);
		addDevice = false;

		AddDeviceStep3ErrorFragment mAddDeviceStep3ErrorFragment = new AddDeviceStep3ErrorFragment();
		mAddDeviceStep3ErrorFragment.setArguments(getArguments());
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_comment, mAddDeviceStep3ErrorFragment)
				.commitAllowingStateLoss();
	}
}
