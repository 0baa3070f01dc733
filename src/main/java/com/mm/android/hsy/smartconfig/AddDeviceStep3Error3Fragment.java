/*
 * Waits for a device to be added and come online. On the main thread, run() advances a progress
 * bar once a second up to timeOut. At the same time, a worker thread calls addDevice on the web
 * service and, on success, polls the device every five seconds. Outcomes reach the UI through
 * mHandler: a toast, a rename dialog that leads to the order-detail screen, or error(), which
 * swaps in the retry fragment. The addDevice flag, shared with the worker, stops polling once the
 * screen gives up or is destroyed.
 */
package com.mm.android.hsy.smartconfig;

import com.mm.android.hsy.ui.BaseFragmentActivity;
import android.content.Intent;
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
import com.mm.android.hsy.ui.CameraOrderDetailActivity;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

public class AddDeviceStep3Error3Fragment extends Fragment implements Runnable {

	/**
	 * What-codes for mHandler messages sent by the worker thread.
	 */
	private final int TOAST = 2;
	private final int successAdd = 3;
	private final int error = 4;

	private ProgressBar progressBar;
	private ImageView loadingImage;
	private ImageView smartConfig_img;
	private TextView mloading_str;

	private Handler mHandler;

	/**
	 * Tick limit for the timer. It is also the progress bar's maximum.
	 */
	private int timeOut = 45;

	private Thread addThread;
	private String code;
	/**
	 * The worker's polling loop checks this before each poll. onDestroy and error() clear it to
	 * end the loop.
	 */
	private boolean addDevice = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Messages that arrive after the fragment has detached are ignored, so
				// getActivity() is not used when it may be null.
				if (isAdded()) {
					switch (msg.what) {

					case TOAST:
						((BaseFragmentActivity) getActivity())
								.toast(((Integer) msg.obj).intValue());

						break;
					case successAdd:
						// Stops the timer so a late tick cannot call error() once the device is
						// online.
						mHandler.removeCallbacks(AddDeviceStep3Error3Fragment.this);
						// When the rename dialog closes, a refresh broadcast is sent, the
						// order-detail screen opens for this code, and the hosting activity
						// finishes.
						RenameDeviceDialog mRenameDeviceDialog = new RenameDeviceDialog() {
							@Override
							public void onDismiss() {
								((BaseFragmentActivity) getActivity())
										.sendBroadCastForRefresh();
								Intent intent = new Intent(getActivity(),
										CameraOrderDetailActivity.class);
								intent.putExtra(
										"isShowOrderDetailBack",
										false);
								intent
										.putExtra(
												"deviceCode", AddDeviceStep3Error3Fragment.this.code);
								startActivity(intent);

								getActivity().finish();
							}
						};

						Bundle args = new Bundle();
						args.putString("CODE", code);
						mRenameDeviceDialog.setArguments(args);

						mRenameDeviceDialog.show(getFragmentManager(), code);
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
		smartConfig_img = (ImageView) mView.findViewById(R.id.smartconfig_img);
		mloading_str = (TextView) mView.findViewById(R.id.loading_str);

		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		smartConfig_img.setImageResource(R.drawable.getinfo);
		mloading_str.setText(R.string.step3_error3_loading);

		Bundle args = getArguments();
		if (args != null) {
			// code is reset before reading, so arguments without "CODE" leave it null.
			code = null;

			if (args.containsKey("CODE")) {
				code = args.getString("CODE");
			}
		}

		loadingImage.setBackgroundResource(R.drawable.smarconfig_loading);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingImage
				.getBackground();
		// Stopping first makes start() restart the frame animation from the beginning.
		mAnimationDrawable.stop();
		mAnimationDrawable.start();

		// The first tick runs at once, and the worker starts right after.
		mHandler.post(this);
		addDevice();

	}

	// Advances the progress bar once a second until the timeout is reached
	@Override
	public void run() {
		// The count lives in the progress bar's tag. The first tick finds no tag, counts 1 and
		// stores 2. Each later tick adds one every second. When a tick finds 45, it calls error()
		// instead, about 44 seconds after the first tick.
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
		// While an earlier worker is still alive, no second one is started.
		if (addThread == null || !addThread.isAlive()) {
			addThread = new Thread(new Runnable() {

				@Override
				public void run() {

					int ret = WebServiceHelper.getInstance().addDevice(
							UserInfoHelper.getInstance().mSession, code);
					// 1016 leads to a toast and then error(). Any result other than 1016 or 1 ends
					// the worker silently, so the timer's timeout calls error().
					if (ret == 1016) {
						mHandler.obtainMessage(TOAST,
								Integer.valueOf(R.string.service_error_DeviceAlreadyAdd))
								.sendToTarget();
						mHandler.obtainMessage(error).sendToTarget();
					} else if (ret == 1) {

						// Poll until the added device reports online
						while (addDevice) {
							DeviceInfo mDeviceInfo = UserInfoHelper
									.getInstance().getDevice(code);

							if (mDeviceInfo != null && mDeviceInfo.isOnline == 1) {
								mHandler.obtainMessage(
										AddDeviceStep3Error3Fragment.this.successAdd)
										.sendToTarget();
								break;
							}

							try {
								// Polls five seconds apart. An interrupt is only logged, and the
								// loop carries on.
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}
			});
			addThread.start();
		}
	}

	private void error() {
		// Stops the timer and polling before leaving. commitAllowingStateLoss lets the swap go
		// through even if a tick fires after the state was saved.
		mHandler.removeCallbacks(this);
		addDevice = false;

		AddDeviceStep3Error3Step2Fragment mAddDeviceStep3Error3Step2Fragment = new AddDeviceStep3Error3Step2Fragment();
		mAddDeviceStep3Error3Step2Fragment.setArguments(getArguments());
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_comment,
						mAddDeviceStep3Error3Step2Fragment)
				.commitAllowingStateLoss();
	}
}
