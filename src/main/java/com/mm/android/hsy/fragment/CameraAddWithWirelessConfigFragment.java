/*
 * Walks the user through a soft-AP setup that hands the home Wi-Fi network and password to a
 * camera, then registers the camera with the server. It first checks the password against the
 * chosen network, then joins the camera's hotspot. Next it searches the LAN for the camera whose
 * serial matches the hotspot, pushes the network settings to it and returns the phone to its
 * original network. Each step posts a numeric code to mHandler, which raises the progress floor
 * and starts the next step or records an error. Two timers drive the image animation and a
 * progress bar that keeps creeping between steps.
 */
package com.mm.android.hsy.fragment;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraAddActivity;
import com.mm.android.hsy.util.DHDeviceWifiHelper;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.SearchDeviceHelper;
import com.mm.android.hsy.util.WifiHelper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CameraAddWithWirelessConfigFragment extends Fragment implements SearchLanDeviceListener,ConnectStatusListener,View.OnClickListener{
	
	/**
	 * Value 0x6f (111) is kept apart from 109, 110 and the step codes 200–211 that share the same
	 * handler switch.
	 */
	private static final int CONFIGANIMATION = 0x6f;
	private static final int ADD_RESULT = 109;
	private static final int PROGRESS_UPDATE = 110;
	
	private View mViewMain;
	private TextView mTextViewErrorString,mTextViewProgress;
	private View mViewContent,mViewErrorString,mViewWaitonlineTip;
	/**
	 * Network the camera should join; its SSID, BSSID and capabilities are read in both the
	 * password check and the configuration steps.
	 */
	private ScanResult mScanResultForConfig;
	
	/**
	 * The camera's own hotspot; its SSID is also the source of the serial number used to recognise
	 * the camera on the LAN.
	 */
	private ScanResult mDeviceWifi;
	private String mPsForConfig;
	private ProgressBar mProgressBar;
	/**
	 * Set only by onFindDevice; login and waitingOnline depend on it being the matched camera.
	 */
	private LanDevice mSearchDevice;
	
	/**
	 * Animation frames cycled by index modulo the array length, so the counter can grow without
	 * bound.
	 */
	private int[] configImages  = new int[]
            {
                    R.drawable.img_point1,
                    R.drawable.img_point2,
                    R.drawable.img_point3,
                    R.drawable.img_point4,
                    R.drawable.img_point5
            };
    private DHDeviceWifiHelper mDeviceWifiHelper = null;
    private AV_HANDLE mDevice = null;
    private SearchDeviceHelper searchDevice;
    /**
     * Holds string resource ids of failed steps; being a set, a failure recorded twice shows once
     * in the error list.
     */
    private Set<Integer> configErrorSet = new HashSet<Integer>();
    private ImageView mImageViewConfiging;
    /**
     * Milliseconds given to the LAN search.
     */
    private static final int TIMEOUT = 8*1000;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Missing arguments would fail here, since every later step dereferences these values.
    	mScanResultForConfig = getArguments().getParcelable(CameraAddActivity.KEY_PARAWIFIINFO);
    	mDeviceWifi = getArguments().getParcelable(CameraAddActivity.KEY_PARADEVICEWIFI);
    	// Defaults to empty, which makes checkWifiPassword skip verification and go straight to
    	// the hotspot step.
    	mPsForConfig = getArguments().getString(CameraAddActivity.KEY_PASSWORD, "");
    	
    	searchDevice=new SearchDeviceHelper();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewMain=inflater.inflate(R.layout.fragment_adddevice_wireless_config, null);
		inflaterView(mViewMain);
		return mViewMain;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// releaseData only stops the progress timer, so the animation timer is cancelled
		// separately here.
		releaseData();
		mTimerAnim.cancel();
		mTimerTaskConfigAnim.cancel();
		mTimerAnim=null;
        mTimerTaskConfigAnim=null;
		
	}
	
	private void inflaterView(View mainView){
		
		mViewContent=mainView.findViewById(R.id.lly_content);
		mViewErrorString=mainView.findViewById(R.id.rll_errorstring);
		mTextViewErrorString=(TextView) mainView.findViewById(R.id.txt_errorstring);
		mTextViewProgress=(TextView) mainView.findViewById(R.id.txt_progress);
		mImageViewConfiging=(ImageView) mainView.findViewById(R.id.img_configing);
		mProgressBar=(ProgressBar) mainView.findViewById(R.id.bar_progress);
		mViewWaitonlineTip=mainView.findViewById(R.id.txt_waitonline);
		mViewWaitonlineTip.setVisibility(View.GONE);
		
		mViewErrorString.setVisibility(View.GONE);
		(mainView.findViewById(R.id.btn_retest)).setOnClickListener(this);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		configErrorSet.clear();
		// Matches WIFI_SET_PROGRESS_MAX; at one tick per 500 ms, a bar left to creep alone takes
		// 130 seconds to fill.
		mProgressBar.setMax(260);
		
		// Both timers start before the first network step, so the screen moves while the blocking
		// steps run.
		startConfigAnimation();
		startConfigProgress();
		checkWifiPassword();
	}
	
	private void checkWifiPassword(){
		// Starts the progress count from zero for a fresh run.
		mCurrentWifiSetProgress=0;
		
		if(mPsForConfig.length() == 0){
			// With no password there is nothing to verify, so step one is reported as done
			// straight away.
			mHandler.sendEmptyMessage(206);
		}else{
			((CameraAddActivity)getActivity()).connectWifi(
					mHandler, 				
					mScanResultForConfig.SSID, 
					mPsForConfig, 
					WifiHelper.getWifiCipherType(mScanResultForConfig.capabilities), 
					CameraAddActivity.WifiConnectType.TYPE_CHECK_WIFI,
					true,
					null);		
		}
	}
	
	/**
	 * Joins the camera hotspot with an empty password, and mHandler is passed so the outcome can
	 * come back as a step code.
	 */
	private void connectDeviceWifi(){
		((CameraAddActivity)getActivity()).connectWifi(
				mHandler, 				
				mDeviceWifi.SSID, 
				"", 
				WifiHelper.getWifiCipherType(mDeviceWifi.capabilities), 
				CameraAddActivity.WifiConnectType.TYPE_CONNECT_SOFTAP,
				false,
				null);		
	}
	
	private void searchDevice(){
		searchDevice.setFound(false);
		// search type 1 leads to the DH configuration, 2 to the GB configuration
		searchDevice.setCurrentSearchType(1);
		String serial=((CameraAddActivity)getActivity()).getSerialNo(mDeviceWifi.SSID);
		
		// Example: a 22-character serial with "01" at indexes 4–5 keeps type 1; any other pair
		// there selects type 2, and serials of other lengths stay type 1.
		if (serial.length() == 22) {
			String mark = serial.substring(4, 6);
			if (!"01".equals(mark)) {
				searchDevice.setCurrentSearchType(2);
			}
		}
		// Matches arrive in onFindDevice on this fragment.
		searchDevice.startSearchLanDevice(mHandler, this, TIMEOUT);
	}
	
	private void configWifiForGB(){
		searchDevice.setWifiForGB(mHandler, 
				mScanResultForConfig.SSID, 
				mScanResultForConfig.BSSID, 
				mPsForConfig);
	}
	
	private void configWifiForDH(){
		// Runs on a worker thread because login, the Wi-Fi setting and the sleeps all block; the
		// result is posted as 210 or 211.
		new Thread(){
			public void run() {
				
				boolean ret = false;
	            int loginCount = 0;
	            // At most two login attempts, each followed by an SDK restart and a 2.5 s pause.
	            while ((ret == false) && (loginCount < 2)) {
	                try
	                {
	                    ret = login();
	                } catch (Exception e) {
	                    // A thrown exception is treated as a failed attempt after restarting the
	                    // platform SDK.
	                    AVPlatformSDK.startup(getActivity().getPackageName());
	                }
	                loginCount++;
	                if (ret == false) {
		                Log.d("25845", "登陆设备失败重试");
	                }
	                AVNetSDK.AV_Startup(null);
	                SystemClock.sleep(2500);
	            }
	            if (ret) {
	                ret = false;
	                int setWifiCount = 0;
	                while ((ret == false) && (setWifiCount < 2)) {
	                    // Uses the helper that login creates from the device handle, so this runs
	                    // only after a successful login.
	                    ret = mDeviceWifiHelper.setWifiWithoutSearchList(mScanResultForConfig.SSID,
	                    		true,
	                    		"Auto", 0, 
	                    		mPsForConfig,
	                    		getWifiEncryption(mScanResultForConfig.capabilities));
	                    setWifiCount++;
	                    if (ret == false) {
	                    	Log.d("25845", "wifi配置失败重试");
	                    }
	                    SystemClock.sleep(2500);
	                }
	                if (ret) {
	                	mHandler.sendEmptyMessage(210);
	                } else {
	                    Log.d("25845", "wifi配置失败");
	                    mHandler.sendEmptyMessage(211);
	                }
	                // The session is closed whether or not the settings were applied.
	                logout();
	            } else {
	                Log.d("25845", "登陆设备失败");
	                mHandler.sendEmptyMessage(211);
	            }
			};
		}.start();
	}
	
	private void connectOldWifi(){
		// Drops the saved configuration for the camera hotspot before asking the activity to
		// rejoin the original network.
		CameraAddActivity.mWifiHelper.removeConfig(mDeviceWifi.SSID);
		((CameraAddActivity)getActivity()).connectOldWifi(mHandler);
	}
	
	private boolean login(){
		AV_IN_Login stIn = new AV_IN_Login();
        // Address and port come from the LAN search result; fixed default credentials are used.
        stIn.strDevIP = mSearchDevice.IPV4.IPAddress;
        stIn.nDevPort = mSearchDevice.port;
        stIn.strUsername = "admin";
        stIn.strPassword = "admin";
        stIn.connStatusListener = this;
        AV_OUT_Login stOut = new AV_OUT_Login();
        mDevice = AVNetSDK.AV_Login(stIn, stOut);
        if (mDevice != null) {
        	// A non-null handle is wrapped so configWifiForDH can push Wi-Fi settings through it.
        	mDeviceWifiHelper = new DHDeviceWifiHelper(mDevice);
        	return true;
        }else{
        	return false;
        }
	}
	
	private void logout(){
        if (mDevice != null) {
            AVNetSDK.AV_Logout(mDevice);
            mDevice = null;
        }
        mDeviceWifiHelper = null;
	}
	
	/**
	 * Blocks for up to about 60 s adding the device and 30 s polling its online state, so it is
	 * only started on a worker thread.
	 */
	private void waitingOnline(){
		int add = -1;
		if(mSearchDevice != null){
			int addCount = 0;
			// Up to 30 add attempts 2 s apart; any code other than 1013 or -1 ends the loop, and
			// after 30 retries the last code is kept.
			while (addCount < 30) {
				addCount++;
				SystemClock.sleep(2000);
				add = WebServiceHelper.getInstance().addDevice(UserInfoHelper.getInstance().mSession,mSearchDevice.serialNo);
				Log.d("25845", "addCount:  " + addCount + ":  " + add);
				// keep retrying while the server answers 1013 or the request fails (-1)
				if ((add == 1013)
						|| (add == -1)) {
					continue;
				}else{
					break;
				}
			}
			if(add == 1){
				int onlineCount = 0;
				DeviceInfo deviceInfo = null;
				while (onlineCount < 30) {
					onlineCount++;
					SystemClock.sleep(1000);
					deviceInfo = WebServiceHelper.getInstance().getDeviceInfo(UserInfoHelper.getInstance().mSession, mSearchDevice.serialNo);
					Log.d("25845", "waitingonline:  " + onlineCount + ":  " + add);
					if (deviceInfo != null && deviceInfo.isOnline == 1) {
						break;
					}
				}
				// The add counts as failed, and the registration is removed locally and with up to
				// five server delete calls until one returns 1.
				if(deviceInfo==null||deviceInfo.isOnline!=1){
					// device never came online: undo the add
					add = -1;
					UserInfoHelper.getInstance().delDevice(mSearchDevice.serialNo);
					int delCount = 0;
					int deviceDeled = -1;
					while (delCount < 5) {
						delCount++;
						deviceDeled = WebServiceHelper.getInstance().delDevice(
								UserInfoHelper.getInstance().mSession,
								mSearchDevice.serialNo);
						if (deviceDeled != 1) {
							continue;
						} else {
							break;
						}
					}
				}
			}
		}
		// arg1 carries the final code: 1 on success, -1 when no device was found or it never came
		// online, otherwise the server's code.
		mHandler.obtainMessage(ADD_RESULT, add, 0).sendToTarget();
		
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Timers and worker threads keep posting after the screen is closed, so messages are
			// dropped once the activity is finishing or the fragment is detached.
			if((getActivity() != null)
					&&(!getActivity().isFinishing())
					&& isAdded()){
				switch(msg.what){
				case ADD_RESULT: {
					int errMsgId = msg.arg1;
					// 1017 is handled the same as 1 and opens the success dialog.
					if(errMsgId == 1 
							|| errMsgId == 1017){
						((CameraAddActivity)getActivity()).showSuccessDialog(mSearchDevice.serialNo, false);
					}else{
						Toast.makeText(getActivity(), MsgHelper.instance().getServiceMsg(errMsgId), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				}
				break;
				case PROGRESS_UPDATE: {
					mProgressBar.setProgress(mCurrentWifiSetProgress);
					// Example: progress 190 gives 190 / 260 × 100 = 73.07, shown as 73%.
					int pr = (int) (((float) mCurrentWifiSetProgress / (float) WIFI_SET_PROGRESS_MAX) * 100);
					mTextViewProgress.setText(pr + "%");
				}
				break;
				case 200: {
					// The progress timer stops here, so later steps do not move the bar.
					releaseData();
					// Any failure recorded by an earlier step turns the run into an error screen
					// instead of registration.
					if (configErrorSet.size() > 0) {
						mTextViewErrorString.setText(getErrorString());
						mViewContent.setVisibility(View.GONE);
						mViewErrorString.setVisibility(View.VISIBLE);
						break;
					}else{
						mProgressBar.setVisibility(View.GONE);
						mTextViewProgress.setVisibility(View.GONE);
						mViewWaitonlineTip.setVisibility(View.VISIBLE);
						new Thread(){
							@Override
							public void run() {
								super.run();
								waitingOnline();
							}
						}.start();
					}
				}
				break;
				
				case 201://"第五步:复联初始wifi失败";
				{
					configErrorSet.add(R.string.softap_set_success_but_connect_wifi_fail);
					Log.d("25845","WIFI配置:"+"第五步复联初始wifi失败");
					mTextViewErrorString.setText(getErrorString());
					mViewContent.setVisibility(View.GONE);
					mViewErrorString.setVisibility(View.VISIBLE);
					releaseData();
				}
				break;
				/********************wifi设置采用连接设备热点方式********************/
				case 203: //"第二步:连接设备热点成功";
				{
					Log.d("25845","WIFI配置:"+"第二步连接设备完成");
					synchronized(mCurrentWifiSetProgressLocker){
						// Each step only raises the progress floor (50, 130, 140, 190), so a bar
						// already ahead never jumps back.
						if(mCurrentWifiSetProgress < 130){
							mCurrentWifiSetProgress = 130;
						}
					}
					searchDevice();
				}
				break;
				case 204: //"第二步:连接设备热点失败";
				{
					Log.d("25845","WIFI配置:"+"第二步连接设备失败");
					synchronized(mCurrentWifiSetProgressLocker){
						if(mCurrentWifiSetProgress < 130){
							mCurrentWifiSetProgress = 130;
						}
					}
					configErrorSet.add(R.string.softap_login_device_fail);
					connectOldWifi();
				}
				break;
				
				
				
				case 206: //"第一步:验证密码完成";
				{
					Log.d("25845","WIFI配置:"+"第一步验证密码完成");
					synchronized(mCurrentWifiSetProgressLocker){
						if(mCurrentWifiSetProgress < 50){
							mCurrentWifiSetProgress = 50;
						}
					}
					connectDeviceWifi();
				}
				break;
				case 207: //"第一步:验证密码失败";
				{
					Log.d("25845","WIFI配置:"+"第一步验证密码失败");
					synchronized(mCurrentWifiSetProgressLocker){
						if(mCurrentWifiSetProgress < 50){
							mCurrentWifiSetProgress = 50;
						}
					}
					configErrorSet.add(R.string.softap_wifi_connect_timeout);
					connectOldWifi();
				}
				break;
				
				
				
				/********************wifi设置采用搜索设备方式********************/
				case 208: //"第三步:搜索设备完成";
				{
					Log.d("25845","WIFI配置:"+"第三步搜索设备完成");
					synchronized(mCurrentWifiSetProgressLocker){
						if(mCurrentWifiSetProgress < 140){
							mCurrentWifiSetProgress = 140;
						}
					}
					// The type was chosen from the serial in searchDevice, so it tells which
					// configuration path suits the found camera.
					if(searchDevice.getCurrentSearchType() == 1){
						configWifiForDH();
					}else{
						configWifiForGB();
					}
				}
				break;
				case 209: //"第三步:搜索设备失败";
				{
					Log.d("25845","WIFI配置:"+"第三步搜索设备失败");
					synchronized(mCurrentWifiSetProgressLocker){
						if(mCurrentWifiSetProgress < 140){
							mCurrentWifiSetProgress = 140;
						}
					}
					configErrorSet.add(R.string.softap_search_device_fail);
					connectOldWifi();
				}
				break;
				
				/*******************************设备wifi配置******************************/
				case 210: //第四步设备wifi配置完成";
				{
					Log.d("25845","WIFI配置:"+"第四步wifi配置完成");
					synchronized(mCurrentWifiSetProgressLocker){
						if(mCurrentWifiSetProgress < 190){
							mCurrentWifiSetProgress = 190;
						}
					}
					connectOldWifi();
				}
				break;
				case 211://第四步设备wifi配置失败";
				{
					Log.d("25845","WIFI配置:"+"第四步wifi配置失败");
					synchronized(mCurrentWifiSetProgressLocker){
						if(mCurrentWifiSetProgress < 190){
							mCurrentWifiSetProgress = 190;
						}
					}
					configErrorSet.add(R.string.softap_set_wifi_fail);
					connectOldWifi();
				}
				break;
				
				
				case CONFIGANIMATION:{
					synchronized(mCurrentAnimPicIdLocker){
						// The counter is read under the same lock the timer task uses to increment
						// it.
						mImageViewConfiging.setImageResource(configImages[(currentAnimPicId) % (configImages.length)]);
					}
				}
				break;
				}
			}
		};
	};
	
	/**
	 * Maps the scan capabilities string to the encryption name the device expects; the first match
	 * in this order wins.
	 */
	private String getWifiEncryption(String capabilities)
    {
        String encryption;
        // Example: "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK-AES", a string also holding "WEP" gives
        // "WEP_Open", and one with no listed token gives "Off".
        String str1 = capabilities.toUpperCase(Locale.US);
        if (str1.indexOf("WEP") != -1) {
            encryption = "WEP_Open";
        } else if((str1.indexOf("WPA2-PSK-CCMP")) != -1) {
        	encryption = "WPA2-PSK-AES";
        } else if((str1.indexOf("WPA-PSK-CCMP")) != -1) {
            encryption = "WPA-PSK-CCMP";
        } else if((str1.indexOf("WPA2-PSK-TKIP")) != -1) {
            encryption = "WPA2-PSK-TKIP";
        } else if((str1.indexOf("WPA2-TKIP")) != -1) {
            encryption = "WPA2-TKIP";
        } else if((str1.indexOf("WPA-PSK-TKIP")) != -1) {
            encryption = "WPA-PSK-TKIP";
        } else if((str1.indexOf("WPA2-PSK-AES")) != -1) {
            encryption = "WPA2-PSK-AES";
        } else {
            encryption = "Off";
        }
        return encryption;
    }
	
	
	private Timer mTimerAnim;
	private TimerTask mTimerTaskConfigAnim;
	private int currentAnimPicId;
	
	private TimerTask mTimerTask=null;
	private Timer mTimer=null;
	private final int WIFI_SET_PROGRESS_MAX = 260;
	private int mCurrentWifiSetProgress = 0;
	/**
	 * Zero-length arrays used only as lock objects, one for the progress counter and one for the
	 * animation index.
	 */
	private byte[] mCurrentWifiSetProgressLocker = new byte[0];
	private byte[] mCurrentAnimPicIdLocker = new byte[0];
	
	/**
	 * Resets the bar and stops the progress timer, but keeps mCurrentWifiSetProgress and the
	 * animation timer.
	 */
	private void releaseData(){
		mProgressBar.setProgress(0);
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	private void startConfigAnimation(){
		currentAnimPicId = 0;
		// The task and timer are created only when absent, so a second call does not schedule a
		// second ticker.
		if (mTimerTaskConfigAnim == null) {
			mTimerTaskConfigAnim = new TimerTask(){
				@Override     
				public void run() {
					mHandler.sendEmptyMessage(CONFIGANIMATION);
					synchronized (mCurrentAnimPicIdLocker) {
						currentAnimPicId++;
					}
				}
			};
		}
		if(mTimerAnim==null){
			mTimerAnim=new Timer();
			// One frame every 200 ms, so the five images cycle once per second.
			mTimerAnim.schedule(mTimerTaskConfigAnim, 0, 200);
		}
	}
	
	private void startConfigProgress(){
		if (mTimerTask == null) {
			mCurrentWifiSetProgress = 0;
			mTimerTask=new TimerTask(){
				@Override     
				public void run() {
					synchronized(mCurrentWifiSetProgressLocker){
						// The count stops at the maximum, so the bar never passes 100%.
						if(mCurrentWifiSetProgress < WIFI_SET_PROGRESS_MAX){
							mCurrentWifiSetProgress++;
						}
					}
					mHandler.sendEmptyMessage(PROGRESS_UPDATE);
				}
			};
		}
		if(mTimer==null){
			mTimer=new Timer();
			mTimer.schedule(mTimerTask, 500, 500);
		}
	}

	@Override
	public void onFindDevice(int nDevType, LanDevice lanDevice) {
		// Only the first matching device is taken; later callbacks are ignored once found is set.
		if(!searchDevice.isFound()){
			String serial = ((CameraAddActivity)getActivity()).getSerialNo(mDeviceWifi.SSID);
			Log.d("25845", "lanDevice.serialNo = " + lanDevice.serialNo);
			// The camera is matched by comparing the serial taken from the hotspot SSID with the
			// serial the device reports.
			if (lanDevice != null 
					&& !TextUtils.isEmpty(serial) 
					&& serial.equals(lanDevice.serialNo)) {
				searchDevice.setFound(true);
				mSearchDevice = lanDevice;
				mHandler.sendEmptyMessage(208);
			}
		}
		
	}

	@Override
	public void onSearchFinish(int deviceNum) {
		
	}
	
	private String getErrorString(){
		StringBuffer sb = new StringBuffer("");
		// Set iteration order is not fixed, so the numbering of messages can differ between runs.
		Object[] errors = configErrorSet.toArray();
		int errorStringId = -1;
		for (int i = 0; i < errors.length; i++) {
			errorStringId = Integer.valueOf(errors[i].toString());
			sb.append(i + 1).append("、").append(getString(errorStringId)).append("\n");
		}
		return sb.toString();
	}
	
	@Override
	public void onClick(View view) {
		int id=view.getId();
		switch (id) {
		case R.id.btn_retest:
			((CameraAddActivity)getActivity()).toWirelessSearchFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public int onConnectStatus(AV_HANDLE handle, boolean bConnStatus, String szIP,
			int wPort, Object pParam) {
		return 0;
	}

}
