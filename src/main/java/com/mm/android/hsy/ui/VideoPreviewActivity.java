/*
 * Shows live video from the user's or the demo device channels in a swipeable pager, and drives
 * snapshot, recording, two-way talk, audio, stream quality, pan-tilt-zoom commands and digital
 * zoom for the channel on screen. initData builds the channel list from the device maps. onResume
 * then selects the start page and, after the optional guide, calls openVideo, which checks a
 * traffic limit and hands off to a worker thread that runs play and openMedia through
 * AVPlatformSDK. The SDK calls back through the listener methods: onMediaData counts bytes,
 * onResolutionChanged marks the window playing and resizes it, and onPlayDisConnect reports drops.
 * Results and timer ticks reach the UI as codes posted to mHandler, which shows play state and
 * refreshes the traffic figures once a second, reopening the stream after ten silent seconds.
 * closeVideo is the teardown used by page changes, pause and exit, and a non-null mMediaHandle is
 * the shared sign that a stream is open.
 */
package com.mm.android.hsy.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_OpenMedia;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_PTZCtrl;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Talk;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_OpenMedia;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_PTZCtrl;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Talk;
import com.dh.mm.android.client.PlayPosInfo;
import com.dh.mm.android.client.Player;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.util.EPTZUtil;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.MusicTool;
import com.mm.android.hsy.util.ThreadPoolFactory;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.DemoInfoHelper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.ControlViewPager;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.GalleryAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 预览界面
 *
 */
@SuppressLint("InlinedApi")
public class VideoPreviewActivity extends BaseFragmentActivity implements IViewListener, IAVPPlayListener, OnClickListener {
	/**
	 * Minimum hold, in the seconds counted by mRecord_Time, for a push-to-talk press to count.
	 * Releasing at or below it returns mRecord_State to RECORD_NO instead of RECORD_ED.
	 */
	private static final int MIN_TIME = 2;
    private static final int MAX_TIME = 60;
    /**
     * 录像时间
     */
    private float mRecord_Time;
    
	/**
	 * Message codes handled by mHandler on the main thread. Worker threads, timer tasks and the
	 * swipe debounce post these codes instead of touching views directly.
	 */
	private static final int DISCONNECT = 103;
	
	/**
	 * 3窗口
	 */
	private static final int WINDOW_COUNT = 3;

	/**
	 * 3个窗口的内容
	 */
	private BasicGLSurfaceView[] mSurfaceView = new BasicGLSurfaceView[WINDOW_COUNT];

	private final static int PLAY_SUCCESS = 100;

	private final static int CLOSE_SUCCESS = 101;

	private final static int RECORDREFRESH = 106;

	private final static int FLOW_REFRESH = 107;
	/**
	 * 打开视频
	 */
	private static final int OPEN_CAMERA = 108;
	/**
	 * 停止发送请求间隔时间
	 */
	private static final int DELAY_TIME = 1500;
	/**
	 * 播放失败
	 */
	private static final int PLAY_FAILED = 104;
	/**
	 * Debounce window in milliseconds for the talk and record buttons and for channgeMode. A
	 * second press within 2000 ms of the last accepted one is dropped.
	 */
	private static final int mClickTime = 2000;
	/**
	 * Timeout in milliseconds passed to both the openMedia and the startTalk requests.
	 */
	private static final int mTimeOut = 5000;
	/**
	 * Number of open attempts used when a stalled stream is reopened from the FLOW_REFRESH check.
	 */
	private static final int mReConnectCount = 3;
	/**
	 * Consecutive one-second flow ticks with no new bytes before the stream is treated as stalled
	 * and reopened.
	 */
	private static final int mNoFlowTime = 10;

	/**
	 * Main-thread handler that turns the codes above into view changes. It reads activity fields
	 * such as mWindow, mMediaHandle and mOpenOutParam, which worker threads write before sending
	 * the message.
	 */
	private Handler mHandler = new Handler() {
	    // Count of FLOW_REFRESH ticks, used modulo mFlowArray.length as the slot for the latest
	    // one-second byte delta.
	    int i = 0;
		@Override
		public void handleMessage(Message msg) {
		    String flow = getString(R.string.video_flow_count);
		    String speed = getString(R.string.video_flow_speed);
		    switch (msg.what) {
			// Fired by the page-change debounce once swiping has paused for DELAY_TIME. Clearing
			// mStartTime lets the next swipe start a fresh debounce window.
			case OPEN_CAMERA:
				mStartTime = 0;
				openCamera(mPosition, false);
				break;
			// Sent by play after openMedia succeeded. It hides the play button, turns rendering on
			// and refreshes the PTZ button, the name label and the talk button from the device
			// record of the current channel.
			case PLAY_SUCCESS:
				mWindow.surfacePlay.setVisibility(View.GONE);
				mWindow.surfaceView.setBackgroundResource(0);
				AVPlatformSDK.enableRender(mMediaHandle, true);
				DeviceInfo device;
				// Demo channels are looked up in the demo device map, others in the logged-in
				// user's device list. The device is expected to be present, because its fields are
				// read directly.
				if (mIsDemoCamera) {
					device = DemoInfoHelper.getInstance().mDeviceMap.get(mDeviceID);
				}else{
					device = UserInfoHelper.getInstance().getDevice(mDeviceID);
				}
				mPreviewCloud.setVisibility(device.hasPTZ ? View.VISIBLE : View.GONE);
				mPreviewName.setText(device.channelList[mChannel].name);
				// Devices without talk support keep the talk button disabled and faded by the
				// alpha animation from Utils.
				if (device.hasTalk) {
					mTalkView.setEnabled(true);
					mTalkView.clearAnimation();
				}else{
					mTalkView.setEnabled(false);
					mTalkView.startAnimation(Utils.getEnableAlpha());
				}
				break;
			// Posted by closeVideo. Resetting the video size to -1 makes getSurfaceSize fall back
			// to its default layout until onResolutionChanged reports the next stream's size.
			case CLOSE_SUCCESS:
				mVideoWidth = -1;
				mVideoHeight = -1;
				mWindow.close();
				mRecordIconView.setVisibility(View.GONE);
				mPreviewCloud.setVisibility(View.GONE);
				break;
			case PLAY_FAILED:// 播放失败
				// The error code comes from the last openMedia output: 401 shows video_unauth, 403
				// shows video_user_unauth and any other value the generic failure toast. The play
				// button reappears so the user can retry.
				if (mOpenOutParam.errorCode == 401) {
					mDialogHelper.showToast(VideoPreviewActivity.this, R.string.video_unauth);
				}else if (mOpenOutParam.errorCode == 403) {
					mDialogHelper.showToast(VideoPreviewActivity.this, R.string.video_user_unauth);
				}else{
					mDialogHelper.showToast(VideoPreviewActivity.this, R.string.realplay_failed);
				}
				mWindow.surfacePlay.setVisibility(View.VISIBLE);
				mPreviewCloud.setVisibility(View.GONE);
				break;
			// Sent from onPlayDisConnect when the dropped handle is the media stream. The stream
			// is torn down here on the main thread, and the play button is shown for a manual
			// reopen.
			case DISCONNECT:
				closeVideo();
				mWindow.surfacePlay.setVisibility(View.VISIBLE);
				mPreviewCloud.setVisibility(View.GONE);
				mDialogHelper.showToast(VideoPreviewActivity.this, R.string.dev_state_disconnected);
				break;
			// Posted once a second by the record timer. recordIndex++ % 2 alternates between the
			// two icons in mRecordIcon (0, 1, 0, 1), giving a blinking indicator.
			case RECORDREFRESH:
				mWindow.surfaceRecord.setImageResource(mRecordIcon[mWindow.recordIndex++ % 2]);
				// If recording has already stopped when the tick arrives, the icon is forced back
				// to the first frame.
				if (!mWindow.bRecording) {
					mWindow.surfaceRecord.setImageResource(mRecordIcon[0]);
				}
				// In landscape the separate overlay icon mirrors the frame just chosen;
				// (recordIndex - 1) % 2 is the index used before the increment.
				if (!mIsPortrait) {
					mRecordIconView.setVisibility(View.VISIBLE);
					mRecordIconView.setImageResource(mRecordIcon[(mWindow.recordIndex-1) % 2]);
				}
				break;
			// Runs once a second from the flow timer. mTotalFlow is the byte count since the
			// stream opened, and dividing twice by 1024 gives megabytes, so 5242880 bytes shows as
			// 5.00 MB.
			case FLOW_REFRESH:
			    String flowContent = String.format(flow + " %.2f", (float)mTotalFlow / 1024 / 1024) + " MB";
			    // Bytes received during the last second: the total now minus the total at the
			    // previous tick.
			    long temp = mTotalFlow - mCurrentFlow;
			    // Ten zero deltas in a row reset the counter and reopen with three attempts, first
			    // leaving PTZ mode so the reopened stream starts with normal touch handling. Any
			    // non-zero second resets the count.
			    if (temp == 0) {
			        mNoFlowCount++;
			        if (mNoFlowCount >= mNoFlowTime) {
			            mNoFlowCount = 0;
			            if (mIsCloudMode) {
		                    channgeCloudMode();
		                    closeCloudMode();
					    }
			            openVideo(mReConnectCount);
			        }
			    } else {
			        mNoFlowCount = 0;
			    }
			    // The four-slot ring keeps the last four deltas, and the speed is their mean in
			    // KB/s. Slots not yet filled count as zero. Example: deltas 40960, 81920, 0 and 0
			    // sum to 122880; divided by 4 that is 30720 bytes, shown as 30 KB/s.
			    mFlowArray[i % mFlowArray.length] = temp;
			    long flowContent1 = 0;
			    for (int j = 0; j < mFlowArray.length; j++) {
			        flowContent1 = flowContent1 + mFlowArray[j];
			    }
			    int avg = 0;
			    avg = (int) ((flowContent1 / (mFlowArray.length)) / 1024.0F);
			        
			    String flowContent2 = speed + avg + " KB/s";
			    // Remembers this tick's total as the baseline for the next delta.
			    mCurrentFlow = mTotalFlow;
			    i++;
			    // Portrait shows the traffic line in the bar under the video. Landscape uses the
			    // overlay text view, because getWidthScreen hides that bar.
			    if (mIsPortrait) {
			        mWindow.surfaceText.setText(flowContent + "    " + flowContent2);
                } else {
                    mPreviewTraffic.setText(flowContent + "    " + flowContent2);
                }
				break;
			}
		}
	};
	private View mRootView;
	private Button mRecordOpen;
	private View mTalkLayout;
	private ImageView mRecordLight_1;
	private ImageView mRecordLight_2;
	private ImageView mRecordLight_3;
	private Animation mRecordLight_1_Animation;
	private Animation mRecordLight_2_Animation;
	private Animation mRecordLight_3_Animation;
	private ImageView mTalkClose;
	private TextView mPreviewName;
	private TextView mPreviewTraffic;
	private ViewPager mCloudGuidePager;
	private ImageView mPreviewCloud;
	private ImageView mPreviewMode;
	private View mToLandScapeMode;
	private PreviewAdapter mPreviewAdapter;
	private int mPosition;
	/**
	 * Set true on create and on a pause that closed a stream. onResume then reselects the page,
	 * shows the gallery briefly and starts playback again.
	 */
	private boolean mIsFirst = false; // activity是否第一次启动
	private ControlViewPager mPreViewPager;
	/**
	 * Holds the views of the page currently playing. Its surfaceView is repointed to one of the
	 * three GL views whenever the page changes.
	 */
	private Window_module mWindow;
	/**
	 * surfaceview播放窗口的完整高度
	 */
	private int mSurfaceRootHeight;
	/**
	 * surfaceview播放窗口的完整宽度
	 */
	private int mSurfaceRootWidth;
	private String mServer_Addr;
	private int mServer_Port;
	private int mChannel;
	private View mTitleLayout;
	private Gallery mGallery;
	private View mGalleryLayout;
	private TextView mCaptureView;
	private TextView mSoundView;
	private TextView mTalkView;
	private TextView mModeView;
	private View mPreviewTool;
	private View mMenuLayout;
	private GalleryAdapter mAdapter;
	private boolean mIsHighMode = false;
	private boolean mIsDemoCamera = false;
	private String mDeviceID;
	private TextView mRecordView;
	private boolean mIsSoundOn = false;
	private boolean mIsPortrait = true;
	private View mPreviewLayout;
	private Timer mFlowTimer;
	private TimerTask mFlowTask;
	private ImageView mRecordIconView;
	private int mCurrentWindow = 0;
	private ImageView mCloudFlingImg;
	/**
	 * Value of mTotalFlow at the previous FLOW_REFRESH tick.
	 */
	private long mCurrentFlow;
	/**
	 * Consecutive seconds with no new media bytes, compared against mNoFlowTime.
	 */
	private int mNoFlowCount = 0;
	private AlertDialog mFlowDialog;
	/**
	 * Set when the user taps the portrait or landscape button. Only after that may the orientation
	 * sensor rotate the screen.
	 */
	private boolean isUserChange = false;
	/**
	 * True from a button-driven rotation until the device is physically held in the chosen
	 * orientation, so the sensor does not immediately undo the tap.
	 */
	private boolean isClickByRightNow = false;
	private DialogHelper mDialogHelper;
	private PreferencesHelper mPreferencesHelper;
	private AVPHandle mMediaHandle;
	/**
	 * Output of the last openMedia call. PLAY_FAILED reads its errorCode.
	 */
	private AVP_OUT_OpenMedia mOpenOutParam;

