/*
 * Hosts the add-camera flow, swapping fragments for wired and wireless setup inside one content
 * area and doing the Wi-Fi work those fragments ask for. Wi-Fi connects run on background threads
 * that wait on two broadcast receivers: a connectivity receiver that clears the shared
 * WifiOptMachine state when the target SSID comes up, and a scan receiver that flags the end of a
 * scan. Results go back as message codes to a Handler the caller supplies. Adding a device by
 * serial runs a web-service call on a worker thread and reports through mHandler, which shows a
 * success dialog leading to an order screen. Wi-Fi is turned off on exit when it was not connected
 * on arrival.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.fragment.CameraAddWithWireFragment;
import com.mm.android.hsy.fragment.CameraAddWithWireSearchFragment;
import com.mm.android.hsy.fragment.CameraAddWithWirelessConfigFragment;
import com.mm.android.hsy.fragment.CameraAddWithWirelessFragment;
import com.mm.android.hsy.fragment.CameraAddWithWirelessSearchFragment;
import com.mm.android.hsy.fragment.CameraAddWithWirelessSetWifiFragment;
import com.mm.android.hsy.fragment.CameraAddWithWirelessSetWifiPasswordFragment;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.util.WifiHelper;
import com.mm.android.hsy.util.WifiHelper.WifiCipherType;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.WifiSettingDialogActivity;
import com.zxing.activity.CaptureActivity;

import java.util.List;

/**
 * 添加摄像头页面，选择有线/无线添加方式
 */

