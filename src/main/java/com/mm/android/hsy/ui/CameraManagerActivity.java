/*
 * Shows the user's own cameras as a grid and drives firmware upgrades for them. onResume builds
 * mParentList from UserInfoHelper's device map through getParentList, then initUI binds it to
 * GridAdapter and wires the title bar and update banner. The banner's dialog runs a pool thread
 * that fetches upgrade URLs, starts SDK upgrades and adds the started devices to mUpdateList.
 * UpdateTimerTask polls every device in mUpdateList every two seconds and posts each result to
 * mHandler, which updates the lists and DeviceInfo on the main thread and stops the timer once
 * mUpdateList is empty. A "refresh_device" broadcast, or an OK result from the detail screen,
 * re-runs getParentList through refresh().
 */
package com.mm.android.hsy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_UpdateDevice;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_UpdateDeviceProgress;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDevice;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDeviceProgress;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.db.DBHelper;
import com.mm.android.hsy.dialog.UpdateDeviceTipDialog;
import com.mm.android.hsy.util.ThreadPoolFactory;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CameraManagerActivity extends BaseFragmentActivity {

	/**
	 * OPEN_DETAIL is the request code that onActivityResult checks; the other two are message
	 * codes for mHandler.
	 */
	private static final int OPEN_DETAIL = 100;
	private static final int DOWNLOAD_FINISH = 101;
	private static final int REFRESH_PROGRESS = 102;

	/**
	 * Green marks the update banner as enabled, and the same rgb value highlights the selected
	 * grid cell; gray marks the banner while an upgrade request is running.
	 */
	private static final int COLOR_GREEN = Color.rgb(143, 199, 14);
	private static final int COLOR_GRAY = Color.rgb(137, 137, 137);

	private GridView mGridView;
	private DBHelper mDBHelper;
	private GridAdapter mAdapter;
	private Thread mNetThread;
	private int mImageWidth;
	/**
	 * True when at least one listed device has isUpdate set and isOnline == 1; it decides whether
	 * the update banner is shown.
	 */
	private boolean mNeedUpdate = false;
	/**
	 * Holds mixed items: a ChannelInfo for type 0 devices and a DeviceInfo for all others, so the
	 * adapter and the click handler branch on instanceof.
	 */
	private List<Object> mParentList = new ArrayList<Object>();
	/**
	 * getParentList clears and rebuilds mNeedUpdateList. It never clears mUpdateList, the codes
	 * being polled, so those survive refreshes; codes leave mUpdateList only in mHandler.
	 */
	private List<String> mNeedUpdateList = new ArrayList<String>();
	private List<String> mUpdateList = new ArrayList<String>();
	private TimerTask mTimerTask;
	private Timer mTimer;
	private View mUpdateView;
	private Broadcast mBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The DB helper opened here is closed in clear(). The receiver is registered once here,
		// not in onResume, so returning to the screen does not register it twice.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_manager_grid);
		mDBHelper = new DBHelper();
		mDBHelper.open(getApplicationContext());
		register();
	}

	@Override
	protected void onDestroy() {

		// Every step in clear() checks for null or a missing task, so running it again here after
		// exit() has no further effect.
		clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// The list and the UI are rebuilt on each resume, including a new adapter, so devices
		// added on the add screen appear when the user returns.
		super.onResume();
		initData();
		initUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == OPEN_DETAIL && resultCode == RESULT_OK) {
			refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through exit(), which stops the timer and releases resources before finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @name init needed data
	 */
	private void initData() {

		Display display = getWindowManager().getDefaultDisplay();
		// Column width for two columns with three paddings (left edge, middle, right edge).
		// Example: a 1080 px screen with 20 px padding gives (1080 - 60) / 2 = 510.
		mImageWidth = (display.getWidth() - getResources().getDimensionPixelSize(R.dimen.grid_padding) * 3) / 2;
		getParentList();
	}

	private void getParentList() {

		mNeedUpdate = false;
		mParentList.clear();
		mNeedUpdateList.clear();
		Map<String, DeviceInfo> deviceMap = UserInfoHelper.getInstance().getDeviceList();
		if (deviceMap != null) {
			Iterator<Map.Entry<String, DeviceInfo>> it = deviceMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, DeviceInfo> entry = it.next();
				DeviceInfo device = entry.getValue();
				// Skips devices shared to this user, and authorized devices whose shareFunction
				// lacks "configure". Example: an authorized device with shareFunction "view" is
				// skipped, but one with "view,configure" is kept.
				if (device.isShareToMe || (device.isAuthorizeToMe && (TextUtils.isEmpty(device.shareFunction) || !device.shareFunction.contains("configure")))) {
					continue;
				}
				// A type 0 device appears as its first channel, so channelList must have at least
				// one entry.
				if (device.type == 0) {
					ChannelInfo[] channelList = device.channelList;
					mParentList.add(channelList[0]);
				} else {
					mParentList.add(device);
				}
				// isOnline 1 marks a device ready to upgrade. isOnline 3 marks an upgrade already
				// running; it is added once to mUpdateList so polling resumes after the screen is
				// reopened.
				if (device.isUpdate && device.isOnline != 0) {
					if (device.isOnline == 1) {
						mNeedUpdateList.add(device.deviceCode);
						mNeedUpdate = true;
					} else if (device.isOnline == 3 && !mUpdateList.contains(device.deviceCode)) {
						mUpdateList.add(device.deviceCode);
					}
				}
			}
			// startTask does nothing if a timer already runs, so calling it on each rebuild starts
			// at most one timer.
			if (!mUpdateList.isEmpty()) {
				startTask();
			}
		}
	}

	/**
	 * Uses mAdapter and mUpdateView, so initUI must have run first.
	 */
	private void refresh() {

		getParentList();
		mAdapter.notifyDataSetChanged();
		if (mNeedUpdate) {
			mUpdateView.setVisibility(View.VISIBLE);
		} else {
			mUpdateView.setVisibility(View.GONE);
		}
	}

	/**
	 * @name init UI
	 */
	private void initUI() {

		initTitle();
		mUpdateView = findViewById(R.id.camera_manager_update);
		mUpdateView.setVisibility(View.GONE);
		// The click listener is attached only when an update is pending at setup time.
		if (mNeedUpdate) {
			mUpdateView.setVisibility(View.VISIBLE);
			mUpdateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new UpdateDeviceTipDialog(CameraManagerActivity.this) {

						@Override
						public void clickOk() {

							// The banner is disabled and grayed so the request cannot start twice.
							// It turns green again here if nothing started, or in mHandler once
							// mUpdateList empties.
							mUpdateView.setEnabled(false);
							mUpdateView.setBackgroundColor(COLOR_GRAY);
							// The worker iterates a copy, so a refresh on the main thread that
							// rebuilds mNeedUpdateList does not change the list it pairs against.
							final List<String> needUpdateList = new ArrayList<String>(mNeedUpdateList);
							ThreadPoolFactory.getInstance().execute(new Runnable() {

								@Override
								public void run() {

									List<String> info = WebServiceHelper.getInstance().getDeviceUpgradeVersion(needUpdateList);
									if (info != null) {
										int len = info.size();
										for (int i = 0; i < len; i++) {
											// Entry i of the returned version list is paired with
											// entry i of needUpdateList by position. The returned
											// list must therefore be no longer than
											// needUpdateList.
											String deviceCode = needUpdateList.get(i);
											DeviceInfo deviceInfo = UserInfoHelper.getInstance().getDevice(deviceCode);
											AVP_IN_UpdateDevice inParam = new AVP_IN_UpdateDevice();
											inParam.serverAddr = deviceInfo.DMSIp;
											inParam.serverPort = deviceInfo.DMSPort;
											inParam.deviceID = deviceInfo.deviceCode;
											inParam.updateURL = info.get(i);
											AVP_OUT_UpdateDevice outParam = new AVP_OUT_UpdateDevice();
											// Only a true return marks the device as in progress,
											// with progress 1, and queues it for polling; a failed
											// start leaves the device unchanged.
											boolean update = AVPlatformSDK.UpdateDevice(inParam, outParam);
											if (update) {
												deviceInfo.progress = 1;
												mUpdateList.add(deviceCode);
												deviceInfo.isUpdate = true;
											}
										}
										// This runs on a pool thread, so restoring the banner is
										// posted to the UI thread.
										if (mUpdateList.isEmpty()) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {

													mUpdateView.setEnabled(true);
													mUpdateView.setBackgroundColor(COLOR_GREEN);
												}
											});
										} else {
											// DOWNLOAD_FINISH makes mHandler redraw the grid,
											// which shows progress bars for the newly queued
											// devices.
											startTask();
											mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
										}
									} else {
										// A null result means the version list could not be
										// fetched, and the user gets a toast.
										DialogHelper.instance().showToast(CameraManagerActivity.this, R.string.dev_manager_update_get_failed);
									}
								}
							});
						}
					}.show();
				}
			});
		}
		mGridView = (GridView) findViewById(R.id.camera_manager_grid);
		mAdapter = new GridAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Both item kinds carry deviceCode, and the detail screen is opened by that code.
				// The clicked position is then highlighted green by the adapter.
				String deviceCode = null;
				Object info = mParentList.get(position);
				if (info instanceof DeviceInfo) {
					deviceCode = ((DeviceInfo) info).deviceCode;
				} else {
					deviceCode = ((ChannelInfo) info).deviceCode;
				}
				openDetailActivity(deviceCode);
				mAdapter.setSelectItem(position);
				mAdapter.notifyDataSetInvalidated();
			}
		});
	}

	private void initTitle() {

		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				exit();
			}
		});
		TextView centerTitleText = (TextView) findViewById(R.id.title_center);
		centerTitleText.setText(R.string.title_camera_manager);
		ImageView right = (ImageView) findViewById(R.id.title_right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.title_add);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 如果状态正常就跳转到设备添加界面
				if (UserInfoHelper.getInstance().isAllowAddDevice()) {
					openAddCamera();
				} else {
					// The refusal toast fills its format string with allowAddDeviceCount and the
					// txt_telphone string.
					Toast.makeText(CameraManagerActivity.this, getString(R.string.tip_device_add_notallow, UserInfoHelper.getInstance().allowAddDeviceCount, getString(R.string.txt_telphone)), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void register() {

		IntentFilter filter = new IntentFilter();
		// Any sender of this action makes the screen re-read the device map through refresh().
		filter.addAction("refresh_device");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, filter);
	}

	private void unRegister() {

		// Nulling the field after unregistering keeps a second clear() from unregistering twice.
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	/**
	 * Returns null when the SDK query fails; the timer reports that case as state 0, which drops
	 * the device from polling.
	 */
	private AVP_OUT_UpdateDeviceProgress getUpdateProgress(DeviceInfo device) {

		AVP_IN_UpdateDeviceProgress param = new AVP_IN_UpdateDeviceProgress();
		param.serverAddr = device.DMSIp;
		param.serverPort = device.DMSPort;
		param.deviceID = device.deviceCode;
		AVP_OUT_UpdateDeviceProgress outParam = new AVP_OUT_UpdateDeviceProgress();
		boolean get = AVPlatformSDK.GetUpgradeDeviceProcess(param, outParam);
		if (!get) {
			outParam = null;
		}
		return outParam;
	}

	private void startTask() {

		// The null check prevents a second timer. The first poll runs after 2 s and later polls
		// every 2 s at a fixed rate.
		if (mTimerTask == null) {
			mTimer = new Timer();
			mTimerTask = new UpdateTimerTask();
			mTimer.scheduleAtFixedRate(mTimerTask, 2000L, 2000L);
		}
	}

	private void stopTask() {

		// Both fields are nulled because a cancelled Timer cannot schedule again, so startTask has
		// to build a new one.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void exit() {

		// Hides the grid, releases the timer, dialog, receiver and DB, then finishes.
		mGridView.setVisibility(View.GONE);
		clear();
		finish();
	}

	private void clear() {

		stopTask();
		DialogHelper.instance().dismissProgressDialog();
		unRegister();
		cancelThread();
		if (mDBHelper != null) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}

	private void cancelThread() {

		// Blocks until mNetThread ends before dropping the reference; if the wait is interrupted,
		// the reference is kept.
		if (mNetThread != null) {
			try {
				mNetThread.join();
				mNetThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void openAddCamera() {

		Intent i = new Intent();
		i.setClass(getApplicationContext(), CameraAddActivity.class);
		i.putExtra("isManager", true);
		startActivity(i);
	}

	private void openDetailActivity(String deviceId) {

		Intent i = new Intent();
		i.setClass(getApplicationContext(), CameraDetailActivity.class);
		i.putExtra("deviceCode", deviceId);
		// Started for a result so that an OK return triggers refresh().
		startActivityForResult(i, OPEN_DETAIL);
	}

	/**
	 * Built during activity construction on the main thread, so every message is handled on the
	 * main thread even when the pool or Timer thread sends it.
	 */
	private final Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case DOWNLOAD_FINISH:
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_PROGRESS:
				// Progress messages still queued after exit() are ignored once the activity is
				// finishing.
				if (!isFinishing()) {
					Bundle bundle = msg.getData();
					int state = bundle.getInt("state");
					int progress = bundle.getInt("progress");
					String deviceCode = bundle.getString("deviceCode");
					// State 0, which the timer also sends when a query fails, ends the upgrade and
					// resets the device to offline, not updating, progress 0. State 2 does the
					// same only at 100 and also shows a toast. Example: {2, 40} changes nothing,
					// and a later {2, 100} removes the device.
					switch (state) {
					case 0:
						mUpdateList.remove(deviceCode);
						mNeedUpdateList.remove(deviceCode);
						UserInfoHelper.getInstance().getDevice(deviceCode).isOnline = 0;
						UserInfoHelper.getInstance().getDevice(deviceCode).isUpdate = false;
						UserInfoHelper.getInstance().getDevice(deviceCode).progress = 0;
						if (mNeedUpdateList.isEmpty()) {
							mNeedUpdate = false;
							mUpdateView.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
						break;
					case 2:
						if (progress == 100) {
							mUpdateList.remove(deviceCode);
							mNeedUpdateList.remove(deviceCode);
							UserInfoHelper.getInstance().getDevice(deviceCode).isOnline = 0;
							UserInfoHelper.getInstance().getDevice(deviceCode).isUpdate = false;
							UserInfoHelper.getInstance().getDevice(deviceCode).progress = 0;
							if (mNeedUpdateList.isEmpty()) {
								mNeedUpdate = false;
								mUpdateView.setVisibility(View.GONE);
							}
							mAdapter.notifyDataSetChanged();
							DialogHelper.instance().showToast(CameraManagerActivity.this, R.string.dev_manager_update_finish);
						}
						break;
					default:
						break;
					}
					// Checked after every progress message: once nothing is being polled, the
					// banner is re-enabled green and the timer is stopped.
					if (mUpdateList.isEmpty()) {
						mUpdateView.setEnabled(true);
						mUpdateView.setBackgroundColor(COLOR_GREEN);
						stopTask();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the Timer thread and sends one REFRESH_PROGRESS message per polled device per tick.
	 * The catch keeps an exception from ending the Timer thread.
	 */
	class UpdateTimerTask extends TimerTask {

		@Override
		public void run() {

			try {
				if (!mUpdateList.isEmpty()) {
					for (String deviceCode : mUpdateList) {
						DeviceInfo deviceInfo = UserInfoHelper.getInstance().getDevice(deviceCode);
						AVP_OUT_UpdateDeviceProgress updateProgress = getUpdateProgress(deviceInfo);
						if (updateProgress != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("state", updateProgress.state);
							bundle.putInt("progress", updateProgress.progress);
							bundle.putString("deviceCode", deviceCode);
							Message msg = mHandler.obtainMessage();
							msg.what = REFRESH_PROGRESS;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} else {
							// A failed query is reported as state 0 with no progress, so mHandler
							// removes the device from polling.
							Bundle bundle = new Bundle();
							bundle.putInt("state", 0);
							bundle.putString("deviceCode", deviceCode);
							Message msg = mHandler.obtainMessage();
							msg.what = REFRESH_PROGRESS;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Position highlighted green; -1 means no cell is selected.
		 */
		private int selectedItem = -1;

		public GridAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		class ViewHolder {

			View root;
			TextView channelCount;
			ImageView channelImage1, channelImage2, channelImage3, channelImage4, stateView, defenderView, shareState, authorizStateView;
			TextView name;
			View layout, updateView;
			ProgressBar updateProgress;
			View offlineTipLayout;
		}

		public void setSelectItem(int selectItem) {

			this.selectedItem = selectItem;
		}

		@Override
		public int getCount() {

			return mParentList.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the item, so callers read mParentList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_manager_grid_item_more, null);
				holder = new ViewHolder();
				holder.root = convertView.findViewById(R.id.camera_item_root);
				holder.name = (TextView) convertView.findViewById(R.id.camera_item_text);
				holder.layout = convertView.findViewById(R.id.camera_item_layout);
				holder.channelImage1 = (ImageView) convertView.findViewById(R.id.camera_item_image1);
				holder.channelImage2 = (ImageView) convertView.findViewById(R.id.camera_item_image2);
				holder.channelImage3 = (ImageView) convertView.findViewById(R.id.camera_item_image3);
				holder.channelImage4 = (ImageView) convertView.findViewById(R.id.camera_item_image4);
				holder.channelCount = (TextView) convertView.findViewById(R.id.camera_item_dvr);
				holder.stateView = (ImageView) convertView.findViewById(R.id.camera_item_state);
				holder.defenderView = (ImageView) convertView.findViewById(R.id.camera_item_defender);
				holder.shareState = (ImageView) convertView.findViewById(R.id.cam_man_item_share_state);
				holder.authorizStateView = (ImageView) convertView.findViewById(R.id.cam_man_item_authoriz_state);
				holder.updateView = convertView.findViewById(R.id.cam_man_item_update);
				holder.updateProgress = (ProgressBar) convertView.findViewById(R.id.camera_item_dialog);
				holder.offlineTipLayout = convertView.findViewById(R.id.rrl_offline_tip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reused rows keep old visibility, so each flag is reset before binding. defenderView
			// is set GONE here, and no branch below shows it again; only its image changes.
			holder.defenderView.setVisibility(View.GONE);
			if (selectedItem == position) {
				holder.root.setBackgroundColor(Color.rgb(143, 199, 14));
			} else
				holder.root.setBackgroundColor(Color.WHITE);
			Object info = mParentList.get(position);
			holder.channelCount.setVisibility(View.GONE);
			holder.updateProgress.setVisibility(View.GONE);
			holder.updateView.setVisibility(View.GONE);
			if (info instanceof DeviceInfo) {
				holder.layout.setVisibility(View.VISIBLE);
				holder.channelImage2.setVisibility(View.VISIBLE);
				holder.offlineTipLayout.setVisibility(View.GONE);
				DeviceInfo device = (DeviceInfo) info;
				holder.name.setText(device.name);
				ImageView[] views = new ImageView[] { holder.channelImage1, holder.channelImage2, holder.channelImage3, holder.channelImage4 };
				// Shows up to four thumbnails. Example: with two channels, images 1 and 2 load
				// pictures at half a column (510 gives 255 x 204), and images 3 and 4 show the
				// placeholder.
				int len = views.length > device.channelList.length ? device.channelList.length : views.length;
				for (int i = 0; i < len; i++) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) views[i].getLayoutParams();
					params.width = mImageWidth / 2;
					params.height = params.width * 4 / 5;
					views[i].setLayoutParams(params);
					ChannelInfo channel = device.channelList[i];
					String url = channel.picPath;
					ImageLoader.getInstance().displayImage(url, views[i], App.options);
				}
				for (int i = len; i < views.length; i++) {
					// Cancels a load that may still be pending from the row's previous item, so it
					// cannot overwrite the placeholder.
					ImageLoader.getInstance().cancelDisplayTask(views[i]);
					views[i].setImageResource(R.drawable.camera_2);
				}
				holder.channelCount.setVisibility(View.VISIBLE);
				holder.channelCount.setText(device.channelList.length + "");
				if (device.isOnline == 1) {
					holder.stateView.setImageResource(R.drawable.cam_man_state_h);
				} else {
					holder.stateView.setImageResource(R.drawable.cam_man_state_n);
				}
				if (device.isDefinded) {
					holder.defenderView.setImageResource(R.drawable.cam_man_def_h);
				} else {
					holder.defenderView.setImageResource(R.drawable.cam_man_def_n);
				}
				// The update marker needs a pending update on an online device; the progress bar
				// shows while the device is polled or reports isOnline 3.
				if (device.isUpdate && device.isOnline == 1) {
					holder.updateView.setVisibility(View.VISIBLE);
				}
				if (mUpdateList.contains(device.deviceCode) || device.isOnline == 3) {
					holder.updateProgress.setVisibility(View.VISIBLE);
				}
				if (device.isShareToOther) {
					holder.shareState.setVisibility(View.VISIBLE);
				} else {
					holder.shareState.setVisibility(View.GONE);
				}

				// Either authorization flag hides the share marker and shows an authorization icon
				// instead; authorizing to others takes precedence.
				if (device.isAuthorizeToOther) {
					holder.authorizStateView.setVisibility(View.VISIBLE);
					holder.shareState.setVisibility(View.GONE);
					holder.authorizStateView.setBackgroundResource(R.drawable.authorzing_state);
				} else if (device.isAuthorizeToMe) {
					holder.authorizStateView.setVisibility(View.VISIBLE);
					holder.shareState.setVisibility(View.GONE);
					holder.authorizStateView.setBackgroundResource(R.drawable.authorzied);
				} else {
					holder.authorizStateView.setVisibility(View.GONE);
				}
			} else {
				holder.layout.setVisibility(View.GONE);
				holder.channelImage2.setVisibility(View.GONE);
				// A single channel fills the whole column at a 5:4 ratio; a width of 510 gives 510
				// x 408.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.channelImage1.getLayoutParams();
				params.width = mImageWidth;
				params.height = mImageWidth * 4 / 5;
				holder.channelImage1.setLayoutParams(params);
				ChannelInfo channel = (ChannelInfo) info;
				// The owning device is looked up by the channel's deviceCode and must be present
				// in UserInfoHelper; it supplies the upgrade state and the share flags.
				DeviceInfo deviceInfo = UserInfoHelper.getInstance().getDevice(channel.deviceCode);
				holder.name.setText(channel.name);
				String url = channel.picPath;
				ImageLoader.getInstance().displayImage(url, holder.channelImage1, App.options);
				holder.offlineTipLayout.setVisibility(channel.isOnline == 1 ? View.GONE : View.VISIBLE);
				if (channel.isOnline == 1) {
					holder.stateView.setImageResource(R.drawable.cam_man_state_h);
				} else {
					holder.stateView.setImageResource(R.drawable.cam_man_state_n);
				}

				if (channel.isDefinded) {
					holder.defenderView.setImageResource(R.drawable.cam_man_def_h);
				} else {
					holder.defenderView.setImageResource(R.drawable.cam_man_def_n);
				}
				if (mUpdateList.contains(channel.deviceCode) || deviceInfo.isOnline == 3) {
					holder.updateProgress.setVisibility(View.VISIBLE);
				}
				DeviceInfo device = UserInfoHelper.getInstance().getDevice(channel.deviceCode);
				if (device.isUpdate && device.isOnline == 1) {
					holder.updateView.setVisibility(View.VISIBLE);
				}
				if (device.isShareToOther) {
					holder.shareState.setVisibility(View.VISIBLE);
				} else {
					holder.shareState.setVisibility(View.GONE);
				}

				if (device.isAuthorizeToOther) {
					holder.authorizStateView.setVisibility(View.VISIBLE);
					holder.shareState.setVisibility(View.GONE);
					holder.authorizStateView.setBackgroundResource(R.drawable.authorzing_state);
				} else if (device.isAuthorizeToMe) {
					holder.authorizStateView.setVisibility(View.VISIBLE);
					holder.shareState.setVisibility(View.GONE);
					holder.authorizStateView.setBackgroundResource(R.drawable.authorzied);
				} else {
					holder.authorizStateView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	private class Broadcast extends BroadcastReceiver {

		/**
		 * Registered without a handler, so onReceive runs on the main thread and can touch the
		 * adapter directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("refresh_device")) {
				refresh();
			}
		}
	}
}