    /**
     * Height in dp subtracted from the screen width for the portrait video area. getSurfaceSize
     * raises it to 47 on small screens.
     */
    private int mLowSizeHeight = 25;
    private float mDensity = 1.f;
    /**
     * Pixel height of the text bar below the portrait video, read from resources in initData.
     */
    private int mTextHeight = 30;
    /**
     * Stream resolution reported by onResolutionChanged; -1 means no size is known yet.
     */
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;

    /**
     * One-second byte deltas for the speed average, written round-robin by the FLOW_REFRESH
     * handler.
     */
    private long[] mFlowArray = new long[4];

    /**
	 * 发现设备
	 */
	private List<ChannelInfo> mChannelList;
	
	/**
	 * 小图无缓存下载列表
	 */
	private List<String> mDownLoadList = new ArrayList<String>();
	
	/**
	 * Whether the activity is between onResume and onPause. openVideo does nothing while it is
	 * false.
	 */
	private boolean mIsResume = false;
	
	private ChannelInfo mCurrentChannel;

	private MusicTool mMusicCapture;

	/**
	 * Time of the last accepted press of the record, talk, gallery, capture, voice and mode
	 * controls, used for per-button debouncing. Zero means no press yet, so the first press always
	 * passes.
	 */
	private long mStartRecordTime = 0;
	private long mStartTalkTime = 0;
	private long mStartGallayTime = 0;
	private long mStartCaptureTime = 0;
	private long mStartVoiceTime = 0;
	private long mStartModeTime = 0;
	/**
	 * Time of the last swipe that armed or re-armed the OPEN_CAMERA timer; zero when no open is
	 * pending.
	 */
	private long mStartTime = 0;
	private long mStartFlingTime = 0;
	private long mEndFlingTime = 0;
	/**
	 * Worker thread of the current open or mode switch. A new one starts only when this is null or
	 * has finished.
	 */
	private Thread mOPenThread;
    /**
     * 发码时间
     */
    private boolean mIsCodeSend = false;
    /**
     * 无此设备
     */
    private boolean mIsDeviceNotFound = false;
    /** 是否全屏 */
    private boolean mIsFullScreen = false;
    
    private boolean mTestFlag = false;
    /**
     * 对讲
     */
    private AVPHandle mTalkHandle;
    
    /**
     * States of the push-to-talk button: not pressed, being held, released.
     */
    private static final int RECORD_NO = 0;
    
    private static final int RECORD_ING = 1;
    
    private static final int RECORD_ED = 2 ;
    
    /**
     * Current push-to-talk state. The touch listener, stopTalk and onPause write it; the timing
     * thread and the light animation handler read it.
     */
    private int mRecord_State = 0;
    
    /**
     * The two alternating frames of the recording indicator.
     */
    private static final int[] mRecordIcon = new int[]{R.drawable.camera_1,R.drawable.camera_2};
    
	private boolean isEncrypt;
	
	/**
	 * Dump file and stream for writeRTPDavData. Both are created on the first write and then kept
	 * open.
	 */
	File file;
	
	/** 云台开关是否打开 */
    private boolean mIsCloudMode = false;
    /** 是否长按 */
    private boolean mCloudLongClick = false;
	
	FileOutputStream fs;

