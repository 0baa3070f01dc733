/*
 * Shows the Wi-Fi networks a device reports through AVPlatformSDK and lets the user join one.
 * onCreate starts a worker that calls getWifiList, which turns getWifiState's result into a
 * message for mHandler; on the UI thread the handler either loads mWifiList from the "WLan" array
 * of mWifiConfig and refreshes WifiAdapter, or toasts a failure and closes. Tapping an unconnected
 * row either connects at once when its "Auth" is "OPEN" or opens WifiPdDialog, whose result
 * returns through onActivityResult into setWifi. The refresh button asks the device to turn Wi-Fi
 * on before reloading. mWifiConfig is written on worker threads and read by the handler.
 */
package com.mm.android.hsy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_ConnectWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_ControlWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_GetWifiInfo;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_ConnectWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_ControlWifi;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_GetWifiInfo;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.CustomToast;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.WifiPdDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraWifiActivity extends BaseFragmentActivity {

	/**
	 * Request code for WifiPdDialog; the other constants are mHandler message codes.
	 */
	private static final int OPEN_PD_DIALOG = 102;
	private static final int WIFI_STATE = 103;
	private static final int WIFI_CONFIG_FAILED = 104;
	private static final int WIFI_SET_SUCCESS = 105;
	private DeviceInfo mDevice;
	/**
	 * When true, a successful connect shows CustomToast and closes the screen instead of reloading
	 * the list.
	 */
	private boolean isFromAddDevice = false;// 是否从添加设备过来

	private JSONArray mWifiList;
	/**
	 * Parsed reply of getWifiInfo: "Enable" picks the Wi-Fi state and "WLan" holds the network
	 * array; channgeWifiState does nothing while this is null.
	 */
	private JSONObject mWifiConfig;
	private ListView mListView;
	private WifiAdapter mAdapter;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Worker threads may post after the screen starts finishing; such messages are dropped
			// here.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case WIFI_STATE:
				int position = msg.arg1;
				mWifiList = null;
				// arg1 is 1 only when the device reported Wi-Fi enabled; with 0 the list stays
				// null and the adapter shows no rows.
				if (position == 1) {
					mWifiList = mWifiConfig.optJSONArray("WLan");
				}
				mAdapter.notifyDataSetChanged();
				break;
			case WIFI_CONFIG_FAILED:
				DialogHelper.instance().dismissProgressDialog();
				DialogHelper.instance().showToast(CameraWifiActivity.this,
						R.string.realplay_failed);
				// Closes one second later so the failure toast is seen first.
				mHandler.postDelayed(new Runnable() {

					public void run() {
						finish();
					}
				}, 1000);
				break;
			case WIFI_SET_SUCCESS:
				new CustomToast(CameraWifiActivity.this).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	private Thread mNetThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_wifi);
		initData();
		initUI();

		// Dismissed by getWifiList on success, or by the WIFI_CONFIG_FAILED branch on failure.
		DialogHelper.instance().showProgressDialog(this, false);
		mNetThread = new Thread() {

			public void run() {
				getWifiList();
			}

		};
		mNetThread.start();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OPEN_PD_DIALOG && resultCode == RESULT_OK
				&& data != null) {
			// "position" is the tapped row, echoed back by WifiPdDialog, and "password" is what
			// the user typed.
			int pos = data.getIntExtra("index", 0);
			int position = data.getIntExtra("position", 0);
			String pd = data.getStringExtra("password");
			setWifi(position, pos, pd);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		String deviceCode = getIntent().getStringExtra("deviceCode");
		mDevice = UserInfoHelper.getInstance().getDevice(deviceCode);
		isFromAddDevice = getIntent().getBooleanExtra("fromWhere", false);
	}

	private void initUI() {
		initTitle();
		mListView = (ListView) findViewById(R.id.cam_wifi_result);
		mAdapter = new WifiAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAuthDialog(position);
			}
		});
		View btn = findViewById(R.id.cam_wifi_refresh);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean show = DialogHelper.instance().showProgressDialog(
						CameraWifiActivity.this, false);
				// The refresh starts only when showProgressDialog returns true.
				if (show) {
					wifiOn();
				}
			}
		});
	}

	private void initTitle() {
		View btn = findViewById(R.id.title_left);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exit();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(R.string.dev_manager_wifi);

	}

	private void wifiOn() {
		mNetThread = new Thread() {

			public void run() {
				// The dialog is dismissed whatever the outcome; the list is reloaded only if the
				// device accepted the open request.
				boolean result = channgeWifiState(true);
				DialogHelper.instance().dismissProgressDialog();
				if (result) {
					getWifiList();
				}
			}

		};
		mNetThread.start();
	}

	private void getWifiList() {// collect info by network, then feedback state
		// Runs on a worker thread: -1 becomes WIFI_CONFIG_FAILED, while 0 or 1 travels as arg1 of
		// WIFI_STATE.
		int position = getWifiState();
		if (position == -1) {
			mHandler.sendEmptyMessage(WIFI_CONFIG_FAILED);
		} else {
			DialogHelper.instance().dismissProgressDialog();
			Message msg = mHandler.obtainMessage();
			msg.what = WIFI_STATE;
			msg.arg1 = position;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns -1 when the SDK call fails or its JSON cannot be parsed, otherwise 1 if "Enable" is
	 * true and 0 if it is false or absent, since optBoolean defaults to false.
	 */
	private int getWifiState() {
		int result = -1;
		AVP_IN_GetWifiInfo in = new AVP_IN_GetWifiInfo();
		in.serverAddr = mDevice.DMSIp;
		in.serverPort = mDevice.DMSPort;
		in.deviceID = mDevice.deviceCode;
		AVP_OUT_GetWifiInfo out = new AVP_OUT_GetWifiInfo();
		boolean flag = AVPlatformSDK.getWifiInfo(in, out);
		if (flag) {
			try {
				mWifiConfig = new JSONObject(out.jsonContent);
				boolean b = mWifiConfig.optBoolean("Enable");
				result = b ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private boolean channgeWifiState(boolean open) {
		boolean flag = false;
		if (mWifiConfig == null) {
			return flag;
		} else {
			AVP_IN_ControlWifi in = new AVP_IN_ControlWifi();
			in.serverAddr = mDevice.DMSIp;
			in.serverPort = mDevice.DMSPort;
			in.deviceID = mDevice.deviceCode;
			AVP_OUT_ControlWifi out = new AVP_OUT_ControlWifi();
			if (open) {
				flag = AVPlatformSDK.openWifi(in, out);
			} else {
				flag = AVPlatformSDK.closeWifi(in, out);
			}
		}
		return flag;
	}

	private void setWifi(final int position, final int pos, final String pd) {
		// Only one network job runs at a time: a tap while the worker is alive is ignored, and
		// cancelThread then joins an already finished thread and clears the reference.
		if (mNetThread == null || !mNetThread.isAlive()) {
			cancelThread();
			boolean
					show = DialogHelper.instance().showProgressDialog(this,
							false);
			if (show) {
				mNetThread = new Thread() {

					public void run() {
						// position indexes mWifiList, the same array the adapter rows were built
						// from.
						JSONObject wifi = mWifiList.optJSONObject(position);
						AVP_IN_ConnectWifi in = new AVP_IN_ConnectWifi();
						in.serverAddr = mDevice.DMSIp;
						in.serverPort = mDevice.DMSPort;
						in.deviceID = mDevice.deviceCode;
						in.SSID = wifi.optString("SSID");
						in.BSSID = wifi.optString("BSSID");
						in.password = pd;
						AVP_OUT_ConnectWifi out = new AVP_OUT_ConnectWifi();
						boolean flag = AVPlatformSDK.connectWifi(in, out);
						if (flag) {
							// This path returns before the dismiss below; the dialog is closed by
							// clear() when the finished screen is destroyed.
							if (isFromAddDevice) {
								mHandler.sendEmptyMessage(WIFI_SET_SUCCESS);
								return;
							} else {
								try {
									// Pauses one second, then re-queries; getWifiList posts
									// WIFI_STATE and dismisses the dialog itself.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								getWifiList();
								DialogHelper.instance().showToast(
										CameraWifiActivity.this,
										R.string.cwa_set_success);
							}
						} else {
							DialogHelper.instance().showToast(
									CameraWifiActivity.this,
									R.string.cwa_set_fail);
						}
						// Reached after a failed connect and after a reload outside the add-device
						// flow.
						DialogHelper.instance().dismissProgressDialog();
					}
				};
				mNetThread.start();
			}
		}
	}

	private void cancelThread() {
		if (mNetThread != null) {
			try {
				// join blocks the calling UI thread until the worker ends; setWifi calls this only
				// once isAlive is false.
				mNetThread.join();
				mNetThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void showAuthDialog(int position) {
		JSONObject wifi = mWifiList.optJSONObject(position);
		int state = Integer.parseInt(wifi.optString("LinkStatus")); // 0未连接
		// Rows with any other LinkStatus ignore the tap.
		if (state == 0) {
			// Open networks connect with an empty password; any other Auth value asks for one,
			// passing the row position so the dialog can return it.
			if (wifi.optString("Auth").equals("OPEN")) {
				setWifi(position, 0, "");
			} else {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), WifiPdDialog.class);
				intent.putExtra("position", position);
				startActivityForResult(intent, OPEN_PD_DIALOG);
			}
		}
	}

	private void exit() {
		finish();
	}

	/**
	 * Does not wait for the worker; messages it posts later are dropped once the screen is finishing.
	 */
	private void clear() {
		DialogHelper.instance().dismissProgressDialog();
		mNetThread = null;
		mHandler.removeMessages(WIFI_STATE);
		mHandler.removeMessages(WIFI_CONFIG_FAILED);
	}

	private class WifiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public WifiAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the activity's mWifiList directly, so a null list counts as zero rows until
			// the handler sets it.
			return mWifiList != null ? mWifiList.length() : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder stored in the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_search_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.search_item_text);
				holder.searchWifi = (ImageView) convertView
						.findViewById(R.id.search_item_icon);
				holder.searchCon = (ImageView) convertView
						.findViewById(R.id.search_item_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject wifi = (JSONObject) mWifiList.get(position);
				String ssid = wifi.optString("SSID");
				String auth = wifi.optString("Auth");
				boolean isLocked = true;
				if (auth.equals("OPEN")) {
					isLocked = false;
				}
				holder.textView.setText(ssid);
				// Reset first because a recycled row keeps the previous state; the connected icon
				// shows for LinkStatus 1 or 2.
				holder.searchCon.setVisibility(View.INVISIBLE);
				int state = Integer.parseInt(wifi.optString("LinkStatus")); // 0未连接
				if (state == 2) {
					holder.searchCon.setVisibility(View.VISIBLE);
				}
				if (state == 1) {
					holder.searchCon.setVisibility(View.VISIBLE);
				}
				int LinkQuality = Integer.parseInt(wifi
						.optString("Intensity")); // 信号强度
				int imgId = R.drawable.wifi_bad_open;
				// Intensity 0 maps to bad, 1–2 to weak, 3 to good and 4–5 to great; for example
				// Intensity 3 with Auth other than "OPEN" gives wifi_good_locked, and any other
				// value keeps wifi_bad_open.
				switch (LinkQuality) {
				case 0:
					if (isLocked) {
						imgId = R.drawable.wifi_bad_locked;
					} else {
						imgId = R.drawable.wifi_bad_open;
					}
					break;
				case 1:
				case 2:
					if (isLocked) {
						imgId = R.drawable.wifi_week_locked;
					} else {
						imgId = R.drawable.wifi_weak_open;
					}
					break;
				case 3:
					if (isLocked) {
						imgId = R.drawable.wifi_good_locked;
					} else {
						imgId = R.drawable.wifi_good_open;
					}
					break;
				case 4:
				case 5:
					if (isLocked) {
						imgId = R.drawable.wifi_great_locked;
					} else {
						imgId = R.drawable.wifi_great_open;
					}
					break;
				default:
					break;
				}
				holder.searchWifi.setImageResource(imgId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageView searchCon;
			ImageView searchWifi;
		}
	}
}