public class CameraAddActivity extends BaseFragmentActivity implements
		ConnectStatusListener, OnClickListener {

	/**
	 * Message codes for mHandler's add-device results and for request codes of activities started
	 * for a result.
	 */
	private static final int ADD_BY_SERIAL = 102;
	private static final int ADD_BY_WLAN = 103;
	private static final int OPENDIALOG = 104;
	private static final int OPENORDERDETAIL = 108;
	/**
	 * Sent by updateWifiList to its caller's handler: COMMONBACK when Wi-Fi could not be enabled
	 * or the scan did not finish, SCANRESULT when scan results are ready.
	 */
	public static final int COMMONBACK = 110;
	public static final int SCANRESULT = 111;
	/**
	 * Outcome codes sent to the caller's handler by connectWifi1 and connectOldWifi, one OK/FAIL
	 * pair per WifiConnectType.
	 */
	public static final int MSG_CONNECT_ORIGINAL_WIFI_OK = 200;
	public static final int MSG_CONNECT_ORIGINAL_WIFI_FAIL = 201;
	public static final int MSG_CONNECT_SOFTAP_OK = 203;
	public static final int MSG_CONNECT_SOFTAP_FAIL = 204;
	public static final int MSG_CHECK_WIFI_OK = 206;
	public static final int MSG_CHECK_WIFI_FAIL = 207;
	
	public static final String reg = "Dahua_.*_.*";
	public static final String reg_new = "HHY\\d{3}.*";
	/**
	 * Purpose of a pending connect; connectWifi1 uses it to pick which OK/FAIL message pair to
	 * send.
	 */
	public enum WifiConnectType
	{
		TYPE_UNKNOWN,
		TYPE_CONNECT_SOFTAP,
		TYPE_CONNECT_ORIGNALAP,
		TYPE_CHECK_WIFI
	}
	
	private enum TabType {
		TAB_UNKNOWN, TAB_WIRE, TAB_WIRELESS
	}
	
	
	public static String KEY_ISFIRSTSEARCH = "isFirstSearch";
	public static String KEY_PASSWORD = "password";
	public static String KEY_PARAWIFILIST = "paramWifiList";
	public static String KEY_PARAWIFIINFO = "paramWifiInfo";
	public static String KEY_PARADEVICEWIFI = "paramDeviceWifi";
	/**
	 * Set true only when the first connectivity broadcast after opening reports a connected Wi-Fi
	 * network; when false, leaving this screen or the wired tab turns Wi-Fi back off.
	 */
	public static boolean mIsWifiConnection = false; // 是否连接到了wifi
	/**
	 * Assigned in onCreate after the first changeTab call and shared with the fragments through
	 * the static field.
	 */
	public static WifiHelper mWifiHelper = null;

	private Bitmap mBitmapTmp;
	private ProgressDialog pd;
	private Thread mThread;
	/**
	 * Last bundle passed to the config or set-Wi-Fi page; the back button reuses it to rebuild the
	 * set-Wi-Fi page from the password page.
	 */
	private Bundle currentBundle;

	private WifiManager.MulticastLock multicastLock;

	private TabType mCurrentTab = TabType.TAB_UNKNOWN;
	private TextView mTabWire = null;
	private TextView mTabWireless = null;

	private WifiInfo mOriginalWifiInfo = null;
	private WifiConfiguration mOriginalWifiConfig = null;

	/**
	 * Cleared by the first connectivity broadcast that reports a state other than a Wi-Fi
	 * disconnect; until then a Wi-Fi connect is taken as the network the user was already on.
	 */
	private boolean mIsFirstTimeOpenThisActivity = true;


	private Fragment mFragmentWire;
	private Fragment mFragmentWireWithSearch;//wire
	private Fragment mFragmentWireless;
	private Fragment mFragmentWirelessWithConfig;
	private Fragment mFragmentWirelessWithSearch;
	private Fragment mFragmentWirelessWithSetWifi;
	private Fragment mFragmentWirelessWithSetWifiPassword;

	// wifi 的连接机，标识wifi连接以及无线设备设置过程中的中间信息
	private CameraAddActivity.WifiOptMachine mWifiOptMachine = new CameraAddActivity.WifiOptMachine();
	/**
	 * Lock object for writes to mWifiOptMachine; its fields are read without it in the wait loops.
	 */
	private byte[] mWifiOptMachineLocker = new byte[0];
	private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver = new NetworkConnectChangedReceiver();
	private WifiScanResultReceiver mWifiScanResultReceiver = new WifiScanResultReceiver();
	/**
	 * Cleared by updateWifiList before starting a scan and set again by WifiScanResultReceiver;
	 * the scan thread polls it.
	 */
	private boolean mIsWifiScanFinished = true;
	private byte[] mWifiScanFinishedLocker = new byte[0];
	/**
	 * When set false by the back button, updateWifiList's wait for Wi-Fi to enable stops early.
	 */
	private boolean mSetWifiPageExist = true;




	
	/**
	 * Switching to the wired tab is refused while the wireless config page is shown, so an
	 * in-progress device setup cannot be left by the tab bar.
	 */
	private void changeTab(TabType t) {
		if (mCurrentTab != t) {
			if (t == TabType.TAB_WIRE) {
				Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
				if (curFragment instanceof CameraAddWithWirelessConfigFragment)
				{
					return;
				}
				mTabWire.setBackgroundResource(R.drawable.sc_left_pressed);
				mTabWireless.setBackgroundResource(R.drawable.sc_right);
				changeFragment(t);
				findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
		  // The first-time check also keeps this from running during onCreate, where mWifiHelper
		  // is still null.
		  if (!mIsFirstTimeOpenThisActivity && !mIsWifiConnection) {
					mWifiHelper.closeWifi();
				}
		  mCurrentTab = t;
			} else if (t == TabType.TAB_WIRELESS) {
				mTabWireless.setBackgroundResource(R.drawable.sc_right_pressed);
				mTabWire.setBackgroundResource(R.drawable.sc_left);
				changeFragment(t);
				mCurrentTab = t;
			}
			
		}
	}

	/**
	 * Shows or hides the title-bar refresh button, which reloads the Wi-Fi list on the wireless
	 * search page.
	 */
	public void acitonUpdateBtn(boolean isShow) {
		findViewById(R.id.title_right).setVisibility(isShow ?View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Each tab's root fragment is created once and reused, so returning to a tab shows the same
	 * instance.
	 */
	private void changeFragment(TabType t) {
		if (t == TabType.TAB_WIRE) {
			if (mFragmentWire == null) {
				mFragmentWire = new CameraAddWithWireFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, mFragmentWire).commit();
		} else if (t == TabType.TAB_WIRELESS) {
			if (mFragmentWireless == null) {
				mFragmentWireless = new CameraAddWithWirelessFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, mFragmentWireless).commit();
		}
	}
	
	/**
	 * 跳转到无线配置页面
	 * @param bundle
	 */
	public void toConfigFragment(Bundle bundle)
	{
		// Saved so that back navigation from the password page can rebuild the set-Wi-Fi page from
		// the same bundle.
		currentBundle = bundle;
		if (null == mFragmentWirelessWithConfig) {
			mFragmentWirelessWithConfig = new CameraAddWithWirelessConfigFragment();
		}
		mFragmentWirelessWithConfig.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, mFragmentWirelessWithConfig).commit();
	}
	
	public void toSearchFragment()
	{
		if (null == mFragmentWireWithSearch) {
			mFragmentWireWithSearch = new CameraAddWithWireSearchFragment();
		}
		// Arguments are kept across reuse; KEY_ISFIRSTSEARCH is set true only when the cached
		// fragment has none yet.
		Bundle arg = mFragmentWireWithSearch.getArguments();
		if (null == arg) {
			arg = new Bundle();
			arg.putBoolean(CameraAddActivity.KEY_ISFIRSTSEARCH, true);
		}
		mFragmentWireWithSearch.setArguments(arg);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, mFragmentWireWithSearch).commit();
	}

	public void toWirelessSearchFragment()
	{
		if (null == mFragmentWirelessWithSearch) {
			mFragmentWirelessWithSearch = new CameraAddWithWirelessSearchFragment();
		}
		// The back button drops the cached wireless search fragment, so the next visit starts with
		// fresh arguments and KEY_ISFIRSTSEARCH true.
		Bundle arg = mFragmentWirelessWithSearch.getArguments();
		if (null == arg) {
			arg = new Bundle();
			arg.putBoolean(CameraAddActivity.KEY_ISFIRSTSEARCH, true);
		}
		mFragmentWirelessWithSearch.setArguments(arg);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, mFragmentWirelessWithSearch).commit();
	}

	/**
	 * 跳转到wifi设置页面
	 * @param bundle
	 */
	public void toSetWifiFragment(Bundle bundle)
	{
		currentBundle = bundle;
		if (null == mFragmentWirelessWithSetWifi) {
			mFragmentWirelessWithSetWifi = new CameraAddWithWirelessSetWifiFragment();
		}
		mFragmentWirelessWithSetWifi.setArguments(bundle);
		// Re-arms the wait loop in updateWifiList, which the back button may have cleared.
		mSetWifiPageExist = true;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, mFragmentWirelessWithSetWifi).commit();
	}

	/**
	 * 跳转到wifi密码设置页面
	 * @param bundle
	 */
	public void toSetWifiPasswordFragment(Bundle bundle)
	{
		if (null == mFragmentWirelessWithSetWifiPassword) {
			mFragmentWirelessWithSetWifiPassword = new CameraAddWithWirelessSetWifiPasswordFragment();
		}
		mFragmentWirelessWithSetWifiPassword.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, mFragmentWirelessWithSetWifiPassword).commit();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_add);
		initUI();
		pd = new ProgressDialog(CameraAddActivity.this);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.common_msg_wait));
		// Reset here because the field is static and would otherwise keep the value left by an
		// earlier instance of this screen.
		CameraAddActivity.mIsWifiConnection = false;
		initNetworkReceiver();
		initWifiScanResultReceiver();
		// Runs before mWifiHelper is assigned; changeTab's wired branch only calls mWifiHelper
		// when the first-time flag is already cleared, which it is not yet.
		changeTab(TabType.TAB_WIRE);

		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Held for the activity's lifetime so multicast packets reach the app over Wi-Fi; released
		// in clear() from onDestroy.
		multicastLock = manager.createMulticastLock("multicast.test");
		multicastLock.acquire();

		CameraAddActivity.mWifiHelper = WifiHelper.getInstance(manager);
		
	}
	
	/**
	 * 更新wifi列表
	 * @param handler
	 */
	public void updateWifiList(final Handler handler)
	{
		// Turns Wi-Fi on if needed, starts a scan and reports SCANRESULT or COMMONBACK to the
		// handler. It waits up to 40 × 500 ms = 20 s for Wi-Fi to enable, stopping early if
		// mSetWifiPageExist goes false, then up to 120 × 500 ms = 60 s for WifiScanResultReceiver
		// to set mIsWifiScanFinished.
		cancelThread();
		new Thread()
		{
			@Override
			public void run()
			{	
				int tryCount = 0;
				if (CameraAddActivity.mWifiHelper.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
				{
					CameraAddActivity.mWifiHelper.openWifi();
					tryCount = 0;
					while(mSetWifiPageExist == true && CameraAddActivity.mWifiHelper.getWifiState() != WifiManager.WIFI_STATE_ENABLED && tryCount < 40)
					{
						SystemClock.sleep(500);
						tryCount++;
					}
				}
				
				if (CameraAddActivity.mWifiHelper.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
				{
					handler.sendEmptyMessage(COMMONBACK);
					return;
				}
				
				// The flag must be cleared before startScan so that a results broadcast arriving
				// quickly still ends the wait loop.
				synchronized (mWifiScanFinishedLocker) {
					mIsWifiScanFinished = false;
				}
				CameraAddActivity.mWifiHelper.startScan();
				
				tryCount = 0;
				while(mIsWifiScanFinished == false && tryCount < 120)  // 1分钟搜索不到则返回
				{
					SystemClock.sleep(500);
					tryCount++;
				}
				if (mIsWifiScanFinished == false)
				{
					handler.sendEmptyMessage(COMMONBACK);
				}
				else
				{
					handler.sendEmptyMessage(SCANRESULT);
				}
				
			}
		}.start();
	}
	

	@Override
	protected void onDestroy() {
		if (null != mBitmapTmp) {
			mBitmapTmp.recycle();
			mBitmapTmp = null;
		}
		clear();
		this.unregisterReceiver(mNetworkConnectChangedReceiver);
		this.unregisterReceiver(mWifiScanResultReceiver);
		// Turns Wi-Fi back off only when it was not connected on arrival, so the user's earlier
		// radio state is kept.
		if (!mIsWifiConnection)
		{
			mWifiHelper.closeWifi();
		}
		super.onDestroy();
	}

	private void clear() {
		cancelThread();
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is routed through the title-bar back handler and always consumed, so the system
		// never finishes the activity directly; only the top-level tab pages call finish there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(findViewById(R.id.title_left));
			result = true;
		} 
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	private void goToPay(String deviceCode, boolean isFromWireAdd) {

		// Hides the order page's back option and passes on whether the add came from the wired
		// flow.
		Intent intent = new Intent(CameraAddActivity.this,
				CameraOrderDetailActivity.class);
		intent.putExtra("isShowOrderDetailBack", false);
		intent.putExtra("fromWhere", isFromWireAdd);
		intent.putExtra("deviceCode", deviceCode);
		startActivity(intent);
		// This screen is finished right after starting the order page, so back from there does not
		// return to it.
		exit();
	}

	public void showSuccessDialog(String deviceCode, boolean isFromWireAdd) {
		AddSuccessDialog successDialog = new AddSuccessDialog(CameraAddActivity.this,
				deviceCode, isFromWireAdd);
		successDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Result of the QR scan started by openScan: a known device with Wi-Fi opens the Wi-Fi
		// setting dialog, an unknown code is added by serial in upper case, and a known device
		// without Wi-Fi is ignored.
		case OPENORDERDETAIL:
			if (data != null) {
				String deviceCode = data.getStringExtra("deviceCode");
				if (!TextUtils.isEmpty(deviceCode)) {
					DeviceInfo device = UserInfoHelper.getInstance().getDevice(
							deviceCode);
					if (device != null && device.hasWifi) {
						openScanningDialog(deviceCode);
					} else if (device == null) {
						// Position -1 makes addCamera post ADD_BY_SERIAL.
						addCamera(deviceCode.toUpperCase(), -1);
					}
				}
			}
			break;
		case OPENDIALOG:

			break;
		default:
			break;
		}
	}
	


	private void initUI() {
		initTitle();
		mTabWire = (TextView) findViewById(R.id.camera_add_tab_wire);
		mTabWireless = (TextView) findViewById(R.id.camera_add_tab_wireless);

		mTabWire.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TabType.TAB_WIRE);
			}
		});
		mTabWireless.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(TabType.TAB_WIRELESS);
			}
		});

	}

	private void initTitle() {
		View leftButton = findViewById(R.id.title_left);
		leftButton.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(R.string.common_title_add_formtted);
		ImageView titleimg = (ImageView) findViewById(R.id.title_right);
		titleimg.setImageResource(R.drawable.title_refresh_normal);
		titleimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only acts once a wireless search page has been created; re-arms
				// mSetWifiPageExist before asking that page to reload its list.
				if (mFragmentWirelessWithSearch != null) {
					mSetWifiPageExist = true;
					((CameraAddWithWirelessSearchFragment)mFragmentWirelessWithSearch).getWifiList();
				}
			}
		});
	}
	
	/**
	 * Ignored while an earlier add thread is still running, so a double tap sends one request. A
	 * position of -1 posts ADD_BY_SERIAL and any other value posts ADD_BY_WLAN; mHandler handles
	 * both the same way.
	 */
	public void addCamera(final String serial,final int position){
		if (mThread == null || !mThread.isAlive()) {
			cancelThread();
			pd.show();
			mThread = new Thread() {

				@Override
				public void run() {
					int result = WebServiceHelper.getInstance().addDevice(
							UserInfoHelper.getInstance().mSession,
							serial);

					Message msg = mHandler.obtainMessage();
					
					if (position != -1) {
						msg.what = ADD_BY_WLAN;
					}else {
						msg.what = ADD_BY_SERIAL;
						msg.arg2 = position;
					}
					// arg1 carries the service result code (1 means success in mHandler) and obj
					// the serial shown in the success dialog.
					msg.arg1 = result;
					msg.obj = serial;
					mHandler.sendMessage(msg);
				}
			};
			mThread.start();
		}
	}
	
	private void openScanningDialog(String result) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), WifiSettingDialogActivity.class);
		i.putExtra("deviceCode", result);
		startActivityForResult(i, OPENDIALOG);
	}
	

	private void exit() {
		this.finish();
	}

	public void openScan() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), CaptureActivity.class);
		startActivityForResult(i, OPENORDERDETAIL);
	}

	/**
	 * Drops the previous add-device thread without waiting for it; its result is ignored by
	 * mHandler once the activity is finishing.
	 */
	private void cancelThread() {
		if (mThread != null) {
			mThread = null;
		}
	}
	
	public String getSerialNo(String ssid){
		// Takes the text after the last underscore, e.g. "AB_CD_1234" gives index 6 and returns
		// "1234". With no underscore index is 0 and the first six characters are dropped, e.g.
		// "ABCDEF123" gives "123"; such an SSID must then have at least six characters or
		// substring throws.
		int index = ssid.lastIndexOf("_") + 1;
		String serialNo;
		if (index == 0) {
			serialNo = ssid.substring(6);
		}else {
			serialNo = ssid.substring(index);
		}
		return serialNo;
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing() == true) // 当前activity如果已经被终止的话，那么处理结果也没有了意义
			{
				return;
			}
			switch (msg.what) {
			case ADD_BY_SERIAL:
			case ADD_BY_WLAN:
				// Every result from the add thread comes through this case; result code 1 shows
				// the success dialog and any other code shows the service's message for that code
				// as a toast.
				pd.dismiss();
				int idx = msg.arg1;
				String deviceCode = msg.obj.toString();
				if (1 == idx) {

					// Both message types pass true as isFromWireAdd to the order page.
					showSuccessDialog(deviceCode, true);
					
				}else {
					Toast.makeText(CameraAddActivity.this, MsgHelper.instance().getServiceMsg(idx), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets the operation state before each connect so that a leftover target from an earlier
	 * attempt cannot be matched by the connectivity receiver, then runs the blocking connect off
	 * the UI thread.
	 */
	public void connectWifi(final Handler handler, final String SSID, final String Password, final WifiCipherType Type, final WifiConnectType connectType, final boolean isCheck, final WifiConfiguration offerConfig)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mWifiOptMachineLocker) {
					mWifiOptMachine.isConnecting = false;
					mWifiOptMachine.dstSSID = null;
					mWifiOptMachine.type = WifiConnectType.TYPE_UNKNOWN;
				}
				connectWifi1(handler, SSID, Password, Type, connectType, isCheck, offerConfig, 0);
			}
		}).start();
	}
	/**
	 * Blocking connect with retry. It enables Wi-Fi (up to 20 s), then uses offerConfig, a saved
	 * config for the SSID, or a new config built from password and cipher type. isCheck forces a
	 * new config and removes it again afterwards. Each attempt waits up to 20 × 500 ms = 10 s for
	 * the receiver to clear isConnecting; connectCounts starts at 0 and retries run while it is
	 * below 5, so up to six attempts, about 60 s, before a FAIL message.
	 */
	private void connectWifi1(Handler handler, String SSID, String Password, WifiCipherType Type, WifiConnectType connectType, boolean isCheck, WifiConfiguration offerConfig, int connectCounts)
	{
		boolean ret = false;
		int tryCount = 0;
		if (CameraAddActivity.mWifiHelper.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
		{
			CameraAddActivity.mWifiHelper.openWifi();
			tryCount = 0;
			while(CameraAddActivity.mWifiHelper.getWifiState() != WifiManager.WIFI_STATE_ENABLED && tryCount < 40)
			{
				SystemClock.sleep(500);
				tryCount++;
			}
		}
		
		if (CameraAddActivity.mWifiHelper.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
		{
			
			Log.d("25845", "wifi打开失败!");
			
			// mWifiOptMachine.type is still TYPE_UNKNOWN on this path, because connectWifi reset
			// it and it is only set in the else branch, so the requested connectType picks the message.
			if (connectType == WifiConnectType.TYPE_CONNECT_SOFTAP)
			{
				handler.sendEmptyMessage(MSG_CONNECT_SOFTAP_FAIL);
			}
			else if (connectType == WifiConnectType.TYPE_CONNECT_ORIGNALAP)
			{
				handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_FAIL);
			}
			else if (connectType == WifiConnectType.TYPE_CHECK_WIFI)
			{
				handler.sendEmptyMessage(MSG_CHECK_WIFI_FAIL);
			}
		}
		else
		{
			WifiConfiguration config = null;
			synchronized (mWifiOptMachineLocker) {
				// Publishing the target SSID and type here lets NetworkConnectChangedReceiver
				// recognise the matching connect and clear isConnecting.
				mWifiOptMachine.isConnecting = true;
				mWifiOptMachine.dstSSID = SSID;
				mWifiOptMachine.type = connectType;
			}
			int newNetID = -1;
			if (offerConfig != null)
			{
				config = offerConfig;
				ret = mWifiHelper.enableWifiByConfig(config);
			}
			else
			{
				// 尝试得到config
				config = mWifiHelper.getWifiConfiguration(SSID);
				// A null Type means the cipher could not be found, e.g. getCipherTypeDueSSID found
				// no scan entry, and without it no new config can be built.
				if (config == null || isCheck == true)
				{
					// 无法获得记录在系统中的配置，那么就要创建一个
					if (Type == null)
					{
						Log.d("25845", "wifi连接失败原因: Type == null");
						if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_SOFTAP)
						{
							handler.sendEmptyMessage(MSG_CONNECT_SOFTAP_FAIL);
						}
						else if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_ORIGNALAP)
						{
							handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_FAIL);
						}
						else if (mWifiOptMachine.type == WifiConnectType.TYPE_CHECK_WIFI)
						{
							handler.sendEmptyMessage(MSG_CHECK_WIFI_FAIL);
						}
						synchronized (mWifiOptMachineLocker) {
							mWifiOptMachine.isConnecting = false;
							mWifiOptMachine.dstSSID = null;
							mWifiOptMachine.type = WifiConnectType.TYPE_UNKNOWN;
						}
						return;
					}
					config = mWifiHelper.CreateWifiConfig(SSID, Password, Type);
					if (config == null)
					{
						Log.d("25845", "wifi连接失败原因: config == null");
						if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_SOFTAP)
						{
							handler.sendEmptyMessage(MSG_CONNECT_SOFTAP_FAIL);
						}
						else if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_ORIGNALAP)
						{
							handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_FAIL);
						}
						else if (mWifiOptMachine.type == WifiConnectType.TYPE_CHECK_WIFI)
						{
							handler.sendEmptyMessage(MSG_CHECK_WIFI_FAIL);
						}
						synchronized (mWifiOptMachineLocker) {
							mWifiOptMachine.isConnecting = false;
							mWifiOptMachine.dstSSID = null;
							mWifiOptMachine.type = WifiConnectType.TYPE_UNKNOWN;
						}
						return;
					}
					ret = mWifiHelper.addNewWifi(config);
					if (isCheck == true)
					{
						// The network ID is kept only for check connects so the temporary config
						// can be removed after the attempt.
						newNetID = mWifiHelper.mNewId;
					}
				}
				else
				{
					ret = mWifiHelper.enableWifiByConfig(config);
				}	
			}
			
			
			if (ret == true)
			{
				tryCount = 0;
				while(mWifiOptMachine.isConnecting == true && tryCount < 20)
				{
					SystemClock.sleep(500);
					tryCount++;
				}
				if (mWifiOptMachine.isConnecting == false)
				{
					Log.e("CameraAddActivity", "wifi连接成功");
					if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_SOFTAP)
					{
						// Soft-AP success is reported two seconds late, giving the new link time
						// to settle before the caller talks to the device.
						handler.sendEmptyMessageDelayed(MSG_CONNECT_SOFTAP_OK, 2000);
					}
					else if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_ORIGNALAP)
					{
						handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_OK);
					}
					else if (mWifiOptMachine.type == WifiConnectType.TYPE_CHECK_WIFI)
					{
						handler.sendEmptyMessage(MSG_CHECK_WIFI_OK);
					}
				}
				else
				{
					if (connectCounts < 5)   // 每次尝试连接10秒，最多重试五次
					{
						// The temporary config from this attempt is removed before retrying,
						// because the retry adds a fresh one.
						if (isCheck == true && newNetID != -1)
						{
							mWifiHelper.removeConfigByNetID(newNetID);
						}
						connectWifi1(handler, SSID, Password, Type, connectType, isCheck, offerConfig, connectCounts + 1);
						return;
					}
					Log.d("25845", "wifi连接失败原因: 30秒超时");
					if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_SOFTAP)
					{
						handler.sendEmptyMessage(MSG_CONNECT_SOFTAP_FAIL);
					}
					else if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_ORIGNALAP)
					{
						handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_FAIL);
					}
					else if (mWifiOptMachine.type == WifiConnectType.TYPE_CHECK_WIFI)
					{
						handler.sendEmptyMessage(MSG_CHECK_WIFI_FAIL);
					}
				}
			}
			else
			{
				Log.d("25845", "wifi连接失败原因: enable netid失败");
				if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_SOFTAP)
				{
					handler.sendEmptyMessage(MSG_CONNECT_SOFTAP_FAIL);
				}
				else if (mWifiOptMachine.type == WifiConnectType.TYPE_CONNECT_ORIGNALAP)
				{
					handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_FAIL);
				}
				else if (mWifiOptMachine.type == WifiConnectType.TYPE_CHECK_WIFI)
				{
					handler.sendEmptyMessage(MSG_CHECK_WIFI_FAIL);
				}
			}
			// After a check connect, success or failure, the temporary config is removed so the
			// saved network list keeps only its earlier entries.
			if (isCheck == true && newNetID != -1)
			{
				mWifiHelper.removeConfigByNetID(newNetID);
			}
		}
	}
	
	private void initNetworkReceiver()
	{
		IntentFilter filter = new IntentFilter();
		// Connectivity changes drive the first-time capture of the original network and the end of
		// a pending connect.
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mNetworkConnectChangedReceiver, filter);
	}

	private void initWifiScanResultReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		this.registerReceiver(mWifiScanResultReceiver, filter);
	}

	
	/**
	 * On a Wi-Fi CONNECTED broadcast, the first one after opening records the current network as
	 * the one to return to; later ones end a pending connect when the SSID matches the target.
	 */
	class NetworkConnectChangedReceiver extends BroadcastReceiver{
	       @Override
	          public void onReceive(Context context, Intent intent) {  
	           String action = intent.getAction();
	           if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){

	               NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO); 

	               if(info != null){
	              	  
		               Log.d("25845", "ssid = " + mWifiHelper.getCurrentWifiInfo().getSSID());
		               Log.d("25845", "========================");
	                  if(info.getTypeName().equalsIgnoreCase("WIFI") && info.getState() == NetworkInfo.State.CONNECTED && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
	                  {
	                      WifiInfo mWifiInfo = mWifiHelper.getCurrentWifiInfo();
	                		  if (mIsFirstTimeOpenThisActivity == true)
	                		  {
	                			  CameraAddActivity.mIsWifiConnection = true;
	                			  mOriginalWifiInfo = mWifiHelper.getCurrentWifiInfo();
	                			  mOriginalWifiConfig = CameraAddActivity.mWifiHelper.getWifiConfiguration(mOriginalWifiInfo.getSSID());
	                			  synchronized (mWifiOptMachineLocker) {
	                				  mWifiOptMachine.isConnecting = false;
	                				  mWifiOptMachine.dstSSID = null;
	                				  mWifiOptMachine.type = WifiConnectType.TYPE_UNKNOWN;
	                			  }
	                			  mIsFirstTimeOpenThisActivity = false;
	                		  }
	                		  else
	                		  {
	                			  String nowSSID = null;
	                			  if (mWifiInfo != null)
	                			  {
	                				  nowSSID = mWifiInfo.getSSID();
	                			  }
	                			  if (mWifiOptMachine.type != WifiConnectType.TYPE_UNKNOWN && mWifiOptMachine.dstSSID != null)
	                			  {
	                				  // WifiInfo may report the SSID wrapped in double quotes, so
	                				  // both forms are compared, e.g. target Home matches "Home"
	                				  // or "\"Home\"".
	                				  if (nowSSID != null && (nowSSID.equals(mWifiOptMachine.dstSSID) || nowSSID.equals("\"" + mWifiOptMachine.dstSSID + "\"")))
	                				  {
	                					  synchronized (mWifiOptMachineLocker) {
	                						  mWifiOptMachine.isConnecting = false;
										}
	                				  }
	                				  else
	                				  {
	                					  Log.d("25845", "小概率:连接到了非wifi操作机请求的目的连接");
	                				  }
	                			  }
	                		  }
	                  }
	                  else if(info.getTypeName().equals("WIFI") && info.getState()==NetworkInfo.State.DISCONNECTED && info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
	                  {
	                	  if (mWifiOptMachine.type != WifiConnectType.TYPE_UNKNOWN)
	                	  {
	                		  String dstSSID = mWifiOptMachine.dstSSID;
	                	  }
	                  }
	                  else
	                  {
	                	  if (mIsFirstTimeOpenThisActivity == true)
	                	  {
	                		  mIsFirstTimeOpenThisActivity = false;
	                	  }
	                  }
	               }
	           }
	       }
	   }
	
	/**
	 * Any scan-results broadcast marks the pending scan in updateWifiList as finished.
	 */
	private final class WifiScanResultReceiver extends BroadcastReceiver
	{
	     @Override
	     public void onReceive(Context paramContext, Intent paramIntent)
		    {
	    	 Log.e("CameraAddActivity", "wifi扫描结束");
	    	 	synchronized (mWifiScanFinishedLocker) {
	    	 		mIsWifiScanFinished = true;
	    	 	}
		    }
	}

	/**
	 * Target of the pending connect: dstSSID and type are set before connecting, and isConnecting
	 * goes false when the receiver sees that SSID connected or when the operation is reset.
	 */
	private class WifiOptMachine
	{
		public String dstSSID;
		public boolean isConnecting;
		public WifiConnectType type;
	}
	
	/**
	 * Restores the network state from before setup: if Wi-Fi was not connected on arrival it is
	 * turned off and OK is reported at once, otherwise the recorded SSID is reconnected through
	 * its saved config with an empty password.
	 */
	public void connectOldWifi(Handler handler)
	{
		if (mIsWifiConnection == false)
		{
			CameraAddActivity.mWifiHelper.closeWifi();
			handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_OK);
		}
		else if (mOriginalWifiInfo == null)
		{
			handler.sendEmptyMessage(MSG_CONNECT_ORIGINAL_WIFI_FAIL);
		}
		else
		{
			// The cipher comes from the current scan list; if the network is not in it the type is
			// null, and connectWifi1 can still succeed through a saved config.
			connectWifi(handler, mOriginalWifiInfo.getSSID(), "", getCipherTypeDueSSID(mOriginalWifiInfo.getSSID()), WifiConnectType.TYPE_CONNECT_ORIGNALAP, false, null);
		}
	}
	
	/**
	 * Finds the first scan result whose SSID matches with or without surrounding quotes and maps
	 * its capabilities to a cipher type, returning null when none matches.
	 */
	private WifiHelper.WifiCipherType getCipherTypeDueSSID(String SSID)
	{
		WifiCipherType type = null;
		List<ScanResult> scanResultList = CameraAddActivity.mWifiHelper.getWifiList();
		for(ScanResult sr : scanResultList)
		{
			if (sr.SSID.equals(SSID) == true || SSID.equals("\"" + sr.SSID + "\""))
			{
				type = WifiHelper.getWifiCipherType(sr.capabilities);
				break;
			}
		}
		return type;
	}


	/**
	 * Listener method returns 0 and does nothing else.
	 */
	@Override
	public int onConnectStatus(AV_HANDLE handle, boolean bSuccess, String ip,
			int port, Object param) {
		return 0;
	}


	@Override
	public void onClick(View v) {
		
		// Rapid repeated taps are dropped, which also applies to the back key routed here.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left:
			
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			// While the config page is shown, back does nothing; each other page steps back one
			// level, and the tab root pages close the activity.
			if (!(fragment instanceof CameraAddWithWirelessConfigFragment)) {
				if ((fragment instanceof CameraAddWithWirelessFragment) ||  (fragment instanceof CameraAddWithWireFragment)) {
					CameraAddActivity.this.finish();
				}
				if (fragment instanceof CameraAddWithWirelessSearchFragment) {
					// Back is blocked while the search page's progress dialog is up; otherwise
					// mSetWifiPageExist is cleared to stop updateWifiList's wait, and the cached
					// fragment is dropped.
					if (!((CameraAddWithWirelessSearchFragment)fragment).pd.isShowing()) {
						changeFragment(TabType.TAB_WIRELESS);
						mSetWifiPageExist = false;
						mFragmentWirelessWithSearch = null;
					}
				}

				if ((fragment instanceof CameraAddWithWireSearchFragment)) {
					changeFragment(TabType.TAB_WIRE);
				}
				if (fragment instanceof CameraAddWithWirelessSetWifiPasswordFragment) {
					toSetWifiFragment(currentBundle);
				}
				if (fragment instanceof CameraAddWithWirelessSetWifiFragment) {
					mSetWifiPageExist = false;
					toWirelessSearchFragment();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Non-cancelable dialog shown after a device is added; its next button dismisses it and opens
	 * the order page through goToPay.
	 */
	class AddSuccessDialog extends AlertDialog{
		private String deviceCode;
		private boolean isFromWireAdd;
		
		private AddSuccessDialog(Context context) {
			super(context, R.style.MyDialogStyle);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}
		
		private AddSuccessDialog(Context context, String deviceCode, boolean isFromWireAdd) {
			this(context);
			this.deviceCode = deviceCode;
			this.isFromWireAdd = isFromWireAdd;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_adddevice_success);
			findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					goToPay(deviceCode, isFromWireAdd);
				}
			});
		}
		
		
	}
}