	/**
	 * Keeps the screen on while the preview is showing. initData must run before initUI, because
	 * the gallery, the pager and the surface sizes read the channel list, position and sizes it
	 * computes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_preview);
		mIsFirst = true;
		initData();
		initUI();
		startOrientationListener();
	}

    /**
     * An open stream is closed on pause rather than kept running, and mIsFirst makes the next
     * onResume reopen it. A push-to-talk hold in progress is ended as if released, restoring the
     * voice flag and sensor orientation.
     */
    @Override
    protected void onPause() {
        if (mMediaHandle != null) {
            closeVideo();
            mWindow.surfacePlay.setVisibility(View.VISIBLE);
            mPreviewCloud.setVisibility(View.GONE);
            mIsFirst = true;
        }
		super.onPause();
		mIsResume = false;
		if (mRecord_State == RECORD_ING) {
            AVPlatformSDK.setSendVoiceToClient(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            stopRecordLightAnimation();
            mRecord_State = RECORD_ED;
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsFirst) {
			mIsFirst = false;
			setPreviewIndex(mPosition, false);
			DeviceInfo device = UserInfoHelper.getInstance().getDevice(mDeviceID);
			if (device != null && device.hasPTZ) {
				mPreviewCloud.setVisibility(View.VISIBLE);
			}else{
				mPreviewCloud.setVisibility(View.GONE);
			}
			// While the preferences helper's isCloudGuide() is true, the guide pager is shown and
			// the open waits for its last page. Otherwise the open is posted 200 ms later; by then
			// mIsResume has been set at the end of this method, so openVideo's guard lets it
			// through.
			if (mPreferencesHelper.isCloudGuide()) {
				mCloudGuidePager.setVisibility(View.VISIBLE);
			}else{
			    mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        openVideo(1);
                    }
                }, 200);
			}
			// The channel gallery is shown for three seconds on each fresh resume, unless the
			// activity is finishing by then.
			mGallery.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing()) {
					    mGallery.setVisibility(View.GONE);
                    }
				}
			}, 3000);
		}
		// When a stream handle exists at resume, rendering is re-enabled and audio reopened if the
		// user had sound on.
		if (mMediaHandle != null) {
			AVPlatformSDK.enableRender(mMediaHandle, true);
			if (mIsSoundOn) {
				AVPlatformSDK.openAudio(mMediaHandle);
			}
		}
		mIsResume = true;
	}

	/**
	 * clear closes the stream and logs out of the SDK before the orientation listener is disabled.
	 */
	@Override
	protected void onDestroy() {
		clear();
		if (mOrientationListener != null) {
		    mOrientationListener.disable();
        }
		if (mAdapter != null) {
            mAdapter = null;
        }
		super.onDestroy();
	}
	
	/**
	 * Each orientation change sets mIsPortrait and rebuilds the layout. Landscape switches to the
	 * full-screen layout; portrait restores the title, gallery and menu. Both recompute the video
	 * size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        //横屏调用相应的方法
	        mIsPortrait = false;
	        getWidthScreen();
	    }
	    else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	        //竖屏调用相应的方法
	        mIsPortrait = true;
	        getHeightScreen();
	    }
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * 初始化数据
	 */
	private void initData() {
	    // Clears the speed ring so a new screen starts averaging from zero.
	    Arrays.fill(mFlowArray, 0);
        mIsDemoCamera = this.getIntent().getBooleanExtra("isDemo", false);
		mDialogHelper = DialogHelper.instance();
		mPreferencesHelper = PreferencesHelper.getInstance(this);
		// getSurfaceSize depends on mTextHeight, so the dimension is read first.
		mTextHeight = getResources().getDimensionPixelOffset(R.dimen.surface_text_height);
		// 获取播放界面的大小
		getSurfaceSize();

		mChannelList = new ArrayList<ChannelInfo>();
		mChannelList.clear();
		Map<String, DeviceInfo> deviceMap;
		if (mIsDemoCamera) {
			deviceMap = DemoInfoHelper.getInstance().mDeviceMap;
		}else{
			deviceMap = UserInfoHelper.getInstance().getDeviceList();
		}
		if (deviceMap != null) {
			for (Entry<String, DeviceInfo> entry : deviceMap.entrySet()) {
				// Devices shared with or authorized to the user are skipped unless their shared
				// functions include "videoMonitor". The user's own devices are kept.
				DeviceInfo device = entry.getValue();
				// 如果不是分享给自己的设备或者有视频播放权限
				if ((device.isAuthorizeToMe || device.isShareToMe) && !device.shareFunction.contains("videoMonitor")) {
					continue;
				}
				ChannelInfo[] channelList = device.channelList;
				if (channelList != null) {
					int len = channelList.length;
			        for (int i = 0; i < len; i++) {
			        	ChannelInfo channel = channelList[i];
			        	// App.DEVICE_STATE filters channels: 0 keeps all, 1 only channels with
			        	// isOnline 1, 2 only those with isOnline 0, and any other value keeps
			        	// none. The resulting order is the map's iteration order and defines page
			        	// and gallery positions.
			        	switch (App.DEVICE_STATE) {
						case 0:
							mChannelList.add(channel);
							break;
						case 1:
							if (channel.isOnline == 1) {
								mChannelList.add(channel);
							}
							break;
						case 2:
							if (channel.isOnline == 0) {
								mChannelList.add(channel);
							}
							break;
						default:
							break;
						}
					}
				}
			}
			// The starting channel comes from the "deviceId" and "num" extras. num indexes the
			// device's channelList and is also used as the channel number passed to the SDK. If
			// the device is not found, the server fields stay unset.
			String deviceId = this.getIntent().getStringExtra("deviceId");
			int num = this.getIntent().getIntExtra("num", -1);
            if (mIsDemoCamera) {
            	DeviceInfo info = DemoInfoHelper.getInstance().mDeviceMap.get(deviceId);
            	
            	if (info != null) {
            		mServer_Addr = info.DMSIp;
                    mServer_Port = info.DMSPort;
                    mDeviceID = info.deviceCode;
                    mChannel = num;
                    isEncrypt = info.isEncrypt;
                    mCurrentChannel = info.channelList[num];
				}
            }else{
            	DeviceInfo info = UserInfoHelper.getInstance().getDevice(deviceId);
            	if (info != null) {
            	    mServer_Addr = info.DMSIp;
                    mServer_Port = info.DMSPort;
                    mDeviceID = info.deviceCode;
                    mChannel = num;
                    isEncrypt = info.isEncrypt;
                    mCurrentChannel = info.channelList[num];
				}
            }
            // Page index of the starting channel in the filtered list. indexOf gives -1 when the
            // filter excluded it.
            mPosition = mChannelList.indexOf(mCurrentChannel);
			// The capture click sound is loaded into slot 0, which capture plays after a
			// successful snapshot. This only happens when a device map exists.
			mMusicCapture = new MusicTool(this);
			mMusicCapture.SetRes(0, R.raw.capture);
		}
	}

	/**
	 * Order matters here. The surface views must exist before the pager adapter hands them out,
	 * and getWidthScreen needs the gallery and menu views, so it is called only after initGallery
	 * and initMenu.
	 */
	private void initUI() {
	    mRootView = findViewById(R.id.preview_root);
		initTitle();
		initSurfaceView();
		initPreViewPager();
		initGallery();
		initMenu();
		initGuide();
		if (!mIsPortrait) {
		    getWidthScreen();
        }
		initTalkLayout();
	}

	private void initTitle() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.preview_title);
		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(R.string.fun_preview);
		if (mIsDemoCamera) {
	        titleText.setText(R.string.login_show);
        }
		View btnBack = findViewById(R.id.title_left);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}
	/**
	 * 初始化对讲界面
	 */
	private void initTalkLayout() {
        // The talk panel starts hidden; startTalk shows it once the talk session opens.
        mTalkLayout = findViewById(R.id.talk_layout);
        mTalkLayout.setVisibility(View.GONE);
        mRecordOpen = (Button) findViewById(R.id.record_open);
        mRecordLight_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
        mRecordLight_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
        mRecordLight_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
        mTalkClose = (ImageView) findViewById(R.id.talk_close);
        mTalkClose.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mTalkLayout.setVisibility(View.GONE);
                stopTalk();
                
            }
        });
        // Push-to-talk: holding the button switches the SDK's send-voice-to-client flag off, and
        // releasing switches it back on. Returning false leaves the event unconsumed.
        mRecordOpen.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A repeated ACTION_DOWN while the button is already held is ignored. The
                    // orientation is locked to the current one so a rotation cannot interrupt the
                    // hold.
                    if (mRecord_State != RECORD_ING) {
                        startRecordLightAnimation();
                        mRecord_State = RECORD_ING;
                        AVPlatformSDK.setSendVoiceToClient(false);
                        if (mIsPortrait) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }else{
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        // Timing thread that adds 0.2 to mRecord_Time every 200 ms while the state
                        // stays RECORD_ING, so the value approximates seconds held. It exits on
                        // its own once the state changes.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                mRecord_Time = 0f;
                                while (mRecord_State == RECORD_ING) {
                                    try {
                                        Thread.sleep(200);
                                        mRecord_Time += 0.2;
                                        Log.e("TestTalk",""+mRecord_Time);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    
                                }
                            }
                        }).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    stopRecordLightAnimation();
                    // Example: a release after eight ticks gives about 1.6, which is at most
                    // MIN_TIME, so the state drops back to RECORD_NO and the time is cleared. A 3
                    // s hold ends in RECORD_ED.
                    if (mRecord_State == RECORD_ING) {
                        AVPlatformSDK.setSendVoiceToClient(true);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        mRecord_State = RECORD_ED;
                        if (mRecord_Time <= MIN_TIME) {
                            mRecord_State = RECORD_NO;
                            mRecord_Time = 0f;
                        }
                    }

                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }
	 /**
     * 录制动画
     */
    private void startRecordLightAnimation() {
        // Staggers the three lights by one second each. Each message lights its ring only if the
        // button is still held at that moment, so a release after 1.5 s shows only the first two.
        mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
        mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
        mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
    }
    /**
     * 停止录制动画
     */
    private void stopRecordLightAnimation() {
        // Message 3 clears every light that has been started.
        mRecordLightHandler.sendEmptyMessage(3);
    }
    /**
     * 录制动画Handler
     */
    Handler mRecordLightHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                if (mRecord_State == RECORD_ING) {
                    mRecordLight_1.setVisibility(View.VISIBLE);
                    mRecordLight_1_Animation = AnimationUtils.loadAnimation(VideoPreviewActivity.this, R.anim.voice_anim);
                    mRecordLight_1.startAnimation(mRecordLight_1_Animation);
                }
                
                break;
            case 1:
                if (mRecord_State == RECORD_ING) {
                    mRecordLight_2.setVisibility(View.VISIBLE);
                    mRecordLight_2_Animation = AnimationUtils.loadAnimation(VideoPreviewActivity.this, R.anim.voice_anim);
                    mRecordLight_2.startAnimation(mRecordLight_2_Animation);
                }
                break;

            case 2:
                if (mRecord_State == RECORD_ING) {
                    mRecordLight_3.setVisibility(View.VISIBLE);   
                    mRecordLight_3_Animation = AnimationUtils.loadAnimation(VideoPreviewActivity.this, R.anim.voice_anim);
                    mRecordLight_3.startAnimation(mRecordLight_3_Animation);
                }
                break;
            // Only lights whose animation was loaded at some point are cleared. The animation
            // fields are not reset, so later stops clear them again.
            case 3:
                if (mRecordLight_1_Animation != null) {
                    mRecordLight_1.clearAnimation();
                    mRecordLight_1_Animation.cancel();
                    mRecordLight_1.setVisibility(View.GONE);
                }
                if (mRecordLight_2_Animation != null) {
                    mRecordLight_2.clearAnimation();
                    mRecordLight_2_Animation.cancel();
                    mRecordLight_2.setVisibility(View.GONE);
                }
                if (mRecordLight_3_Animation != null) {
                    mRecordLight_3.clearAnimation();
                    mRecordLight_3_Animation.cancel();
                    mRecordLight_3.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
        
    };

	/**
	 * 初始化前景Pager
	 */
	private void initGuide() {
		// Builds a four-page image pager shown over the preview as a PTZ guide.
		mCloudGuidePager = (ViewPager) findViewById(R.id.cloud_guide_viewPager);
		int[] imageRes = {R.drawable.cloud_guide_1,R.drawable.cloud_guide_2,R.drawable.cloud_guide_3,R.drawable.cloud_guide_4};
		final List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < imageRes.length; i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_XY);
			image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			image.setImageResource(imageRes[i]);
			viewList.add(image);
		}
		mCloudGuidePager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return viewList.size();
			}
			
			// Pages are the prebuilt image views, added to and removed from the container as the
			// pager asks; none are recreated.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				View item = viewList.get(position);
				container.removeView(item);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View item = viewList.get(position);
				container.addView(item);
				return item;
			}
		});
		mCloudGuidePager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int positon) {
				// Landing on the last page writes the guide preference, hides the pager after one
				// second and opens the video after 200 ms.
				if (positon == viewList.size() - 1) {
					mPreferencesHelper.setCloudGuide(true);
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mCloudGuidePager.setVisibility(View.GONE);
						}
					}, 1000);
					mHandler.postDelayed(new Runnable() {
					    
                        @Override
                        public void run() {
                            openVideo(1);
                        }
                    }, 200);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * 初始化SurfaceView
	 */
	private void initSurfaceView() {
	    mRecordIconView = (ImageView) findViewById(R.id.preview_hor_record);
	    mPreviewLayout = findViewById(R.id.preview_layout);
		mPreviewTool = findViewById(R.id.preview_title_tool);
		mPreviewMode = (ImageView) findViewById(R.id.preview_window_mode);
		mToLandScapeMode = findViewById(R.id.btn_landscape);
		mToLandScapeMode.setOnClickListener(this);
		mPreviewMode.setOnClickListener(this);
		mPreviewTraffic = (TextView) findViewById(R.id.preview_hor_traffic);
		mPreviewName = (TextView) findViewById(R.id.preview_hor_name);
		mWindow = new Window_module();
		mWindow.surfaceRoot = findViewById(R.id.surface_root);
		mWindow.surfaceTextLayout = findViewById(R.id.preview_text_back);
		mWindow.surfacePlay = findViewById(R.id.preview_play);
		mPreviewCloud = (ImageView) findViewById(R.id.preview_cloud);
		mPreviewCloud.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channgeCloudMode();
				
			}
		});
		mWindow.surfaceText = (TextView) findViewById(R.id.preview_text);
		mWindow.surfaceTalk = (ImageView) findViewById(R.id.preview_talk);
		mWindow.surfaceRecord = (ImageView) findViewById(R.id.preview_record);
		// Demo channels get no record overlay; initMenu hides the record menu item too.
		if (mIsDemoCamera) {
			mWindow.surfaceRecord.setVisibility(View.GONE);
		}
		mWindow.surfacePlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openVideo(1);
			}
		});
		// Three GL views serve every page, with page n using view n % 3. Each view gets its own
		// gesture detector for digital zoom and PTZ gestures. Its size is set by pointing mWindow
		// at it before calling resertSurfaceViewSize.
		for (int i = 0; i < WINDOW_COUNT; i++) {
			mSurfaceView[i] = new BasicGLSurfaceView(this);
			mSurfaceView[i].init(this);
			mWindow.surfaceView = mSurfaceView[i];
			resertSurfaceViewSize();
			MyGestureListener gestureListener = new MyGestureListener();
			MyGestureDetectorClass detector = new MyGestureDetectorClass(this, gestureListener);
			mSurfaceView[i].setOnTouchListener(detector);
			// In landscape, taps toggle the top toolbar and the menu together, but only while a
			// stream is open and PTZ mode is off, since PTZ gestures drive the camera.
			mSurfaceView[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!mIsPortrait && mMediaHandle != null && !mIsCloudMode) {
						if (mPreviewTool.getVisibility() == View.VISIBLE) {
							mPreviewTool.setVisibility(View.GONE);
							mMenuLayout.setVisibility(View.GONE);
						}else{
							mPreviewTool.setVisibility(View.VISIBLE);
							mMenuLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				
			});

		}
		// After the loop, mWindow points at view 0 until a page is selected.
		mWindow.surfaceView = mSurfaceView[0];
		mCloudFlingImg = (ImageView) findViewById(R.id.fling_img);
	}
	
	/**
	 * 获取控件大小
	 */
	private void getSurfaceSize(){
	    // Recomputes mSurfaceRootWidth and mSurfaceRootHeight from the display and, once known,
	    // the video resolution. Callers then apply them with resertSurfaceViewSize.
	    Display display = getWindowManager().getDefaultDisplay(); 
	    int screenWidth = display.getWidth();
	    int screenHeight = display.getHeight();
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    mDensity = dm.density;
	    // Orientation is inferred from the display shape; a square display counts as portrait.
	    mIsPortrait = screenWidth <= screenHeight;
	    // Screens smaller than 480x800 in either orientation reserve 47 dp instead of 25.
	    if ((screenWidth < 480 && screenHeight < 800)
                || (screenWidth < 800 && screenHeight < 480)) {
                // 以480*320或800*480为屏幕分辨率
            	mLowSizeHeight = 47;
            }
	    if (mIsPortrait  ) {
	    	mSurfaceRootWidth = (int) screenWidth;
	    	// Portrait default height is the screen width minus the reserved dp converted to
	    	// pixels. Example: width 720, density 2 and 25 dp give 720 - 50 = 670.
	    	int num1 = (int) (mSurfaceRootWidth - mLowSizeHeight * mDensity);
	    	int num = num1;
	    	// Wider displays, whose width is more than 0.6 of their height, cap the default at
	    	// half the screen height.
	    	if (((float)screenWidth) / screenHeight > 0.6f) {
	    	    num = (int)(screenHeight * 0.5);
            }
	    	// Height the video would need at full width, plus the text bar. Example: a 720 px
	    	// width showing 1280x720 video with a 30 px bar gives 720 * 720 / 1280 + 30 = 435,
	    	// less than 670, so 435 is used.
	    	int num2 = mSurfaceRootWidth * mVideoHeight / mVideoWidth + mTextHeight;
	    	if (mVideoWidth == -1) {
	    	    mSurfaceRootHeight = num;
	    	}else{
	    	    mSurfaceRootHeight = num2 >= num ? num : num2;
	    	}
		} else {
			// In full screen, or before the resolution is known, landscape fills the whole
			// display.
			if (mIsFullScreen || mVideoWidth == -1) {
	            mSurfaceRootWidth = screenWidth;
	            mSurfaceRootHeight = screenHeight;
            }else{
                // Otherwise the video is fitted while keeping its aspect. Example on a 1280x720
                // display with 1280x960 video: aspect 0.75 asks for 960 px of height, more than
                // 720, so the height is 720 and the width 720 / 0.75 = 960.
                float videoAspect = ((float)mVideoHeight) / mVideoWidth;
                float newFVHeight = videoAspect * screenWidth;
                if (screenHeight > newFVHeight) {
                    mSurfaceRootWidth = screenWidth;
                    mSurfaceRootHeight = (int) newFVHeight;
                } else {
                    mSurfaceRootHeight = screenHeight;
                    mSurfaceRootWidth = (int) (screenHeight / videoAspect);
                }
            }
		}
	}

	/**
	 * 设置SurfaceView大小
	 */
	private void resertSurfaceViewSize() {
		// Applies the sizes from getSurfaceSize to the root container and to the GL view that
		// mWindow currently points at. The other GL views keep the size from their last call.
		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) mWindow.surfaceRoot .getLayoutParams();
		rootParams.width = mSurfaceRootWidth;
		rootParams.height = mSurfaceRootHeight;
		mWindow.surfaceRoot.setLayoutParams(rootParams);
		if (mIsPortrait) {
			// 底部文字宽度
			int surfaceWidth = rootParams.width;
			// In portrait the text bar sits below the video inside the root, so the GL view gets
			// the root height minus mTextHeight.
			int surfaceHeight = rootParams.height-mTextHeight;
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.width = surfaceWidth;
			params.height = surfaceHeight;
			mWindow.surfaceView.setLayoutParams(params);
		}else{
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.width = mSurfaceRootWidth;
			params.height = mSurfaceRootHeight;
			mWindow.surfaceView.setLayoutParams(params);
		}
	}
	
	/**
	 * 全屏
	 */
	private void getWidthScreen() {
	    // Switches to the landscape full-screen layout. The title, gallery, menu and toolbar are
	    // hidden and the preview fills the parent. The menu and toolbar are raised above the video
	    // with a translucent background, so a tap can reveal them.
	    mIsFullScreen = true;
	    // 底部点击按钮隐藏
	    mToLandScapeMode.setVisibility(View.GONE);
	    // 隐藏状态栏
	    Utils.setFullScreen(this);
	    // 隐藏title
	    mTitleLayout.setVisibility(View.GONE);
	    mGalleryLayout.setVisibility(View.GONE);
	    mPreviewLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    mMenuLayout.setVisibility(View.GONE);
	    mMenuLayout.setBackgroundResource(R.drawable.transparent_black);
	    mMenuLayout.bringToFront();
	    mWindow.surfaceTextLayout.setVisibility(View.GONE);
	    mPreviewTool.setVisibility(View.GONE);
	    mPreviewTool.bringToFront();
	    if (mIsCloudMode) {
	        mPreviewTool.setVisibility(View.GONE);
            mMenuLayout.setVisibility(View.GONE);
        }
	    
	    // Setting mIsFullScreen before getSurfaceSize makes landscape take the full display.
	    getSurfaceSize();
        resertSurfaceViewSize();
        
	    mRecordIconView.bringToFront();
	    // The menu icons are swapped to their landscape variants, each chosen from the current
	    // record, talk, sound and quality state.
	    mCaptureView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_capture_hor, 0, 0);
        if (mWindow.bRecording) {
            mRecordView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_recording_hor, 0, 0);
        }else{
            mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_record_hor, 0,
                    0);
        }
        if (mWindow.bTalking) {
            mTalkView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_talkon_hor, 0, 0);
        }else{
            mTalkView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_talkoff_hor, 0, 0);
        }
        if (mIsSoundOn) {
            mSoundView
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_soundon_hor, 0, 0);
        }else{
            mSoundView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_soundoff_hor, 0, 0);
        }
        if (mIsHighMode) {
            mModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_high_hor, 0, 0);
        }else{
            mModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_low_hor, 0, 0);
        }
	}
	/**
     * 竖屏
     */
    private void getHeightScreen() {
        // Restores the portrait layout: the text bar returns and the icons switch back to their
        // portrait variants.
        mToLandScapeMode.setVisibility(View.VISIBLE);
        Utils.quitFullScreen(this);
        mPreviewTool.setVisibility(View.GONE);
        mTitleLayout.setVisibility(View.VISIBLE);
        mGalleryLayout.setVisibility(View.VISIBLE);
        mMenuLayout.setBackgroundResource(R.drawable.main_menu_bg);
        mMenuLayout.setVisibility(View.VISIBLE);
        
        // Reuses the existing layout params and adds the BELOW and ABOVE rules, so the preview
        // sits between the title and the gallery bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreviewLayout.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.preview_title);
        params.addRule(RelativeLayout.ABOVE, R.id.preview_gallery_layout);
        mPreviewLayout.setLayoutParams(params);
        mPreviewLayout.bringToFront();
        mWindow.surfaceTextLayout.setVisibility(View.VISIBLE);
        getSurfaceSize();
        resertSurfaceViewSize();
        mRecordIconView.setVisibility(View.GONE);
        mCaptureView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_capture, 0, 0);
        if (mWindow.bRecording) {
            mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_recording, 0, 0);
        }else{
            mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_record, 0, 0);
        }
        if (mWindow.bTalking) {
            mTalkView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_talkon, 0, 0);
        }else{
            mTalkView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_talkoff, 0, 0);
        }
        if (mIsSoundOn) {
            mSoundView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_soundon, 0, 0);
        }else{
            mSoundView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_soundoff, 0, 0);
        }
        if (mIsHighMode) {
            mModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_high, 0, 0);
        }else{
            mModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_low, 0, 0);
        }
    }

	/**
	 * 初始化PriViewPager
	 */
	private void initPreViewPager() {
		mPreViewPager = (ControlViewPager) findViewById(R.id.preview_viewpager);
		mPreviewAdapter = new PreviewAdapter();
		mPreViewPager.setAdapter(mPreviewAdapter);
		mPreViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			    // Any page change stops the current stream first. The new channel is opened later
			    // by the debounce, or directly by the gallery.
			    closeVideo();
				mPosition = position;
				// Example: page 4 plays in GL view 1 (4 % 3), the same view as page 1.
				mCurrentWindow = position % 3;
				mWindow.surfaceView = mSurfaceView[mCurrentWindow];
				mGallery.setSelection(position);
				mWindow.surfaceText.setText(mChannelList.get(position).name);
				String picPath = mChannelList.get(position).picPath;
				
				// A page change caused by setPreviewIndex with set true consumes the flag and
				// skips scheduling, since openCamera is already opening that channel.
				if (mIsCodeSend) {
					mIsCodeSend = false;
				}else{
					// Swipe debounce: the first swipe schedules OPEN_CAMERA 1500 ms later. Each
					// swipe within 1500 ms of the previous one cancels and reschedules it, so only
					// the page where swiping stopped is opened.
					if (mStartTime == 0) {
						mHandler.sendEmptyMessageDelayed(OPEN_CAMERA, DELAY_TIME);
						mStartTime = System.currentTimeMillis();
					}else {
						long now = System.currentTimeMillis();
						if (now - mStartTime < DELAY_TIME) {
							mHandler.removeMessages(OPEN_CAMERA);
							mStartTime = now;
							mHandler.sendEmptyMessageDelayed(OPEN_CAMERA, DELAY_TIME);
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
                // When the pager settles (offset 0) on the last or first page, a hint toast says
                // no more channels lie that way. This fires on each such scroll callback.
                if (position == mChannelList.size() - 1 && arg2 == 0 ) {
                    DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.slide_last);
                } else if (position == 0 && arg2 == 0) {
                    DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.slide_first);
                }
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
	}

	private void initGallery() {
		mGalleryLayout = findViewById(R.id.preview_gallery_layout);
		View galleryControl = findViewById(R.id.preview_gallery_control);
		galleryControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle shows or hides the thumbnail strip and keeps the highlighted
				// thumbnail on the playing channel.
				if (mGallery.getVisibility() == View.VISIBLE) {
					mGallery.setVisibility(View.GONE);
					v.setBackgroundResource(R.drawable.gallery_up);
					mRootView.setBackgroundResource(0);
					mRootView.setBackgroundResource(R.drawable.video_bg);
					mRootView.invalidate();
					
				}else{
					mGallery.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.gallery_down);
				}
				mAdapter.setSelectPosition(mPosition);
				mAdapter.notifyDataSetChanged();
				mGallery.setSelection(mPosition);
			}
		});
		mGallery = (Gallery) findViewById(R.id.preview_gallery);
		// The gallery shares mChannelList with the pager, so a gallery position and a page index
		// name the same channel.
		mAdapter = new GalleryAdapter(getApplicationContext(), mChannelList, ((App)getApplication()).getCachePath());
		mAdapter.setSelectPosition(mPosition);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps within 1000 ms of the last accepted one are ignored.
				if (mStartGallayTime == 0) {
					mStartGallayTime = System.currentTimeMillis();
				}else{
					long time = System.currentTimeMillis();
					if (time - mStartGallayTime < 1000) {
						Log.e("点击Gallery", "2秒之内");
						return;
					}else {
						mStartGallayTime = System.currentTimeMillis();
					}
				}
				// Offline channels only get a toast. Online ones are opened directly, and the
				// pager is moved to match.
				ChannelInfo info = mChannelList.get(position);
				if (info.isOnline != 1) {
					DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.service_error_DeviceNotOnline);
				}else{
					openCamera(position, true);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initMenu() {
		mMenuLayout = findViewById(R.id.preview_menu);
		mSoundView = (TextView) findViewById(R.id.preview_menu_sound);
		mSoundView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeSound((TextView) v);
			}
		});
		mCaptureView = (TextView) findViewById(R.id.preview_menu_snapshot);
		mCaptureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				capture();
			}
		});
        mTalkView = (TextView) findViewById(R.id.preview_menu_talk);
        mTalkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                talk();
            }
        });
        mRecordView = (TextView) findViewById(R.id.preview_menu_record);
        mRecordView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                record();
            }
        });
        mModeView = (TextView) findViewById(R.id.preview_menu_mode);
        mModeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeModeInThread((TextView) v);
            }
        });
        // Demo cameras keep only the sound button. mIsHighMode is set true, so play requests
        // stream type 0.
        if (mIsDemoCamera) {
            mCaptureView.setVisibility(View.GONE);
            mRecordView.setVisibility(View.GONE);
            mModeView.setVisibility(View.GONE);
            mTalkView.setVisibility(View.GONE);
            mIsHighMode = true;
        }
	}

	/**
	 * Opens the channel at a position in mChannelList. Nothing happens when that channel is
	 * already the current one and a stream is open.
	 */
	private void openCamera(int position, boolean set) {
		if (position != mPosition || mHandler == null || mMediaHandle == null) {
            closeVideo();
            mCurrentChannel = mChannelList.get(position);
            DeviceInfo info;
            if (mIsDemoCamera) {
                info = DemoInfoHelper.getInstance().mDeviceMap.get(mCurrentChannel.deviceCode);
            }else{
                info = UserInfoHelper.getInstance().getDevice(mCurrentChannel.deviceCode);
            }
            // Server address, port, device and channel are refreshed from the channel's device
            // record. If the record is missing, they keep the previous channel's values.
            if (info != null) {
                mServer_Addr = info.DMSIp;
                mServer_Port = info.DMSPort;
                mDeviceID = info.deviceCode;
                mChannel = mCurrentChannel.num;
				isEncrypt = info.isEncrypt;
            }
            mPosition = position;
            mAdapter.setSelectPosition(mPosition);
            // set is true for gallery taps, which also move the pager. The OPEN_CAMERA path passes
            // false because the pager is already there.
            if (set) {
                setPreviewIndex(mPosition, true);
            }
            // Playback also depends on the device's current scene: null shows a failure toast,
            // "private" refuses playback, and anything else opens with a single attempt.
            String mode = Utils.getDeviceCurrentScene(info);
            if(mode == null){
                DialogHelper.instance().showToast(this, R.string.get_failed);
            }else if(mode.equals("private")){
                DialogHelper.instance().showToast(this, R.string.cannot_watch_video_in_private_period);
            }else{
            	openVideo(1);
            }
        }
	}
	
	/**
	 * 关闭视频
	 */
	private void closeVideo() {
	    // Teardown order: PTZ mode and digital zoom are reset, recording, talk and the flow timer
	    // are stopped, and then the SDK stream is closed. This may run on a worker thread through
	    // play, which is why stopRecord and stopTalk post their view changes with runOnUiThread.
	    if (mIsCloudMode) {
	        closeCloudMode();
        }
	    stopEPTZ();
	    stopRecord();
	    stopTalk();
		stopFlowTask();
		mNoFlowCount = 0;
        if (mMediaHandle != null) {
        	AVPlatformSDK.stopRecord(mMediaHandle);
            boolean clole = AVPlatformSDK.closeMedia(mMediaHandle);
            if (!clole) {
            	mDialogHelper.showToast(VideoPreviewActivity.this, R.string.vpba_close_fail);
            }
            // Clearing the handle marks that no stream is open. CLOSE_SUCCESS is posted only when
            // a stream was actually closed.
            mMediaHandle = null;
            mHandler.sendEmptyMessage(CLOSE_SUCCESS);
        }
    }

	/**
	 * 打开视频
	 */
	private void openVideo(final int count) {
	    if (!mIsResume) {
            return;
        }
		// Only one open runs at a time; a request while the open thread is alive is dropped.
		if (mOPenThread == null || !mOPenThread.isAlive()) {
		    cancelThread();
			// Traffic alarm: send plus rev from "shadow_traffic" is compared against max. Example:
			// max 100, send 60 and rev 50 give 110 >= 100, so the dialog appears. A max of 0
			// disables the check.
			final SharedPreferences preferences = this.getSharedPreferences("shadow_traffic", MODE_PRIVATE);
            boolean needAlarm = preferences.getBoolean("needAlarm", false);
            long send = preferences.getLong("send", 0);
            long rev = preferences.getLong("rev", 0);
            long max = preferences.getLong("max", 0);
            if (needAlarm && max != 0 && send + rev >= max) {
                dismissDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                mFlowDialog = builder.create();
                mFlowDialog.show();
                View view = View.inflate(getApplicationContext(), R.layout.traffic_alarm, null);
                View continueView = view.findViewById(R.id.traffic_alarm_continue);
                // Continue turns needAlarm off so the warning does not reappear, then plays.
                // Cancel just closes the dialog and leaves the stream closed.
                continueView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("needAlarm", false);
                        editor.commit();
                        playVideo(count);
                    }
                });
                View cancelView = view.findViewById(R.id.traffic_alarm_cancel);
                cancelView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                mFlowDialog.setContentView(view);
            }else{
                playVideo(count);
            }
		}
	}
	
	/**
	 * count is the number of open attempts. The two branches differ only in which device map they
	 * read. The device must be online (isOnline 1); otherwise only a toast is shown.
	 */
	private void playVideo(final int count){
		if (mIsDemoCamera) {
        	DeviceInfo device = DemoInfoHelper.getInstance().mDeviceMap.get(mDeviceID);
        	if (device.isOnline != 1) {
        		DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.service_error_DeviceNotOnline);
			}else {
				boolean open;
			    // More than one attempt means a reconnect, which shows the reconnect progress
			    // text. Nothing starts if showProgressDialog returns false.
			    if (count > 1) {
			        open = mDialogHelper.showProgressDialog(this, false, R.string.reconnect_try);
                }else{
                    open = mDialogHelper.showProgressDialog(this, false);
                }
			    if (open) {
			        mOPenThread = new Thread(){
			            @Override
			            public void run() {
			                boolean reconnect = false;
			                if (count > 1) {
			                    reconnect = true;
			                }
			                boolean play = false;
			                // Attempts stop at the first success. Example with count 3: fail,
			                // fail, success ends after the third call with no error shown.
			                for (int i = 0; i < count; i++) {
			                    play = play(reconnect);
                                if (play) {
                                    break;
                                }
                            }
                            // In reconnect mode play stays silent on each failed attempt. A single
                            // PLAY_FAILED and a reconnect-failed toast follow only when every
                            // attempt failed.
                            if (reconnect && !play) {
                                mHandler.sendEmptyMessage(PLAY_FAILED);
                                mDialogHelper.showToast(VideoPreviewActivity.this, R.string.reconnect_failed);
                            }
			                mDialogHelper.dismissProgressDialog();
			            }
			        };
			        mOPenThread.start();
                }
			}
		}else{
		    DeviceInfo device = UserInfoHelper.getInstance().getDevice(mDeviceID);
    		if (device.isOnline != 1) {
    			DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.service_error_DeviceNotOnline);
    		}else {
    		    boolean open;
    		    if (count > 1) {
    		        open = mDialogHelper.showProgressDialog(this, false, R.string.reconnect_try);
    		    }else{
    		        open = mDialogHelper.showProgressDialog(this, false);
    		    }
    		    if (open) {
                    mOPenThread = new Thread(){
                        @Override
                        public void run() {
                            boolean reconnect = false;
                            if (count > 1) {
                                reconnect = true;
                            }
                            boolean play = false;
                            for (int i = 0; i < count; i++) {
                                play = play(reconnect);
                                if (play) {
                                    break;
                                }
                            }
                            if (reconnect && !play) {
                                mHandler.sendEmptyMessage(PLAY_FAILED);
                                mDialogHelper.showToast(VideoPreviewActivity.this, R.string.reconnect_failed);
                            }
                            mDialogHelper.dismissProgressDialog();
                        }
                    };
                    mOPenThread.start();
    		    }
            }
		}
	}
	
	/**
	 * Opens the current channel once. Any previous stream is closed, then stream type 0 is
	 * requested in high mode and type 1 otherwise. PLAY_SUCCESS, or outside reconnects
	 * PLAY_FAILED, is posted for the UI.
	 */
	private boolean play(boolean isReconnect){
	    closeVideo();
        boolean retValue;
        if (mIsHighMode) {
        	retValue = openMedia(0);
        }else{
        	retValue = openMedia(1);
        }
        if (!retValue) {
        	if (!isReconnect) {
        		mHandler.sendEmptyMessage(PLAY_FAILED);
			}
        	return false;
        }else{
        	mHandler.sendEmptyMessage(PLAY_SUCCESS);
        }
        return true;
	}
	
	/**
	 * Fills the SDK open request from the current channel fields and the GL view mWindow points
	 * at, and registers this activity for SDK callbacks. mode is the stream type. Returns whether
	 * a stream is now open.
	 */
	private boolean openMedia(int mode){
		boolean open = true;
		mIsDeviceNotFound = false;
		AVP_IN_OpenMedia openinParam = new AVP_IN_OpenMedia();
        openinParam.serverAddr = mServer_Addr;
        openinParam.serverPort = mServer_Port;
        openinParam.deviceID = mDeviceID;
        openinParam.channelID = mChannel;
        openinParam.isEncrypt = isEncrypt;
        openinParam.playListener = this;
        // The SDK renders into this view, so mWindow.surfaceView must already point at the page's
        // view.
        openinParam.playView = (IPlayView)mWindow.surfaceView;

        openinParam.streamType = mode;
        openinParam.timeout = mTimeOut;
        // Demo cameras use p2pType -1; others take it from the user's device record.
        if (mIsDemoCamera) {
            openinParam.p2pType = -1;
        }else{
        	openinParam.p2pType = UserInfoHelper.getInstance().getDevice(mDeviceID).p2pType;
        }
        mOpenOutParam = new AVP_OUT_OpenMedia();
        open = AVPlatformSDK.openMedia(openinParam, mOpenOutParam);
        if (open) {
        	mMediaHandle = mOpenOutParam.mediaHandle;
        	// If the activity began finishing during the open, the new stream is closed at once
        	// and reported as failed.
        	if (isFinishing()) {
        		closeVideo();
        		return false;
        	}
        	// Each open restarts the flow counters and the once-a-second FLOW_REFRESH timer, and
        	// re-applies the user's sound choice.
        	startFlowTask();
        	if (mIsSoundOn) {
				AVPlatformSDK.openAudio(mMediaHandle);
			}
		}else {
			open = false;
		}
		return open;
	}
	
	/**
	 * Toggles live audio at most once per 1000 ms, and only with an open stream. Audio and talk
	 * exclude each other: turning sound on first stops talk, and startTalk turns sound off.
	 */
	private void changeSound(TextView soundView){
		if (mMediaHandle != null) {
			if (mStartVoiceTime == 0) {
				mStartVoiceTime = System.currentTimeMillis();
			}else{
				long time = System.currentTimeMillis();
				if (time - mStartVoiceTime < 1000) {
					return;
				}else {
					mStartVoiceTime = System.currentTimeMillis();
				}
			}
			if (mIsSoundOn) {
				AVPlatformSDK.closeAudio(mMediaHandle);
				if (mIsPortrait) {
				    soundView.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.menu_soundoff, 0, 0);
                }else{
                    soundView.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.menu_soundoff_hor, 0, 0);
                }
				mIsSoundOn = false;
			}else{
			    if(mWindow.bTalking){
			        stopTalk();
			    }
				AVPlatformSDK.openAudio(mMediaHandle);
				if (mIsPortrait) {
				    soundView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_soundon, 0, 0);
                }else{
                    soundView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_soundon_hor,
                            0, 0);
                }
				mIsSoundOn = true;
			}
		}
	}
	
	/**
	 * Saves a still of the current frame, at most once per 1000 ms, while a stream is open and
	 * playing. The "refresh_image" broadcast goes out before the storage checks.
	 */
	private void capture(){
		if (mMediaHandle != null && mWindow.bPlaying) {
			if (mStartCaptureTime == 0) {
				mStartCaptureTime = System.currentTimeMillis();
			}else{
				long time = System.currentTimeMillis();
				if (time - mStartCaptureTime < 1000) {
					return;
				}else {
					mStartCaptureTime = System.currentTimeMillis();
				}
			}
			sendBroadcast();
            // Requires mounted external storage and free space as judged by Utils.checkSDCard;
            // otherwise a toast explains why.
            if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){//判断SD卡的挂载状态
            	DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.common_msg_no_sdcard);
	        }else if(!Utils.checkSDCard()){//判断是否有空间
	        	DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.common_msg_sdcard_full);
	        }else{
	        	// Path type 0 is used for snapshots; startRecord uses type 1.
	        	String filePath =  Utils.getCapturePath(this.getApplicationInfo().packageName, 0 , mCurrentChannel.name);
	        	AVP_IN_SnapLocalPicture inParam = new AVP_IN_SnapLocalPicture();
	        	inParam.savePath = filePath;
	        	inParam.quality = 100;
	        	AVP_OUT_SnapLocalPicture outParam = new AVP_OUT_SnapLocalPicture();
	        	boolean flag = AVPlatformSDK.snapLocalPicture(mMediaHandle, inParam, outParam);
	        	// The shutter sound plays only on success, but the media scanner is asked to index
	        	// the path either way.
	        	if (flag) {
	        		mMusicCapture.playSound(0, 0);
	        	}
	        	MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
	        }
		}
	}
	
    /**
     * Toggles a two-way talk session, with the 2000 ms debounce and the same open-and-playing
     * precondition as capture.
     */
    private void talk(){
        if (mMediaHandle != null && mWindow.bPlaying) {
            if (mStartTalkTime == 0) {
                mStartTalkTime = System.currentTimeMillis();
            }else{
                long time = System.currentTimeMillis();
                if (time - mStartTalkTime < mClickTime) {
                    return;
                }else {
                    mStartTalkTime = System.currentTimeMillis();
                }
            }
            if (mWindow.bTalking) {
                stopTalk();
            }else{
                startTalk();
            }
        }
    }
    
    /**
     * The talk request runs on a new thread. The progress dialog is shown here, and that thread
     * dismisses it when done.
     */
    private void startTalk(){
        DialogHelper.instance().showProgressDialog(this, false, R.string.talk_opening);
        if (mIsSoundOn) {
        	AVPlatformSDK.closeAudio(mMediaHandle);
            mSoundView.setCompoundDrawablesWithIntrinsicBounds(0,
    				    mIsPortrait ? R.drawable.menu_soundoff : R.drawable.menu_soundoff_hor, 0, 0);
        	mIsSoundOn = false;
        }
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                AVP_IN_Talk inParam = new AVP_IN_Talk();
                inParam.serverAddr = mServer_Addr;
                inParam.serverPort = mServer_Port;
                inParam.deviceID = mDeviceID;
                inParam.channelID = mChannel;
                inParam.isEncrypt = isEncrypt;
                inParam.timeout = mTimeOut;
                inParam.playListener = VideoPreviewActivity.this;
                if (mIsDemoCamera) {
                	inParam.p2pType = -1;
				}else{
					inParam.p2pType = UserInfoHelper.getInstance().getDevice(mDeviceID).p2pType;
				}
                AVP_OUT_Talk outParam = new AVP_OUT_Talk();
                // On success the talk handle is kept for stopTalk and onPlayDisConnect, and
                // bTalking is set before the UI update. On failure the SDK error code is turned
                // into a message.
                boolean talk = AVPlatformSDK.startTalk(inParam, outParam);
                final int errorCode = outParam.errorCode;
                if (talk) {
                    mTalkHandle = outParam.talkHandle;
                    mWindow.bTalking = true;
                    runOnUiThread(new Runnable() {
        				
        				@Override
        				public void run() {
        					if (mIsPortrait) {
        					    mTalkView.setCompoundDrawablesWithIntrinsicBounds(0,
        								R.drawable.menu_talkon, 0, 0);
                            }else{
                                mTalkView.setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.menu_talkon_hor, 0, 0);
                            }
        					DialogHelper.instance().showToast(
        							VideoPreviewActivity.this,R.string.talk_open);
        					// 开启对讲界面
        					mTalkLayout.setVisibility(View.VISIBLE);
        				}
        			});
                }else {
                    runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogHelper.instance().showToast(
									VideoPreviewActivity.this,
									MsgHelper.instance().getPlatformMsg(
											errorCode));
						}
					});
                    
                }
                DialogHelper.instance().dismissProgressDialog();
            }
        }).start();
    }
    
    /**
     * Ends a talk session if one is open and resets the push-to-talk state. It may be called from
     * closeVideo on a worker thread, so the views are updated through runOnUiThread.
     */
    private void stopTalk() {
        if (mTalkHandle != null) {
            AVPlatformSDK.stopTalk(mTalkHandle);
            mTalkHandle = null;
            DialogHelper.instance().showToast(this, R.string.talk_close);
        }
        mWindow.bTalking = false;
        stopRecordLightAnimation();
        // Setting the state to RECORD_ED also stops the push-to-talk timing thread, whose loop
        // runs only while the state is RECORD_ING.
        mRecord_State = RECORD_ED;
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mIsPortrait) {
					mTalkView.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.menu_talkoff, 0, 0);
				} else {
					mTalkView.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.menu_talkoff_hor, 0, 0);
				}
				// 隐藏对讲界面
				mTalkLayout.setVisibility(View.GONE);

			}
		});
    }

    /**
     * Toggles local recording, with the 2000 ms debounce, while a stream is open and playing.
     */
    private void record(){
		if (mMediaHandle != null && mWindow.bPlaying) {
			if (mStartRecordTime == 0) {
				mStartRecordTime = System.currentTimeMillis();
			}else{
				long time = System.currentTimeMillis();
				if (time - mStartRecordTime < mClickTime) {
					return;
				}else {
					mStartRecordTime = System.currentTimeMillis();
				}
			}
			if (mWindow.bRecording) {
				stopRecord();
			}else{
				startRecord();
			}
		}
	}

	private void startRecord() {
	    sendBroadcast();
	    if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){//判断SD卡的挂载状态
        	DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.common_msg_no_sdcard);
        }else if(!Utils.checkSDCard()){//判断是否有空间
        	DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.common_msg_sdcard_full);
        }else{
        	boolean record = false;
	        // Recording first snaps a still at the type-1 path, then records to the same name with
	        // the extension replaced by .dav. Example: a path ending "cam1.jpg" records to
	        // "cam1.dav". Recording is only started if the snapshot succeeded.
	        String filePath =  Utils.getCapturePath(this.getApplicationInfo().packageName, 1 , mCurrentChannel.name);
	        String recordPath = filePath.substring(0, filePath.lastIndexOf(".")) + ".dav";
		    AVP_IN_SnapLocalPicture inParam = new AVP_IN_SnapLocalPicture();
	        inParam.savePath = filePath;
	        inParam.quality = 100;
	        AVP_OUT_SnapLocalPicture outParam = new AVP_OUT_SnapLocalPicture();
	        boolean flag = AVPlatformSDK.snapLocalPicture(mMediaHandle, inParam, outParam);
	        if (flag) {
	        	AVP_IN_Record inReParam = new AVP_IN_Record();
                inReParam.savePath = recordPath;
                AVP_OUT_Record outReParam = new AVP_OUT_Record();
                record = AVPlatformSDK.startRecord(mMediaHandle, inReParam, outReParam);
                if (mIsPortrait) {
                    mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_recording, 0, 0);
                }else{
                    mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_recording_hor, 0, 0);
                }
	        }
			// A started recording gets a timer that posts RECORDREFRESH every second for the
			// blinking icon. The timer and task are handed to mWindow.startRecord.
			if (record) {
				Timer timer = new Timer();
				TimerTask timerTask = new FreshTimerTask(RECORDREFRESH);
				timer.scheduleAtFixedRate(timerTask, 0, 1000);
				mWindow.startRecord(timer, timerTask);
			}
        }
	}
	
	/**
	 * Stops the SDK recording whenever a stream is open, even if none was running. The record
	 * icons are reset on the UI thread, and any queued RECORDREFRESH ticks are dropped.
	 */
	private void stopRecord(){
		if (mMediaHandle != null) {
			AVPlatformSDK.stopRecord(mMediaHandle);
            runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWindow.stopRecord();
					if (mIsPortrait) {
					    mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_record, 0, 0);
                    }else{
                        mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_record_hor, 0, 0);
                    }
					mRecordIconView.setVisibility(View.GONE);
					if (mHandler != null) {
						mHandler.removeMessages(RECORDREFRESH);
					}
				}
			});
		}
	}
	
	/**
	 * Broadcast with the action "refresh_image", sent before every snapshot or recording attempt.
	 */
	private void sendBroadcast() {
        Intent intent = new Intent("refresh_image");
        sendBroadcast(intent);
	}
	 
	/**
	 * Switches stream quality on a worker thread. PLAY_SUCCESS is sent only when the new
	 * openMedia succeeded; otherwise PLAY_FAILED is sent and the mode stays as it was.
	 */
	private void changeModeInThread(final TextView modeView){
        // Same single-thread rule as openVideo. The stream is closed on the calling thread before
        // the worker reopens it in the other mode.
        if (mOPenThread == null || !mOPenThread.isAlive()) {
            cancelThread();
            mDialogHelper.showProgressDialog(this, false, R.string.switch_play_mode);
            closeVideo();
            mOPenThread = new Thread() {
                @Override
                public void run() {
                    if (mIsHighMode) {
                    	if (!openMedia(1)) {
                    		mHandler.sendEmptyMessage(PLAY_FAILED);
                    		mDialogHelper.dismissProgressDialog();
                    		return;
                    	}
                    	mHandler.post(new Runnable() {
                            
							@Override
							public void run() {
								modeView.setText(R.string.video_menu_mode_normal);
			                	if (mIsPortrait) {
			                	    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_low, 0, 0);
                                }else{
                                    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_low_hor, 0, 0);
                                }
			                    mIsHighMode = false;
							}
						});
                    }else {
                    	if (!openMedia(0)) {
                    		mHandler.sendEmptyMessage(PLAY_FAILED);
                    		mDialogHelper.dismissProgressDialog();
                    		return;
                    	}
                    	mHandler.post(new Runnable() {
                            
							@Override
							public void run() {
								modeView.setText(R.string.video_menu_mode_high);
			                	if (mIsPortrait) {
			                	    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_high, 0, 0);
                                }else{
                                    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_high_hor, 0, 0);
                                }
			                    mIsHighMode = true;
							}
						});
                    }
                    // Reached only after a successful reopen. The mode label update is posted
                    // before PLAY_SUCCESS, so the handler runs them in that order.
                    mHandler.sendEmptyMessage(PLAY_SUCCESS);
                    mDialogHelper.dismissProgressDialog();
                }
            };
            mOPenThread.start();
        }
    }

	/**
	 * Variant of the quality switch that closes and reopens on the calling thread and posts
	 * PLAY_SUCCESS after the reopen.
	 */
	private void channgeMode(TextView modeView){
	    if (mMediaHandle != null && mMediaHandle != null && mWindow.bPlaying) {
	    	if (mStartModeTime == 0) {
	    		mStartModeTime = System.currentTimeMillis();
			}else{
				long time = System.currentTimeMillis();
				if (time - mStartModeTime < mClickTime) {
					return;
				}else {
					mStartModeTime = System.currentTimeMillis();
				}
			}
            stopRecord();
            if (mIsHighMode) {
            	AVPlatformSDK.closeMedia(mMediaHandle);
            	mMediaHandle = null;
            	openMedia(1);
            	modeView.setText(R.string.video_menu_mode_normal);
            	if (mIsPortrait) {
            	    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_low, 0, 0);
                }else{
                    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_low_hor, 0, 0);
                }
                mIsHighMode = false;
            }else {
            	AVPlatformSDK.closeMedia(mMediaHandle);
            	mMediaHandle = null;
            	openMedia(0);
            	modeView.setText(R.string.video_menu_mode_high);
            	if (mIsPortrait) {
            	    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_high, 0, 0);
                }else{
                    modeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_high_hor, 0, 0);
                }
                mIsHighMode = true;
            }
            mHandler.sendEmptyMessage(PLAY_SUCCESS);
        }
    }
	
    /**
     * Toggles PTZ mode, which is allowed only while playing and, in landscape, only with the
     * toolbar hidden. In PTZ mode the pager gets a 1 px orange border and stops paging, so swipes
     * steer the camera instead of changing channels.
     */
    private void channgeCloudMode() {
        if (mMediaHandle != null && mWindow.bPlaying && (mIsPortrait || mPreviewTool.getVisibility() != View.VISIBLE)) {
            if (mIsCloudMode) {
                mPreViewPager.setBackgroundColor(0);
                mPreViewPager.setPadding(0, 0, 0, 0);
                mPreviewCloud.setBackgroundResource(R.drawable.cloud_on);
                mPreViewPager.setFling(true);
                DialogHelper.instance()
                        .showToast(VideoPreviewActivity.this, R.string.vpa_close_ptz);
            } else {
                // Any digital zoom is reset before PTZ mode starts; the touch handler sends
                // gestures either to PTZ or to digital zoom, not both.
                stopEPTZ();
                mPreViewPager.setBackgroundColor(Color.rgb(237, 109, 0));
                mPreViewPager.setPadding(1, 1, 1, 1);
                mPreviewCloud.setBackgroundResource(R.drawable.cloud_off);
                mPreViewPager.setFling(false);
                DialogHelper.instance().showToast(VideoPreviewActivity.this, R.string.vpa_open_ptz);
            }
            mIsCloudMode = !mIsCloudMode;
        }
    }
	
	/**
	 * Forces PTZ mode off and restores the pager look, with no playing check or toast; closeVideo
	 * and the stall check use it.
	 */
	private void closeCloudMode() {
        mPreViewPager.setBackgroundColor(0);
        mPreViewPager.setPadding(0, 0, 0, 0);
        mPreviewCloud.setBackgroundResource(R.drawable.cloud_on);
        mPreViewPager.setFling(true);
        mIsCloudMode = false;
    }
    
	// 显示指令图标
	private void showFlingIcon(Cloud cloud, boolean isLongClick){
	    // The command is sent first, on the thread pool. The rest only places the arrow icon at
	    // the edge or centre matching the direction.
	    sendCloudCommand(cloud, isLongClick);
	    RelativeLayout.LayoutParams layoutParams = null;
        switch(cloud){
        case up://上
            mCloudFlingImg.setImageResource(R.drawable.fling_up);
            layoutParams = new RelativeLayout.LayoutParams(
            	    RelativeLayout.LayoutParams.WRAP_CONTENT,
            	    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case down://下
            mCloudFlingImg.setImageResource(R.drawable.fling_down);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case left://左
            mCloudFlingImg.setImageResource(R.drawable.fling_left);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case right://右
            mCloudFlingImg.setImageResource(R.drawable.fling_right);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case leftUp://左上
            mCloudFlingImg.setImageResource(R.drawable.fling_leftup);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case rightUp://右上
            mCloudFlingImg.setImageResource(R.drawable.fling_rightup);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case leftDown://左下
            mCloudFlingImg.setImageResource(R.drawable.fling_leftdown);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case RightDown://右下
            mCloudFlingImg.setImageResource(R.drawable.fling_rightdown);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case zoomin://放大
            mCloudFlingImg.setImageResource(R.drawable.flingin);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        case zoomout://缩小
            mCloudFlingImg.setImageResource(R.drawable.flingout);
            layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCloudFlingImg.setLayoutParams(layoutParams);
            mCloudFlingImg.setVisibility(View.VISIBLE);
            break;
        }
        //单击控制短的时间停留
        if (!isLongClick) {
            // A fling or pinch shows its icon for 500 ms. A long press keeps it until the finger
            // lifts and the touch handler sends the stop command.
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (!isFinishing()) {
                        dismissCloud();
                    }
                    
                }
            }, 500);
        }
	}

	/**
	 * 发送云台指令
	 * @param cloud
	 */
	private void sendCloudCommand(final Cloud cloud, final boolean isLongClick){
		// Runs on the shared thread pool to keep the SDK call off the main thread. A fling moves 4
		// steps for 500 ms; a long press moves 2 steps with duration -1 until stopCloudCommand.
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				AVP_IN_PTZCtrl inParam = new AVP_IN_PTZCtrl();
	            inParam.serverAddr = mServer_Addr;
	            inParam.serverPort = mServer_Port;
	            inParam.deviceID = mDeviceID;
	            inParam.channelID = mChannel;
	            inParam.operation = "move";
	            inParam.duration = 500;
	            int length = 4;
	            if (isLongClick) {
                    length = 2;
                    inParam.duration = -1;
	            }
	            // nH carries the left/right sign (left negative) and nV the up/down sign (down
	            // negative). Diagonals set both. zoomin sends fZ 0.5 and zoomout 2.0.
	            switch (cloud) {
				case up:
					inParam.nV = length;
					break;
				case down:
					inParam.nV = -length;
					break;
				case left:
					inParam.nH = -length;
					break;
				case right:
					inParam.nH = length;
					break;
				case leftUp:
					inParam.nH = -length;
					inParam.nV = length;
					break;
				case rightUp:
                    inParam.nH = length;
                    inParam.nV = length;
					break;
				case leftDown:
                    inParam.nH = -length;
                    inParam.nV = -length;
					break;
				case RightDown:
                    inParam.nH = length;
                    inParam.nV = -length;
					break;
				case zoomin:
				    inParam.fZ = 0.5;
                    break;
                case zoomout:
                    inParam.fZ = 2.0;
                    break;
				default:
					break;
				}
	            AVP_OUT_PTZCtrl outParam = new AVP_OUT_PTZCtrl();
	            AVPlatformSDK.ptzControl(inParam, outParam);
			}
		});
	}

	/**
	 * 停止发送
	 */
	private void stopCloudCommand() {
		// Sends a "move" with no direction or duration set; the touch handler sends it when a
		// long-press move ends.
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				AVP_IN_PTZCtrl inParam = new AVP_IN_PTZCtrl();
		        inParam.serverAddr = mServer_Addr;
		        inParam.serverPort = mServer_Port;
		        inParam.deviceID = mDeviceID;
		        inParam.channelID = mChannel;
		        inParam.operation = "move";
		        AVP_OUT_PTZCtrl outParam = new AVP_OUT_PTZCtrl();
		        AVPlatformSDK.ptzControl(inParam, outParam);
			}
		});
	}
	
	/**
	 * Ends any digital pan and resets the zoom transform of the current player, if a play handle
	 * exists.
	 */
	private void stopEPTZ(){
	    if (mMediaHandle != null && ((Player)mMediaHandle).mPlayHandle != null) {
	        EPTZUtil.stopEPTZ(((Player)mMediaHandle).mPlayHandle);
	        EPTZUtil.setIdentity(((Player)mMediaHandle).mPlayHandle);
        }
	}
	
	/**
	 * Directions and zooms understood by showFlingIcon and sendCloudCommand.
	 */
	enum Cloud {
		up, down, left, right, leftUp, rightUp, leftDown, RightDown, zoomin, zoomout
	};

	/**
	 * Timer tasks run on the Timer's own thread, so this task only forwards its code to mHandler,
	 * which does the view work on the main thread.
	 */
	class FreshTimerTask extends TimerTask {
		private int mNo;

		public FreshTimerTask(int no) {
			mNo = no;
		}

		@Override
		public void run() {
			if (mHandler != null) {
				Message m = mHandler.obtainMessage();
				m.what = mNo;
				mHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Only a finished open thread is released, clearing the way for the next open.
	 */
	private void cancelThread() {
		if (mOPenThread != null && !mOPenThread.isAlive()) {
			try {
				// join runs only once the open thread has ended, so the calling thread never
				// waits; a still-running open closes its own stream if the activity is finishing.
				mOPenThread.join();
				mOPenThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the traffic dialog if it is showing and hides the PTZ arrow.
	 */
	private void dismissDialog(){
		if (mFlowDialog != null && mFlowDialog.isShowing()) {
			mFlowDialog.dismiss();
			mFlowDialog = null;
		}
		dismissCloud();
	}
	
	private void dismissCloud(){
		if (mCloudFlingImg.getVisibility() == View.VISIBLE) {
			mCloudFlingImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Moves the pager and repoints mWindow at the matching GL view. set marks the resulting page
	 * change as already handled.
	 */
	private void setPreviewIndex(int position, boolean set){
		mIsCodeSend = set;
		mPreViewPager.setCurrentItem(position);
		mWindow.surfaceView = mSurfaceView[position % 3];
	}
	
	/**
	 * Shared shutdown: clears the PTZ border and dialogs, releases a finished open thread, closes
	 * the stream, then logs out of the SDK. Both the back button and onDestroy run it.
	 */
	private void clear() {
	    mPreViewPager.setBackgroundColor(0);
		dismissDialog();
		DialogHelper.instance().dismissProgressDialog();
		cancelThread();
		closeVideo();
		AVPlatformSDK.logout(true);
	}

	/**
	 * Back-button path: clear, then finish. onDestroy runs clear again afterwards.
	 */
	private void exit() {
		clear();
		finish();
	}
	
	// -----------------流量统计---------------------------
	
	private boolean startFlowTask(){
		// A new timer starts only if the old task could be cancelled. Cancelling also zeroes the
		// byte counters, so traffic is counted per opened stream.
		boolean start = true;
		if(!stopFlowTask()){
			if(App.DEBUG_MODE)
				mDialogHelper.showToast(this, R.string.vpba_close_timer_fail);
			start = false;
		}else{
			mFlowTimer = new Timer();
			mFlowTask = new FreshTimerTask(FLOW_REFRESH);
			mFlowTimer.scheduleAtFixedRate(mFlowTask, 0, 1000);
		}
		return start;
	}
	
	private boolean stopFlowTask() {
	    mTotalFlow = 0;
		mCurrentFlow = 0;
        boolean stop = true;
        // TimerTask.cancel returns false when it did not stop any further run, for example if the
        // task was already cancelled. That result is reported to startFlowTask.
        if (mFlowTask != null) {
            stop = mFlowTask.cancel();
            mFlowTask = null;
        }
        if (mFlowTimer != null) {
            mFlowTimer.cancel();
            mFlowTimer = null;
        }
        return stop;
    }

	@Override
	public void onViewMessage(int nMsgType, SurfaceView nParam1, int nParam2) {
	}

	/**
	 * The SDK passes back the handle that dropped. Comparing identities tells a media drop,
	 * handled through DISCONNECT, from a talk drop, which only ends the talk session.
	 */
	@Override
	public void onPlayDisConnect(AVPHandle mediaHandle) {
	    if(mediaHandle == mMediaHandle){
            mHandler.sendEmptyMessage(DISCONNECT);
        } else if (mediaHandle == mTalkHandle) {
            DialogHelper.instance().showToast(this, R.string.vpa_talk_interrupt);
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    stopTalk();
                }
            });
        }
    }

	@Override
	public void onUnSupportSolution(AVPHandle mediaHandle, int width, int height) {
	}

	private long mTotalFlow;
	
	/**
	 * Called by the SDK with each chunk of media data, and length minus offset is counted.
	 * Example: offset 12 and length 1400 add 1388 bytes to mTotalFlow.
	 */
	@Override
	public void onMediaData(AVPHandle mediaHandle, byte[] data, int offset, int length) {
		mTotalFlow += (long) (length - offset);
	}

	/**
	 * Appends data to a file named from id plus "cloud.dav" under /sdcard. The file and stream are
	 * created on first use, and each call writes len bytes.
	 */
	private void writeRTPDavData(byte[] data, int len, long id) {
		if (file == null) {
			file = new File("/sdcard/" + id +"cloud.dav");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (fs == null) {
			try {
				fs = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			fs.write(data, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * The first resolution report marks the window as playing, which capture, record, talk and PTZ
	 * require. The layout is then recomputed on the UI thread to fit the new size.
	 */
	@Override
	public void onResolutionChanged(AVPHandle mediaHandle, int width, int height) {
	    mVideoWidth = width;
	    mVideoHeight = height;
		mWindow.bPlaying = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getSurfaceSize();
		        resertSurfaceViewSize();
			}
		});
	}

    @Override
    public void onPlayPosition(AVPHandle mediaHandle, PlayPosInfo playPosInfo) {
    }

    @Override
    public void onPlaybackFinish(AVPHandle mediaHandle) {
    }

    @Override
    public void onPlaybackStart(AVPHandle mediaHandle) {
    }
    
    /*****************横竖屏代码*****************/
    
    private OrientationEventListener mOrientationListener;
    
    /**
     * The two orientation buttons set the requested orientation and arm the sensor-follow logic in
     * actionOrientation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.preview_window_mode:
            isUserChange = true;
            mIsPortrait = true;
            isClickByRightNow = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
		case R.id.btn_landscape:
            isUserChange = true;
            mIsPortrait = false;
            isClickByRightNow = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;

        default:
            break;
        }
    }
    
    /**
     * Maps a sensor angle to an orientation only within 10 degrees of an axis: near 0 or 180 gives
     * portrait, near 90 or 270 landscape. The unknown-angle value -1 and angles between the
     * windows change nothing. Example: 85 gives landscape, 45 gives nothing.
     */
    private void requestedOrientation(int rotation) {
        int orientationType = -1;
        if (rotation != -1) {
            if (rotation < 10 || rotation > 350) {
                orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }else if(rotation < 100 && rotation > 80){
                orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }else if (rotation < 190 && rotation > 170) {
                orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }else if (rotation < 280 && rotation > 260) {
                orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
        if (orientationType != -1) {
            actionOrientation(orientationType);
        }
    }

    /**
     * Sensor rotation applies only after a button choice and with system auto-rotate on. The raw
     * values 1 and 0 are the portrait and landscape constants. Example: after tapping landscape
     * while upright, portrait readings are blocked; turning sideways clears the flag, so turning
     * upright later rotates to portrait.
     */
    private void actionOrientation(int orientationType) {
        if (isUserChange) {
            int flag = Settings.System.getInt(getContentResolver()
                    , Settings.System.ACCELEROMETER_ROTATION, 0);
            if(flag != 0){
                //判断重力感应是否打开
                if ((mIsPortrait && orientationType == 1)
                        || (!mIsPortrait && orientationType==0)) {
                    isClickByRightNow = false;
                }else {
                    if (!isClickByRightNow) {
                        setRequestedOrientation(orientationType);
                        
                    }
                }
            }
        }
    }
    
    /**
     * The listener is enabled only where the device can report orientation, and it stops reacting
     * once the activity is finishing.
     */
    private final void startOrientationListener() {
        mOrientationListener = new OrientationEventListener(this) {
            
            @Override
            public void onOrientationChanged(int rotation) {
                if (!isFinishing()) {
                    requestedOrientation(rotation);
                }
            }
        };
        
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }
    
    /*****************云台*****************/
private class MyGestureListener implements OnGestureListener {
        
        // 滑动的距离在此数字之上时才能被认为手势滑动
        private static final int FLING_MIN_DISTANCE = 40;
        
        // 滑动速度之上的时候才能被认为是手势滑动
        private static final int FLING_MIN_VELOCITY = 100;
        
        //滑动后继续点击判断
        private static final int FLING_MIN_TIME = 500;
        
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings steer the camera only in PTZ mode while playing. Any fling within 500 ms of
            // the previous one, or of a pinch, is ignored and restarts the wait.
            if (mIsCloudMode && mWindow.bPlaying) {
                mEndFlingTime = System.currentTimeMillis();
                if (mEndFlingTime - mStartFlingTime < FLING_MIN_TIME) {
                    mStartFlingTime = System.currentTimeMillis();
                    return false;
                }
                mStartFlingTime = System.currentTimeMillis();
                // Straight moves need more than 40 px of travel, more than 100 px/s of speed and
                // under 70 px of drift on the other axis; diagonals are tried after. Example: a
                // move of 120 px left and 100 px up fails the drift test both ways and becomes
                // leftUp.
                Cloud direction = Cloud.left;
                // 左右
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs(e1.getY()-e2.getY())<70 ) {
                    //向左滑
                    direction = Cloud.left;
                    showFlingIcon(direction, false);
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs(e1.getY()-e2.getY())<70 ) {
                    //向右滑
                    direction = Cloud.right;
                    showFlingIcon(direction, false);
                    // 上下
                } else if (e1.getY()-e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY && Math.abs(e1.getX()-e2.getX())<70) {
                    //向上滑
                    direction = Cloud.up;
                    showFlingIcon(direction, false);
                } else if (e2.getY()-e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY && Math.abs(e1.getX()-e2.getX())<70 ) {
                    //向下滑
                    direction = Cloud.down;
                    showFlingIcon(direction, false);
                    // 斜线
                } else if (e1.getX()-e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY &&
                        e1.getY()-e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    //向左上滑
                    direction = Cloud.leftUp;
                    showFlingIcon(direction, false);
                } else if (e2.getX()-e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && 
                        e1.getY()-e2.getY() > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    //向右上滑
                    direction = Cloud.rightUp;
                    showFlingIcon(direction, false);
                } else if (e1.getX()-e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && 
                        e2.getY()-e1.getY() > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    //向左下滑
                    direction = Cloud.leftDown;
                    showFlingIcon(direction, false);
                } else if (e2.getX()-e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && 
                        e2.getY()-e1.getY() > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    //向右下滑
                    direction = Cloud.RightDown;
                    showFlingIcon(direction, false);
                }
            }
            return false;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            int width = mWindow.surfaceView.getWidth();
            int height = mWindow.surfaceView.getHeight();
            // The surface is split in thirds. The left and right columns pan horizontally, then
            // the top and bottom thirds of the middle column tilt. Example with width 900: x under
            // 300 is left, over 600 is right. The centre cell sends nothing.
            if (mIsCloudMode && mWindow.bPlaying) {
                // 按压位置决定云台方向
                Cloud commmand = Cloud.up;
                if (x < width / 3.0f) {
                    commmand = Cloud.left;
                    mCloudLongClick = true;
                }else if (x > width * 2 / 3.0f) {
                    commmand = Cloud.right;
                    mCloudLongClick = true;
                }else if (y < height / 3.0f) {
                    commmand = Cloud.up;
                    mCloudLongClick = true;
                }else if (y > height * 2 / 3.0f) {
                    commmand = Cloud.down;
                    mCloudLongClick = true;
                }
                // mCloudLongClick is cleared by the touch handler on release, which then stops the
                // movement.
                if (mCloudLongClick) {
                    showFlingIcon(commmand, true);
                }
            }
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
        
        @Override
        public void onShowPress(MotionEvent e) {
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        
    }
	
    /**
     * Touch handler for each GL view that routes gestures either to PTZ handling or to digital
     * zoom through EPTZUtil. Events are passed on to the GestureDetector base so the fling and
     * long-press callbacks still fire.
     */
    private class MyGestureDetectorClass extends GestureDetector implements OnTouchListener{ 
        
        // 双指缩小的距离
        private static final int SCALE_MIN_DISTANCE = 150;
        
        private float startLength = 0;
        
        private float endLength = 0;
        // We can be in one of these 3 states 
        static final int NONE = 0; 
        static final int DRAG = 1; 
        static final int ZOOM = 2; 
        /**
         * Current gesture: NONE, DRAG with one finger, or ZOOM with more.
         */
        int mode = NONE; 

        float preX = 0; 
        float preY = 0; 
        /**
         * Pinch ratio applied so far in this gesture, so each move applies only the change since
         * the last one.
         */
        float currentScale = 1;
        float startZoomScale;
        float zoomStartdis;
        float zoomEnddis;
        // Limit zoomable/pannable image 
        static final float SCALE_MAX = 3f; 
        static final float SCALE_MIN = 1f; 
        
        public MyGestureDetectorClass(Context context, OnGestureListener listener) {
            super(context, listener);
        }
        
        // 说明：用户用手指在屏幕移动的时候，如果手势没被捕获，则不动；如果手势被GestureDetector捕获了，则GestureListener会开始滚动
        @SuppressWarnings("deprecation")
        public boolean onTouch(View v, MotionEvent event) {
            // Digital zoom needs a playing stream with a play handle and PTZ mode off; otherwise
            // this block handles the event.
            if (!mWindow.bPlaying || mIsCloudMode ||
                    mMediaHandle == null || ((Player)mMediaHandle).mPlayHandle == null) {
                // Multi-finger events here are not passed to the detector. In PTZ mode the finger
                // spacing at down and at up is compared. Stamping mStartFlingTime keeps the
                // release from being read as a fling.
                if (event.getPointerCount() > 1) {
                    boolean onTouchEvent = false;
                    if (mIsCloudMode && mWindow.bPlaying) {
                        mStartFlingTime = System.currentTimeMillis();
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                startLength = spacing(event);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP:
                                endLength = spacing(event);
                                // spacing returns 0 when fewer than two pointers are readable, so
                                // such readings are skipped.
                                if (startLength > 0 && endLength > 0) {
                                    // Fingers closing by more than 100 px send zoomin; spreading
                                    // by more than 150 px sends zoomout.
                                    if (startLength - endLength > 100) {
                                        //放大
                                        Cloud zoomin = Cloud.zoomin;
                                        showFlingIcon(zoomin, false);
                                    }else if (endLength - startLength > SCALE_MIN_DISTANCE) {
                                        //缩小
                                        Cloud zoomin = Cloud.zoomout;
                                        showFlingIcon(zoomin, false);
                                    }
                                }
                            break;
                            default:
                            break;
                        }
                    }
                    return onTouchEvent;
                } else {
                    // With one finger in PTZ mode, lifting or cancelling ends a long-press move by
                    // sending the stop command and hiding the arrow.
                    if (mIsCloudMode && mWindow.bPlaying) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_CANCEL:
                                if (mCloudLongClick) {
                                    mCloudLongClick = false;
                                    stopCloudCommand();
                                    dismissCloud();
                                }
                                break;
                            default:
                        }
                    }
                    return onTouchEvent(event);
                }
            }
            //多指电子放大
            switch (event.getAction() & MotionEvent.ACTION_MASK) { 
            // One pointer starts a pan and more start a pinch. The pinch also disables paging so
            // the gesture is not taken as a swipe.
            case MotionEvent.ACTION_DOWN: 
            case MotionEvent.ACTION_POINTER_DOWN: 
                if (event.getPointerCount() <= 1) {
                    mode = DRAG;
                }else{
                    mode = ZOOM;
                }
                startZoomScale = EPTZUtil.getScale(((Player)mMediaHandle).mPlayHandle);
                if (mode == ZOOM) {
                    mPreViewPager.setFling(false);
                }
                if (mode == DRAG) {
                    preX = event.getRawX();
                    preY = event.getRawY();
                    EPTZUtil.startEPTZ(((Player)mMediaHandle).mPlayHandle);
                }else if(mode == ZOOM){
                    zoomStartdis = spacing(event);
                }
                break; 
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_POINTER_UP: 
                // On release of a pinch the scale is kept within 1 to 3: below 1 the transform is
                // reset, and above 3 it is scaled back by 3 / current. Paging returns only when
                // the scale is exactly 1.
                if (mode == ZOOM) {
                    float curScale = EPTZUtil.getScale(((Player)mMediaHandle).mPlayHandle);
                    if (curScale < 1) {
                        EPTZUtil.setIdentity(((Player)mMediaHandle).mPlayHandle);
                    }
                    if (curScale > SCALE_MAX) {
                        float scale = SCALE_MAX / curScale;
                        EPTZUtil.scale(scale, ((Player)mMediaHandle).mPlayHandle);
                    }
                    currentScale = 1;
                    if (curScale == 1) {
                        mPreViewPager.setFling(true);
                    }
                }
                if (mode == DRAG) {
                    preX = 0;
                    preY = 0;
                }
                // The view is treated as spanning -1 to 1; with scale s and offset dx, its edges
                // are dx - s and dx + s. An edge pulled inside is shifted back. Example: s 2 and
                // dx 1.5 give a left edge of -0.5, so tX -0.5 moves it to -1.
                float tX = 0;
                float tY = 0;
                float curScale = EPTZUtil.getScale(((Player)mMediaHandle).mPlayHandle);
                float dx = EPTZUtil.getTranslateX(((Player)mMediaHandle).mPlayHandle);
                float dy = EPTZUtil.getTranslateY(((Player)mMediaHandle).mPlayHandle);
                // 图片近似四点边距状态（平面示图）
                float lefttop = dy + curScale*1;
                float leftbottom = dx - curScale*1;
                float rightbottom = dy -  curScale*1;
                float righttop = dx + curScale*1;
                if (leftbottom > -1) {
                    tX = -1 - leftbottom;
                }else if (righttop < 1) {
                    tX = 1 - righttop;
                }
                if (lefttop < 1) {
                    tY = 1 - lefttop;
                }else if (rightbottom > -1) {
                    tY = -1 - rightbottom;
                }
                EPTZUtil.translate(tX, tY, ((Player)mMediaHandle).mPlayHandle);
                EPTZUtil.stopEPTZ(((Player)mMediaHandle).mPlayHandle);
                mode = NONE; 
                break; 
            case MotionEvent.ACTION_MOVE: 
                // Panning only applies while zoomed. Raw pixel movement is converted to the -1 to
                // 1 range with y inverted. Example: 100 px right on a 1000 px wide surface moves
                // 0.2.
                if (mode == DRAG) {
                    // 如果没放大 则不平移
                    if (EPTZUtil.getScale(((Player)mMediaHandle).mPlayHandle) == 1) {
                        return false;
                    }
                    // 两个距离
                    float dX = (float) (2f * (event.getRawX() - preX) / mSurfaceRootWidth);
                    float dY = (float) (2f * -(event.getRawY() - preY) / mSurfaceRootHeight);
                    EPTZUtil.translate(dX, dY, ((Player)mMediaHandle).mPlayHandle);
                    preX = event.getRawX();
                    preY = event.getRawY();
                }else if (mode == ZOOM) {
                    // The pinch ratio is the current finger spacing over the starting spacing, and
                    // the target scale is the starting scale times that ratio. Inside 1 to 3, only
                    // the change since the last move is applied. Example: spacing 200 then 300
                    // gives 1.5; if 1.2 was already applied, 1.25 is applied now.
                    float cScale = EPTZUtil.getScale(((Player)mMediaHandle).mPlayHandle);
                    zoomEnddis = spacing(event);
                    float zoomscale= zoomEnddis / zoomStartdis; // 伸缩的比例
                    float temp = startZoomScale * zoomscale;
                    float dScale;
                    if (temp >= SCALE_MAX) {
                        dScale = SCALE_MAX / cScale;
                    }else if(temp <= SCALE_MIN){
                        dScale = SCALE_MIN / cScale;
                    }else{
                        dScale = zoomscale / currentScale;
                    }
                    EPTZUtil.scale(dScale, ((Player)mMediaHandle).mPlayHandle);
                    currentScale = zoomscale;
                }
                break;
            default:
                break;
            }
            return onTouchEvent(event); 
        }
        /**
         * 计算两个手指间的距离
         */
        private float spacing(MotionEvent event) {
            // Distance between the first two pointers. With only one pointer the index lookup
            // throws, is logged, and 0 is returned.
            float x = 0;
            float y = 0;
            try {
                x = event.getX(0) - event.getX(1);
                y = event.getY(0) - event.getY(1);
            } catch (IllegalArgumentException e) {
				Log.e("catchPointerOutOfRange", "VideoPreview:spacing");
				e.printStackTrace();
            }
            return FloatMath.sqrt(x * x + y * y);
        }
    } 
    
    /**
     * Pager adapter over mChannelList in which every page reuses one of the three GL views.
     */
    class PreviewAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mChannelList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
        	View view = mSurfaceView[position % WINDOW_COUNT];
        	String picPath = mChannelList.get(position).picPath;
            // A view already in the container is returned as it is. The current page's view is
            // inserted at index 0.
            if(view.getParent() == null){
				if(position == mPosition){
					container.addView(view,0);
				}else{
					container.addView(view);
				}
            }
            return view;
        }
		
		/**
		 * Views stay attached when a page is destroyed, so the next page that uses the same GL
		 * view finds it already parented.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		
	}

}
