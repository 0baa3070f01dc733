/*
 * Shows the snapshot of an alarm push and, on request, plays back the recorded video around the
 * alarm time. onCreate reads the intent extras and resolves the device's server, channel and alarm
 * type, then shows the picture; the title button checks video rights on a worker thread and then
 * switches to video. openPush builds a window from 5 s before to 60 s after the alarm, and a
 * worker thread opens cloud recordings first, falling back to the device's record list. SDK
 * callbacks and timers run off the UI thread and only post codes to mHandler, which makes every
 * view change. mPlayBackHandle, the time bounds and the record list are shared between those
 * threads; exit sets isExit before closing so the close path finishes the activity.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_OpenPlayback;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Pause;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_QueryRecord;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Seek;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_OpenPlayBack;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Pause;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_QueryRecord;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Seek;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.avplatformsdk.params.CloudRecordFileInfo;
import com.dh.mm.android.avplatformsdk.params.RecordFileInfo;
import com.dh.mm.android.client.PlayPosInfo;
import com.dh.mm.android.client.ProtocolDefine;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.MusicTool;
import com.mm.android.hsy.util.PlayFinishTimeTask;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.AlarmMessage;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.PushSeekBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The playback listener methods receive position, data, disconnect and finish events from the SDK
 * on its own threads; the platform action listener methods post messages with what values 1, 2 and
 * 3.
 */
public class PushPlayBackActivity extends BaseFragmentActivity
		implements IViewListener, IAVPPlayListener, PlatformActionListener {

	/**
	 * Codes for mHandler. Worker threads, timers and SDK callbacks post these instead of touching
	 * views, because handleMessage runs on the UI thread.
	 */
	private static final int PLAY_SUCCESS = 100;
	private static final int CLOSE_SUCCESS = 101;
	private static final int DISCONNECT = 103;
	private static final int PLAY_FAILED = 104;
	private static final int RECORDREFRESH = 106;
	private static final int FLOW_REFRESH = 107;
	private static final int REFRESH_IMAGE = 108;
	private static final int OPENVIDEOBACK = 109;
	private static final int SETSEEKBARMAX = 110;
	private static final int CHECKVIDEOAUTH = 111;

	/**
	 * RECORDREFRESH alternates between these two icons once a second while a recording runs.
	 */
	private static final int[] mRecordIcon = {
		R.drawable.camera_1, R.drawable.camera_2
	};
	private View mTitleLayout;
	private ImageView mPushImageView;
	private ImageView mRightBtn;
	private View mMenuLayout;
	/**
	 * Holds the surface, its text and record views, and the playing and recording flags that
	 * capture and record check.
	 */
	private Window_module mWindow;
	private MusicTool mMusicCapture;
	private DialogHelper mDialogHelper;
	/**
	 * Picture URL from the intent; showImage(id) may replace it with the URL of the looked-up
	 * alarm message.
	 */
	private String mUrl;
	/**
	 * These four stay unset when the device id is not found in UserInfoHelper.
	 */
	private String mServer_Addr;
	private int mServer_Port;
	private String mDeviceID;
	/**
	 * Channel index, clamped to the device's channel list in initData.
	 */
	private int mChannel;
	private String[] mAlarmType;
	/**
	 * Index into mAlarmType for the title and input to getRecordType; defaults to 0.
	 */
	private int mPushType;
	/**
	 * Worker thread that runs play(); openVideo ignores new requests while it is alive.
	 */
	private Thread mOPenThread;
	/**
	 * Non-null only while a stream is open; most actions check it first, and each close path nulls
	 * it.
	 */
	private AVPHandle mPlayBackHandle;
	/**
	 * Device record segments from queryRecord, used by getSeekTime and getPushTime; CLOSE_SUCCESS
	 * resets it to null.
	 */
	private List<RecordFileInfo> mPlayBackList;
	/**
	 * Start and end of the segment on the seek bar; progress counts seconds from mStartTime.
	 */
	private AVP_Time mStartTime;
	private AVP_Time mEndTime;
	private ChannelInfo mCurrentChannel;
	private PushSeekBar mVideoSeekBar;
	private BitmapDrawable mDrawable;

	private int mSurfaceRootWidth;
	private int mSurfaceRootHeight;
	private TextView mControlView;
	/**
	 * Read from DisplayMetrics so that mLowSizeHeight, given in dp, can be turned into pixels.
	 */
	private float mDensity = 1;
	private int mLowSizeHeight = 40;
	/**
	 * Height in pixels of the flow text strip left under the surface in portrait.
	 */
	private int mTextHeight = 30;
	/**
	 * True while the SDK stream is paused; OPENVIDEOBACK reads it after a seek.
	 */
	private boolean mPause;
	private boolean mIsPortrait = true;
	private boolean mIsSoundOn = false;
	private boolean mIsFirst = true;
	/**
	 * True while the user drags the seek bar, so position callbacks do not overwrite the thumb.
	 */
	private boolean mIsTouchSeekBar = false;
	/**
	 * True while the video view is shown instead of the picture; it does not mean a file is being
	 * recorded.
	 */
	private boolean mIsRecord = false;

	private TextView mRecordView;
	/**
	 * Seconds of video played before and after the alarm time, giving a 65 s window.
	 */
	private int mPushPreTime = 5;
	private int mPushNextTime = 60;

	/**
	 * Time of the last accepted capture or record tap; the two actions share it for debouncing.
	 */
	private long mStartRecordTime = 0;
	/**
	 * Bytes received so far (added to by onMediaData), and the total at the last FLOW_REFRESH.
	 */
	private long mTotalFlow;
	private long mCurrentFlow;
	/**
	 * Ring of the last four one-second byte deltas, averaged for the speed shown.
	 */
	private long[] mFlowArray = new long[4];
	/**
	 * Last frame time in seconds, used only for devices that Utils.isDHDevice rejects and that are
	 * not cloud records; 0 means no baseline yet.
	 */
	private long tsLastFramTime = 0;

	private Timer mFlowTimer;
	private TimerTask mFlowTask;
	private AlertDialog mFlowDialog;
	/**
	 * Set by exit so that the close path finishes the activity once the stream is gone.
	 */
	private boolean isExit;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		// Write position in mFlowArray; it persists across messages so the ring keeps rotating.
		int flowIndex = 0;

		public void handleMessage(Message msg) {
			String flow = getString(R.string.video_flow_count);
			String speed = getString(R.string.video_flow_speed);
			switch (msg.what) {
			case SETSEEKBARMAX:
				mVideoSeekBar.setTime(mStartTime, mEndTime);
				// 设置进度条时间后继续刷新播放状态
			case PLAY_SUCCESS:
				// Clearing the background lets rendered frames show; the control then offers
				// pause.
				mWindow.surfaceView.setBackgroundResource(0);
				mControlView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_pause, 0, 0);
				mControlView.setText(R.string.video_menu_pause);
				break;
			// Resets all per-stream state so the next open starts clean, and puts back the still
			// picture and a zero flow readout.
			case CLOSE_SUCCESS:
				tsLastFramTime = 0;
				mPlayBackList = null;
				mStartTime = null;
				mEndTime = null;
				mVideoSeekBar.clear();
				mWindow.surfaceView.setBackgroundDrawable(mDrawable);
				mWindow.close();
				mWindow.surfaceText.setText(flow + " 0 MB" + "    " + speed
						+ " 0 KB/s");
				mControlView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_play, 0, 0);
				mControlView.setText(R.string.video_menu_play);
				mPause = false;
				// When the user is leaving, the activity finishes here once the close has been
				// applied.
				if (isExit) {
					finish();
				}
				break;
			case DISCONNECT:
				// The SDK reported a disconnect, which this screen treats as the end of the
				// playback.
				closeVideo();
				mWindow.surfaceView
						.setBackgroundResource(R.drawable.surface_bg_normal);
				mDialogHelper.showToast(PushPlayBackActivity.this,
						R.string.playback_finish);
				break;
			case PLAY_FAILED:
				// A null record list means no segment was found, so this shows "no record";
				// otherwise the open itself failed.
				if (mPlayBackList == null) {
					mDialogHelper.showToast(PushPlayBackActivity.this,
							R.string.pb_no_record);
				} else {
					mDialogHelper.showToast(PushPlayBackActivity.this,
							R.string.realplay_failed);
				}
				break;
			case RECORDREFRESH:
				// recordIndex++ % 2 gives 0, 1, 0, … on successive ticks; if recording has
				// stopped, the icon is reset to the first image.
				mWindow.surfaceRecord.setImageResource(mRecordIcon[(mWindow.recordIndex++) % 2]);
				if (!mWindow.bRecording) {
					mWindow.surfaceRecord.setImageResource(mRecordIcon[0]);
				}
				break;
			case FLOW_REFRESH:
				// Example: mTotalFlow 3145728 shows "3.00 MB". If the last four deltas are 204800,
				// 102400, 0 and 102400, their sum 409600 divided by 4 and by 1024 gives 100 KB/s.
				String total = String.format(flow + " %.2f", mTotalFlow / 1024f / 1024f) + " MB";
				long flowExt = mTotalFlow - mCurrentFlow;
				mFlowArray[flowIndex % mFlowArray.length] = flowExt;
				long alldata = 0;
				for (int j = 0; j < mFlowArray.length; j++) {
					alldata += mFlowArray[j];
				}
				int data = (int) (alldata / mFlowArray.length / 1024f);
				String current = speed + data + " KB/s";
				mCurrentFlow = mTotalFlow;
				flowIndex++;
				mWindow.surfaceText.setText(total + "    " + current);
				break;
			case REFRESH_IMAGE:
				mWindow.surfaceView.setBackgroundDrawable(mDrawable);
				break;
			case OPENVIDEOBACK:
				// pause() toggles, so when the stream was paused before the seek this sends an
				// unpause to the new or seeked stream and restores the pause button; after a seek,
				// playback runs.
				if (mPause) {
					pause(mControlView);
				}
				break;
			case CHECKVIDEOAUTH:
				// obj holds the Integer from getVideoAuth: 1 lets the user continue, 0 shows the
				// not-purchased toast, and any other value is turned into a service message.
				mDialogHelper.dismissProgressDialog();
				int retValue = (Integer) msg.obj;
				if(retValue == 1){
					DeviceInfo deviceInfo = UserInfoHelper.getInstance().getDevice(mDeviceID);
					// An unknown device is refused. A device authorised or shared to this user
					// needs "videoRecord" in its shareFunction; an owned device passes.
					if(deviceInfo == null || ((deviceInfo.isAuthorizeToMe||deviceInfo.isShareToMe)&&!deviceInfo.shareFunction.contains("videoRecord"))){
						mDialogHelper.showToast(PushPlayBackActivity.this, R.string.common_msg_no_permission);
					}else{
						showRecord();
					}
				}else if(retValue == 0){
					Toast.makeText(PushPlayBackActivity.this,
							R.string.oder_remote_nobuy_toast, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PushPlayBackActivity.this,
							MsgHelper.instance().getServiceMsg(retValue), Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on during playback.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.push_playback);
		// initData must run first: initUI reads mAlarmType, mPushType and the surface sizes it
		// computes.
		initData();
		initUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Back goes through exit so the stream is closed before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Menu visibility marks video mode; only then are rendering and, if the toggle is on,
		// audio started again.
		if (mPlayBackHandle != null && mMenuLayout.getVisibility() == View.VISIBLE) {
			AVPlatformSDK.enableRender(mPlayBackHandle, true);
			if (mIsSoundOn) {
				AVPlatformSDK.openAudio(mPlayBackHandle);
			}
		}
	}

	@Override
	protected void onPause() {
		if (mPlayBackHandle != null && mMenuLayout.getVisibility() == View.VISIBLE) {
			// Playback is paused and stays paused after resume until the user presses the control.
			if (!mPause && mMenuLayout.getVisibility() == View.VISIBLE) {
				pause(mControlView);
			}
			AVPlatformSDK.enableRender(mPlayBackHandle, false);
			if (mIsSoundOn) {
				AVPlatformSDK.closeAudio(mPlayBackHandle);
			}
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mIsFirst) {
			mIsFirst = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Landscape hides the title, menu, text and seek bar for full screen; portrait restores
		// them.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			getWidthScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
			getHeightScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		mDialogHelper = DialogHelper.instance();
		mTextHeight = getResources().getDimensionPixelOffset(
				R.dimen.surface_text_height2);

		// Sizes are needed before initUI lays out the surface.
		getSurfaceSize();

		mUrl = getIntent().getStringExtra("url");
		Log.i("image_url", "----" + mUrl);
		String deviceId = getIntent().getStringExtra("deviceId");
		// Example: -1 becomes channel 0, and 5 on a device with four channels becomes channel 3.
		int num = getIntent().getIntExtra("num", -1);
		DeviceInfo info = UserInfoHelper.getInstance().getDevice(deviceId);
		if (info != null) {
			mServer_Addr = info.DMSIp;
			mServer_Port = info.DMSPort;
			mDeviceID = info.deviceCode;
			if (num < 0) {
				num = 0;
			} else if (num >= info.channelList.length) {
				num = info.channelList.length - 1;
			}
			mChannel = num;
			mCurrentChannel = info.channelList[num];
		}
		// List of alarm type titles, indexed by the "type" extra.
		mAlarmType = Utils.getPushType(getApplicationContext());
		mPushType = getIntent().getIntExtra("type", 0);
		mMusicCapture = new MusicTool(this);
		// The shutter sound is registered under id 0, which capture() plays.
		mMusicCapture.SetRes(0, R.raw.capture);
	}

	private void initUI() {
		initTitle();
		initSurfaceView();
		initSeekbar();
		initMenu();
		// Alarm message id; when it is present, its picture URL is fetched before display.
		String id = getIntent().getStringExtra("id");
		showImage(id);
	}

	private void initTitle() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.push_pd_title);
		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(mAlarmType[mPushType]);
		View btnBack = findViewById(R.id.title_left);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops repeated taps.
				if (!Utils.isFastDoubleClick()) {
					exit();
				}
			}
		});
		mPushImageView = (ImageView) findViewById(R.id.img_push);
		mRightBtn = (ImageView) findViewById(R.id.title_right);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn
				.setImageResource(R.drawable.title_alarm_image);
		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// Switches between picture and video. Going to video first checks rights on a
					// worker thread; CHECKVIDEOAUTH dismisses the spinner and calls showRecord.
					if (mIsRecord) {
						showImage();
					} else {
						mDialogHelper.showProgressDialog(PushPlayBackActivity.this, false);
						checkVideoAuth(mDeviceID);
					}
				}
			}
		});
	}

	private void showImage(final String id) {
		if (TextUtils.isEmpty(id)) {
			showImage();
		} else {
			// The network lookup runs off the UI thread; display returns to the UI thread. If the
			// lookup yields nothing, the URL from the intent is used.
			new Thread() {
				public void run() {
					super.run();
					List<AlarmMessage> mTempList = WebServiceHelper
							.getInstance().getAlarmMsgByRange(
									UserInfoHelper.getInstance().mSession, id,
									1);
					if (mTempList != null && !mTempList.isEmpty()) {
						mUrl = mTempList.get(0).picUrl;
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showImage();
						}
					});
				};
			}.start();
		}
	}

	private void showImage() {
		// Picture mode hides every video control and closes any open stream.
		mPushImageView.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mWindow.surfaceTextLayout.setVisibility(View.GONE);
		mVideoSeekBar.setVisibility(View.GONE);
		mRightBtn.setImageResource(R.drawable.title_alarm_video);
		ImageLoader.getInstance().displayImage(mUrl, mPushImageView,
				App.options);
		mWindow.surfaceView.setVisibility(View.GONE);
		mIsRecord = false;
		closeVideo();
	}

	private void showRecord() {
		mPushImageView.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mWindow.surfaceTextLayout.setVisibility(View.VISIBLE);
		// The surface must be visible before openPush starts the stream that renders into it.
		mWindow.surfaceView.setVisibility(View.VISIBLE);
		mVideoSeekBar.setVisibility(View.VISIBLE);
		mRightBtn
				.setImageResource(R.drawable.title_alarm_image);
		mWindow.surfaceView.setBackgroundResource(0);
		openPush();
		mIsRecord = true;
	}
	
	private void initSurfaceView() {
		mWindow = new Window_module();
		View window = findViewById(R.id.push_pd_view);
		mWindow.surfaceRoot = window;
		mWindow.surfaceTextLayout = window.findViewById(R.id.preview_text_back);
		mWindow.surfacePlay = window.findViewById(R.id.preview_play);
		mWindow.surfaceView = (SurfaceView) window
				.findViewById(R.id.preview_surface);
		mWindow.surfaceText = (TextView) window.findViewById(R.id.preview_text);
		mWindow.surfaceTalk = (ImageView) window.findViewById(R.id.preview_talk);
		mWindow.surfaceRecord = (ImageView) window.findViewById(R.id.preview_record);
		((IPlayView) mWindow.surfaceView).init(this);

		mWindow.surfacePlay.setVisibility(View.GONE);
		// Applies the sizes from getSurfaceSize to the root and surface layouts.
		resertSurfaceViewSize();
	}

	private void initSeekbar() {
		mVideoSeekBar = (PushSeekBar) findViewById(R.id.push_pd_seekbar);
		mVideoSeekBar
				.setOnSeekBarChangeListener(new PushSeekBar.OnDateSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(PushSeekBar seekBar) {

						if (mPlayBackHandle != null) {
							final long nPassTime = (long) seekBar.getProgress();
							// A cloud record is seeked inside the same stream. The offset is
							// window start minus file start (at least 0) plus progress plus 2.
							// Example: start 5 s after file start and progress 20 give 27.
							if (mRecordFileInfo instanceof CloudRecordFileInfo) {
								AVP_IN_Seek inSeek = new AVP_IN_Seek();
								int seekTime = (int) (mStartTime
										.getSecondsTime() - mRecordFileInfo.startTime
										.getSecondsTime());
								seekTime = seekTime < 0 ? 0 : seekTime;
								inSeek.seekClockTime = (seekTime + nPassTime + 2);
								boolean retValue = AVPlatformSDK.seekPlayBack(
										mPlayBackHandle, inSeek,
										new AVP_OUT_Seek());
								mIsTouchSeekBar = false;
								if (retValue && mHandler != null) {
									mHandler.sendEmptyMessage(OPENVIDEOBACK);
								}
							} else {
								if(!Utils.isDHDevice(mDeviceID)){
									// Other devices advance by frame-time deltas, so the
									// incremental frame-time baseline is reset before reopening.
									tsLastFramTime = 0;
								}
								mDialogHelper.showProgressDialog(
										PushPlayBackActivity.this,
										false);
								new Thread() {
									public void run() {
										// Device records are closed and reopened at a time snapped
										// into a recorded segment by getSeekTime; this runs on a
										// worker thread because the open blocks.
										long nCurTime = ProtocolDefine
												.getSeconds(mStartTime)
												+ nPassTime;
										long nSeekTime = getSeekTime(nCurTime);
										final AVP_Time seekTime = ProtocolDefine
												.getAV_Time(nSeekTime);

										// The handle is closed and nulled before reopening;
										// stopFlowTask also zeroes the flow counters.
										AVPlatformSDK
												.closePlayBack(mPlayBackHandle);
										mPlayBackHandle = null;
										stopFlowTask();
										boolean retValue = openPlayBack(
												seekTime, mEndTime);
										// Clearing the flag lets position callbacks move the thumb
										// again.
										mIsTouchSeekBar = false;
										if (retValue && mHandler != null) {
											mHandler.sendEmptyMessage(OPENVIDEOBACK);
										}
										mDialogHelper
												.dismissProgressDialog();
									};
								}.start();
							}
						}
					}

					@Override
					public void onStartTrackingTouch(PushSeekBar seekBar, float x,
							float y) {
						if (mPlayBackHandle != null) {
							// Dragging is tracked only while a stream is open, so
							// onStopTrackingTouch has a handle to act on.
							mIsTouchSeekBar = true;
						}
					}

					@Override
					public void onProgressChanged(PushSeekBar seekBar, float x,
							float y) {
					}
				});
	}

	private void initMenu() {
		// Sound, play/pause, snapshot and record actions each act on the open stream.
		mMenuLayout = findViewById(R.id.push_pd_menu);
		TextView soundView = (TextView) findViewById(R.id.push_pd_menu_sound);
		soundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeSound((TextView) v);
			}
		});

		mControlView = (TextView) findViewById(R.id.push_pd_menu_control);
		mControlView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pause(mControlView);
			}
		});

		View capture = findViewById(R.id.push_pd_menu_snapshot);
		capture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				capture();
			}
		});

		mRecordView = (TextView) findViewById(R.id.preview_menu_record);
		mRecordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				record();
			}
		});
	}

	/**
	 * In portrait the height is the width minus mLowSizeHeight dp. Screens wider than 0.6 of their
	 * height use 48% of the height instead. Example: 720×1280 at density 2 gives 720−80=640;
	 * 800×1280 gives 614. Landscape fills the screen.
	 */
	private void getSurfaceSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		mIsPortrait = screenWidth <= screenHeight;
		// Screens under 480×800 in either orientation use a 47 dp reserve instead of 40.
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480)) {
			mLowSizeHeight = 47;
		}
		if (mIsPortrait) {
			mSurfaceRootWidth = screenWidth;
			mSurfaceRootHeight = (int) (mSurfaceRootWidth - mLowSizeHeight
					* mDensity);
			if ((float) screenWidth / screenHeight > 0.6f) {
				mSurfaceRootHeight = (int) (screenHeight * 0.48);
			}
		} else {
			mSurfaceRootWidth = screenWidth;
			mSurfaceRootHeight = screenHeight;
		}
	}

	private void resertSurfaceViewSize() {
		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) mWindow.surfaceRoot.getLayoutParams();
		rootParams.width = mSurfaceRootWidth;
		rootParams.height = mSurfaceRootHeight;
		mWindow.surfaceRoot.setLayoutParams(rootParams);
		// In portrait the surface is shorter than its root by mTextHeight so the flow text strip
		// fits below it; in landscape it fills the root.
		if (mIsPortrait) {
			int surfaceWidth = rootParams.width;
			int surfaceHeight = rootParams.height - mTextHeight;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWindow.surfaceView.getLayoutParams();
			params.width = surfaceWidth;
			params.height = surfaceHeight;
			mWindow.surfaceView.setLayoutParams(params);
		} else {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWindow.surfaceView.getLayoutParams();
			params.width = mSurfaceRootWidth;
			params.height = mSurfaceRootHeight;
			mWindow.surfaceView.setLayoutParams(params);
		}
	}

	private void getWidthScreen() {
		Utils.setFullScreen(this);
		// In full screen, every control around the video is hidden.
		mTitleLayout.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.GONE);
		mWindow.surfaceTextLayout.setVisibility(View.GONE);
		mVideoSeekBar.setVisibility(View.GONE);
		getSurfaceSize();
		resertSurfaceViewSize();
	}

	private void getHeightScreen() {
		Utils.quitFullScreen(this);
		mTitleLayout.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mWindow.surfaceTextLayout.setVisibility(View.VISIBLE);
		mVideoSeekBar.setVisibility(View.VISIBLE);
		getSurfaceSize();
		resertSurfaceViewSize();
		// In picture mode the video controls stay hidden even in portrait.
		if(!mIsRecord) {
			mMenuLayout.setVisibility(View.GONE);
			mWindow.surfaceTextLayout.setVisibility(View.GONE);
			mVideoSeekBar.setVisibility(View.GONE);
		}
	}

	private void openPush() {
		// The "time" extra is the alarm time in yyyy-MM-dd HH:mm:ss form.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			String time = getIntent().getStringExtra("time");
			date = format.parse(time);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added for AVP_Time.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		try {
			// Stored for getPushTime. Example: an alarm at second N plays N−5 through N+60.
			mPushTime = new AVP_Time(year, month, day, hour, minute, seconds,
					0);
			long nAlarmSec = ProtocolDefine.getSeconds(mPushTime);
			long nPBStartSec = nAlarmSec - mPushPreTime;
			long nPBEndSec = nAlarmSec + mPushNextTime;
			openVideo(ProtocolDefine.getAV_Time(nPBStartSec),
					ProtocolDefine.getAV_Time(nPBEndSec));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeVideo() {

		// Recording and the flow timer depend on the handle, so they stop before it closes.
		stopRecord();
		stopFlowTask();

		if (mPlayBackHandle != null) {
			boolean clole = AVPlatformSDK.closePlayBack(mPlayBackHandle);
			if (!clole) {
				mDialogHelper.showToast(PushPlayBackActivity.this,
						R.string.ppba_close_fail);
			}
			mPlayBackHandle = null;
			// CLOSE_SUCCESS resets the UI on the UI thread and finishes the activity if isExit is
			// set.
			mHandler.sendEmptyMessage(CLOSE_SUCCESS);
		}else if(isExit){
			finish();
		}
	}

	private void openVideo(final AVP_Time startTime, final AVP_Time endTime) {
		// 如果打开线程还在运行
		if (mOPenThread != null && mOPenThread.isAlive()) {
			return;
		}
		// Clears the reference to a finished open thread before a new one is created.
		cancelThread();
		playVideo(startTime, endTime);
	}

	private void playVideo(final AVP_Time startTime, final AVP_Time endTime) {
		// showProgressDialog reports whether the dialog was opened; nothing is opened when it
		// returns false. The worker thread dismisses it.
		boolean open = mDialogHelper.showProgressDialog(PushPlayBackActivity.this, false);
		if (open) {
			// The old stream is closed on the UI thread before the worker thread starts the new
			// one.
			closeVideo();
			mOPenThread = new Thread() {
				public void run() {
					boolean play = play(startTime, endTime);
					if (!play) {
						mHandler.sendEmptyMessage(PLAY_FAILED);
					}
					mDialogHelper.dismissProgressDialog();
				};
			};
			mOPenThread.start();
		}

	}

	/**
	 * Runs on the open thread. It prefers a cloud recording when the channel supports it,
	 * otherwise it uses the device's record list.
	 */
	private boolean play(final AVP_Time startTime, final AVP_Time endTime) {
		close();
		boolean retValue = false;
		List<RecordFileInfo>  cloudInfos = null;
		if (Utils.isSupportCloud(mCurrentChannel)) {
			cloudInfos = queryCloudRecord(getRecordType(mPushType), startTime.formatString(), endTime.formatString());
		}
		if (cloudInfos != null && !cloudInfos.isEmpty()) {
			CloudRecordFileInfo cinfo = (CloudRecordFileInfo) cloudInfos.get(0);
			if(cloudInfos.size() > 1){
				CloudRecordFileInfo secondInfo = (CloudRecordFileInfo) cloudInfos.get(1);
				// The second cloud file is used when it starts less than 10 s after the window
				// start. Example: window start 100 and second file start 108 give 8, so the second
				// file plays.
				if(secondInfo.startTime.getSecondsTime() - startTime.getSecondsTime() < 10){
					cinfo = secondInfo;
				}
			}
			mRecordFileInfo = cinfo;
			mStartTime = startTime;
			int seekTime = (int) (mStartTime.getSecondsTime() - cinfo.startTime
					.getSecondsTime());
			// Offsets under 6 s start from the file's beginning, and the seek bar then starts at
			// the file start. Example: window 100 and file 97 give 3, so the seek is 0 and
			// mStartTime is 97.
			if (seekTime < 6) {
				seekTime = 0;
				mStartTime = cinfo.startTime;
			}
			// The bar ends at the file's end when that end exists and is not past the window end;
			// otherwise it ends at the window end.
			mEndTime = (cinfo.endTime != null && cinfo.endTime
					.getSecondsTime() <= endTime.getSecondsTime()) ? cinfo.endTime
					: endTime;
			// Posted before the open so the bar range is set; the handler reads mStartTime and
			// mEndTime when it runs.
			mHandler.sendEmptyMessage(SETSEEKBARMAX);
			retValue = openCloudPlayBack(cinfo.getCloudUrl(), seekTime);
		} else {
			boolean hasRecord = queryRecord(getRecordType(mPushType), startTime, endTime);
			if (!hasRecord) {
				return false;
			}
			// getPushTime narrows the bounds to one recorded segment; without a list the window
			// bounds are used.
			boolean get = getPushTime();
			if (!get) {
				mStartTime = startTime;
				mEndTime = endTime;
			}
			mHandler.sendEmptyMessage(SETSEEKBARMAX);
			retValue = openPlayBack(mStartTime, mEndTime);

			if(!retValue) {
				retValue = false;
			}
		}
		return retValue;
	}

	/**
	 * Segment being played; whether it is a CloudRecordFileInfo decides the seek and progress
	 * logic.
	 */
	RecordFileInfo mRecordFileInfo;

	/**
	 * 查询设备端录像列表
	 * 
	 */
	private boolean queryRecord(int recordType, AVP_Time startTime, AVP_Time endTime) {
		// On a successful, non-empty result mPlayBackList is replaced; otherwise the SDK error
		// code is shown and false is returned.
		boolean result = true;
		AVP_IN_QueryRecord inParam = new AVP_IN_QueryRecord();
		inParam.serverAddr = this.mServer_Addr;
		inParam.serverPort = this.mServer_Port;
		inParam.deviceID = this.mDeviceID;
		inParam.channelID = this.mChannel;
		inParam.startTime = startTime;
		inParam.endTime = endTime;
		inParam.timeout = 5000;
		inParam.recordType = recordType;

		AVP_OUT_QueryRecord outParam = new AVP_OUT_QueryRecord();
		boolean query = AVPlatformSDK.getRecordList(inParam, outParam);
		if (query && !outParam.recordInfos.isEmpty()) {
			this.mPlayBackList = outParam.recordInfos;

		} else {
			mDialogHelper.showToast(this, "errorCode: " + outParam.errorCode);
			result = false;
		}
		return result;
	}

	/**
	 * 查看是否有服务
	 * @param deviceCode
	 */
	public void checkVideoAuth(final String deviceCode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int retValue = WebServiceHelper.getInstance().getVideoAuth(
						UserInfoHelper.getInstance().mSession, deviceCode);
				synchronized (this) {
					if (mHandler != null) {
						mHandler.sendMessage(
								mHandler.obtainMessage(CHECKVIDEOAUTH,
										retValue));
					}
				}
			}
		}).start();
	}

	/**
	 * 查询云录像
	 * 
	 * @param recordType
	 * @param startTime
	 * @param endTime
	 */

	private List<RecordFileInfo> queryCloudRecord(int recordType, String startTime, String endTime) {

		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("deviceCode").value(mDeviceID);
			js.key("chnSeq").value(String.valueOf(mChannel));
			js.key("type").value("All");
			js.key("need").value("1-2");
			js.key("beginTime").value(startTime);
			js.key("endTime").value(endTime);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<RecordFileInfo> infos = WebServiceHelper.getInstance()
				.getRecordByPage(UserInfoHelper.getInstance().mSession,
						js.toString());
		return infos;
	}

	/**
	 * Opens the cloud stream from its playlist URL at seekTime seconds into the file.
	 */
	private boolean openCloudPlayBack(String cloudUrl, int seekTime) {
		boolean result;

		AVP_IN_OpenPlayback openinParam = new AVP_IN_OpenPlayback();
		openinParam.m3uUrl = cloudUrl;
		openinParam.seekTime = seekTime;
		openinParam.playListener = this;
		openinParam.playView = (IPlayView) mWindow.surfaceView;

		AVP_OUT_OpenPlayBack openOutParam = new AVP_OUT_OpenPlayBack();
		boolean open = AVPlatformSDK.openPlayBack4Cloud(App.mURL, openinParam,
				openOutParam);
		// If the activity started finishing while the open blocked, the new stream is closed at
		// once and false is returned so no handle is kept.
		if (open && isFinishing()) {
			AVPlatformSDK.closePlayBack(openOutParam.playbackHandle);
			return false;
		}
		if (open) {
			mPlayBackHandle = openOutParam.playbackHandle;
			mHandler.sendEmptyMessage(PLAY_SUCCESS);
		}
		// The sound toggle carries over between streams.
		if (mIsSoundOn) {
			AVPlatformSDK.openAudio(mPlayBackHandle);
		}
		result = open;
		if (result) {
			// Flow sampling starts only for a stream that opened.
			startFlowTask();
		}
		return result;
	}

	/**
	 * Opens the device's recording between the two times through the stream server resolved in
	 * initData.
	 */
	private boolean openPlayBack(AVP_Time startTime, AVP_Time endTime) {
		boolean result;

		AVP_IN_OpenPlayback openinParam = new AVP_IN_OpenPlayback();
		openinParam.serverAddr = this.mServer_Addr;
		openinParam.serverPort = this.mServer_Port;
		openinParam.deviceID = this.mDeviceID;
		openinParam.channelID = this.mChannel;
		openinParam.playListener = this;
		openinParam.playView = (IPlayView) mWindow.surfaceView;
		openinParam.startTime = startTime;
		openinParam.endTime = endTime;
		openinParam.timeout = 5000;
		// The p2p type is read from the device entry again for each open.
		openinParam.p2pType = UserInfoHelper.getInstance().getDevice(mDeviceID).p2pType;
		AVP_OUT_OpenPlayBack openOutParam = new AVP_OUT_OpenPlayBack();
		boolean open = AVPlatformSDK.openPlayBack(openinParam, openOutParam);
		// Same guard as the cloud path: a stream opened after finishing began is closed and not
		// kept.
		if (open && isFinishing()) {
			AVPlatformSDK.closePlayBack(openOutParam.playbackHandle);
			return false;
		}
		if (open) {
			mPlayBackHandle = openOutParam.playbackHandle;
			mHandler.sendEmptyMessage(PLAY_SUCCESS);
		}

		if (mIsSoundOn) {
			AVPlatformSDK.openAudio(mPlayBackHandle);
		}
		result = open;
		if (result) {
			startFlowTask();
		}
		return result;
	}

	private boolean pause(TextView view) {
		boolean retValue = false;
		// With no stream, the control button restarts the alarm window instead of pausing.
		if (mPlayBackHandle == null) {
			openPush();
		} else {
			// The button shows the next action: play while paused, pause while playing.
			if (!mPause) {
				view.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_play, 0, 0);
				view.setText(R.string.video_menu_play);
			} else {
				view.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_pause, 0, 0);
				view.setText(R.string.video_menu_pause);
			}

			AVP_IN_Pause inParam = new AVP_IN_Pause();
			AVP_OUT_Pause outParam = new AVP_OUT_Pause();
			mPause = !mPause;
			inParam.isPause = mPause;
			retValue = AVPlatformSDK.pause(mPlayBackHandle, inParam, outParam);
		}
		return retValue;
	}

	private AVP_Time mPushTime;

	/**
	 * Snaps a seek to recorded time. With segments [100,150] and [200,260]: 50→100, 120→120,
	 * 170→200, 300→200, which is the last segment's start. mPlayBackList must be non-empty.
	 */
	private long getSeekTime(long userSeek) {
		long seekTime = userSeek;

		if (mPlayBackList.get(0).startTimeSeconds > userSeek) {
			seekTime = mPlayBackList.get(0).startTimeSeconds;
		} else if (mPlayBackList.get(mPlayBackList.size() - 1).endTimeSeconds < userSeek) {
			seekTime = mPlayBackList.get(mPlayBackList.size() - 1).startTimeSeconds;
		} else {
			for (RecordFileInfo rfiTmp : mPlayBackList) {

				long start = rfiTmp.startTimeSeconds;
				long end = rfiTmp.endTimeSeconds;

				if (userSeek >= start && userSeek <= end) {
					break;
				}

				if (start > userSeek) {
					seekTime = start;
					break;
				}
			}
		}

		return seekTime;
	}

	/**
	 * Alarm type 1 maps to record type 3; 0 and any other value map to 2.
	 */
	private int getRecordType(int alarmType) {
		int recordType = 2;

		switch (alarmType) {
		case 0:
			recordType = 2;
			break;

		case 1:
			recordType = 3;
			break;
		}
		return recordType;
	}

	/**
	 * Picks the first segment that contains the push time or starts after it, otherwise the last.
	 * With [100,150] and [200,260]: push 120 gives the first segment, and push 170 or 300 give the
	 * second.
	 */
	private boolean getPushTime() {
		if (mPlayBackList == null || mPlayBackList.isEmpty()) {
			return false;
		}
		RecordFileInfo tmpInfo = null;
		long pushTime = ProtocolDefine.getSeconds(mPushTime);
		for (RecordFileInfo info:mPlayBackList) {
			if (info.startTimeSeconds > pushTime) {
				tmpInfo = info;
				break;
			}else if (pushTime >= info.startTimeSeconds && pushTime <= info.endTimeSeconds) {
				tmpInfo = info;
				break;
			}
		}
		
		if (tmpInfo == null) {
			mStartTime = mPlayBackList.get(mPlayBackList.size() - 1).startTime;
			mEndTime = mPlayBackList.get(mPlayBackList.size() - 1).endTime;
			// A fresh device RecordFileInfo keeps mRecordFileInfo from staying a cloud record from
			// an earlier open.
			tmpInfo = new RecordFileInfo();
			tmpInfo.startTime = mStartTime;
			tmpInfo.endTime = mEndTime;
		} else {
			mStartTime = tmpInfo.startTime;
			mEndTime = tmpInfo.endTime;
		}

		// Unless timeCmp reports start before end, the end is set 10 s after the start so the bar
		// has a length.
		if (ProtocolDefine.timeCmp(mStartTime, mEndTime) != -1) {
			long time = ProtocolDefine.getSeconds(mStartTime) + 10;
			mEndTime = ProtocolDefine.getAV_Time(time);
			tmpInfo.endTime = mEndTime;
		}
		
		mRecordFileInfo = tmpInfo;
		return true;
	}

	private void close() {
		{
			stopFlowTask();
			if (mPlayBackHandle != null) {
				boolean clole = AVPlatformSDK.closePlayBack(mPlayBackHandle);
				if (!clole) {
					mDialogHelper.showToast(PushPlayBackActivity.this,
							R.string.ppba_close_fail);
				}
				mPlayBackHandle = null;
				mHandler.sendEmptyMessage(CLOSE_SUCCESS);
			}
		}
	}

	private void changeSound(TextView soundView) {
		// Ignored without a stream; the flag set here is applied to later opens.
		if (mPlayBackHandle != null) {
			if (mIsSoundOn) {
				AVPlatformSDK.closeAudio(mPlayBackHandle);
				soundView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_soundoff, 0, 0);
				mIsSoundOn = false;
			} else {
				AVPlatformSDK.openAudio(mPlayBackHandle);
				soundView
						.setCompoundDrawablesWithIntrinsicBounds(
								0, R.drawable.menu_soundon, 0, 0);
				mIsSoundOn = true;
			}
		}
	}

	private void capture() {
		// bPlaying becomes true on the first resolution report, so a snapshot needs a rendered
		// frame.
		if (mPlayBackHandle != null && mWindow.bPlaying) {
			long time = 0;
			// Taps less than 1 s after the last accepted capture or record are dropped. Example: a
			// tap 600 ms after the previous one does nothing.
			if (mStartRecordTime == 0) {
				mStartRecordTime = System.currentTimeMillis();
			} else {
				time = System.currentTimeMillis();
				if (time - mStartRecordTime < 1000) {
					return;
				} else {
					mStartRecordTime = System.currentTimeMillis();
				}
			}
			
			// The refresh broadcast goes out before the storage checks.
			sendBroadcast();
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mDialogHelper.showToast(PushPlayBackActivity.this,
						R.string.common_msg_no_sdcard);
				return;
			} else if (!Utils.checkSDCard()) {
				mDialogHelper.showToast(PushPlayBackActivity.this,
						R.string.common_msg_sdcard_full);
				return;
			}
	
			// Mode 0 asks for a picture path; startRecord uses mode 1.
			String filePath = Utils.getCapturePath(
					getApplicationInfo().packageName, 0,
					mCurrentChannel.name);
	
			AVP_IN_SnapLocalPicture inParam = new AVP_IN_SnapLocalPicture();
			inParam.savePath = filePath;
			inParam.quality = 100;
			AVP_OUT_SnapLocalPicture outParam = new AVP_OUT_SnapLocalPicture();
			boolean snapshot = AVPlatformSDK.snapLocalPicture(
					mPlayBackHandle, inParam, outParam);
			if (snapshot) {
				mMusicCapture.playSound(0, 0);
			}
		}
	}

	private boolean startFlowTask() {
		// A new timer starts only if the old task cancelled cleanly, so two timers never post
		// FLOW_REFRESH.
		if (!stopFlowTask()) {
			if (App.DEBUG_MODE) {
				mDialogHelper.showToast(PushPlayBackActivity.this,
						R.string.ppba_timer_close_fail);
			}
			return false;
		}

		mFlowTimer = new Timer();
		mFlowTask = new FreshTimerTask(FLOW_REFRESH);
		// First tick at once, then every 1000 ms.
		mFlowTimer.scheduleAtFixedRate(mFlowTask, 0, 1000);
		return true;
	}

	private boolean stopFlowTask() {
		boolean ret = true;
		// Counters are zeroed so the next stream's total starts at 0.
		mTotalFlow = 0;
		mCurrentFlow = 0;
		if (mFlowTask != null) {
			// TimerTask.cancel returns true for a repeating task that had not been cancelled yet;
			// with no task, true is returned.
			ret = mFlowTask.cancel();
			mFlowTask = null;
		}
		if (mFlowTimer != null) {
			mFlowTimer.cancel();
			mFlowTimer = null;
		}
		return ret;
	}

	private void sendBroadcast() {
		Intent intent = new Intent("refresh_image");
		sendBroadcast(intent);
	}

	/**
	 * Runs on the Timer thread and only posts its code to mHandler.
	 */
	class FreshTimerTask extends TimerTask {
		private int mNo;

		public FreshTimerTask(int no) {
			mNo = no;
		}

		public void run() {
			if (mHandler != null) {
				Message m = mHandler.obtainMessage();
				m.what = mNo;
				mHandler.sendMessage(m);
			}
		}
	}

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

	private void dismissDialog() {
		if (mFlowDialog != null && mFlowDialog.isShowing()) {
			mFlowDialog.dismiss();
			mFlowDialog = null;
		}
	}

	private void clear() {
		// Dismisses dialogs and logs out of the SDK, then closes the stream; exit relies on the
		// close path to finish.
		dismissDialog();
		mDialogHelper.dismissProgressDialog();
		cancelThread();
		AVPlatformSDK.logout(true);
		closeVideo();
	}
	
	private void exit() {
		// The flag is set before clear so the close path, direct or through CLOSE_SUCCESS,
		// finishes the activity.
		isExit = true;
		clear();
	}

	@Override
	public void onPlayDisConnect(AVPHandle mediaHandle) {
		// SDK threads reach the UI only through the handler.
		mHandler.sendEmptyMessage(DISCONNECT);
	}

	@Override
	public void onUnSupportSolution(AVPHandle mediaHandle, int nParam1,
			int nParam2) {

	}

	@Override
	public void onMediaData(AVPHandle mediaHandle, byte[] data,
			int offset, int length) {
		// Adds length minus offset for each data callback; FLOW_REFRESH turns the total into the
		// readout.
		mTotalFlow += length - offset;
	}

	@Override
	public void onPlayPosition(AVPHandle mediaHandle, final PlayPosInfo playPosInfo) {
		// Each position report restarts the finish timeout, so onPlaybackFinish's timer fires only
		// after reports stop.
		PlayFinishTimeTask.getInstance().reset();
		if (playPosInfo == null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					closeVideo();
				}
			});
		} else {
			long progress = 0;
			long current = ProtocolDefine.getSeconds(playPosInfo.currentTime);

			// These streams report absolute time, so progress is current minus mStartTime. The
			// others advance the bar by frame-time steps: with the bar at 10, last frame 500 and
			// current 501, progress is 11. The first frame only sets the baseline.
			if (Utils.isDHDevice(mDeviceID) || mRecordFileInfo instanceof CloudRecordFileInfo) {
				progress = current - ProtocolDefine.getSeconds(mStartTime);
			} else {
				if (tsLastFramTime == 0) {
					tsLastFramTime = current;
					return;
				} else {
					progress = current - tsLastFramTime + (long) mVideoSeekBar.getProgress();
					tsLastFramTime = current;
				}
			}
			// 播放进度达到片段时长则关闭播放
			if(progress >= ProtocolDefine.getSeconds(mEndTime) - ProtocolDefine.getSeconds(mStartTime)) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						closeVideo();
					}
				});
			} else {
				// While the user drags, the thumb is left alone; the close check still applies.
				if (!mIsTouchSeekBar) {
					final long d = progress;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mVideoSeekBar.setProgress(d);
						}
					});
				}
			}
		}
	}

	@Override
	public void onResolutionChanged(AVPHandle mediaHandle, int nParam1,
			int nParam2) {
		// The first resolution report marks the stream as rendering, which capture and record
		// require.
		mWindow.bPlaying = true;
	}

	@Override
	public void onPlaybackFinish(AVPHandle mediaHandle) {
		// For other devices, a finish starts a timeout that closes the stream unless new positions
		// keep arriving.
		if (!Utils.isDHDevice(mDeviceID) && !(mRecordFileInfo instanceof CloudRecordFileInfo)) {
			PlayFinishTimeTask.getInstance().start(
					new PlayFinishTimeTask.OnTimeOutListener() {

						@Override
						public void onTimeOut() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									closeVideo();
								}
							});
						}
					});
		}
	}

	@Override
	public void onViewMessage(int nMsgType, SurfaceView nParam1, int nParam2) {

	}

	@Override
	public void onPlaybackStart(AVPHandle mediaHandle) {
	}
	
	/** 录像 */
	private void record() {
		// Taps less than 2 s after the last accepted capture or record are dropped; otherwise each
		// tap toggles recording.
		if (mPlayBackHandle != null && mWindow.bPlaying) {
			long time = 0;
			if (mStartRecordTime == 0) {
				mStartRecordTime = System.currentTimeMillis();
			} else {
				time = System.currentTimeMillis();
				if (time - mStartRecordTime < 2000) {
					return;
				} else {
					mStartRecordTime = System.currentTimeMillis();
				}
			}

			if (mWindow.bRecording) {
				stopRecord();
			} else {
				startRecord();
			}
		}
	}

	private void startRecord() {
		// Seeking is blocked while recording; stopRecord turns it back on.
		mVideoSeekBar.setCanTouch(false);

		sendBroadcast();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mDialogHelper.showToast(PushPlayBackActivity.this,
					R.string.common_msg_no_sdcard);
			return;
		} else if (!Utils.checkSDCard()) {
			mDialogHelper.showToast(PushPlayBackActivity.this,
					R.string.common_msg_sdcard_full);
			return;
		}

		boolean record = false;

		String filePath = Utils.getCapturePath(
				getApplicationInfo().packageName, 1,
				mCurrentChannel.name);
		
		// The video path is the snapshot path with its extension replaced by ".dav".
		String recordPath = filePath.substring(0, filePath.lastIndexOf("."))+".dav";

		AVP_IN_SnapLocalPicture inParam = new AVP_IN_SnapLocalPicture();
		inParam.savePath = filePath;
		inParam.quality = 100;
		AVP_OUT_SnapLocalPicture outParam = new AVP_OUT_SnapLocalPicture();
		boolean snapshot = AVPlatformSDK.snapLocalPicture(mPlayBackHandle,
				inParam, outParam);
		// Recording starts only after the snapshot succeeds. The recording icon is set even if
		// startRecord returns false.
		if (snapshot) {
			AVP_IN_Record inReParam = new AVP_IN_Record();
			inReParam.savePath = recordPath;
			AVP_OUT_Record outReParam = new AVP_OUT_Record();
			record = AVPlatformSDK.startRecord(mPlayBackHandle, inReParam,
					outReParam);
			if (mIsPortrait) {
				mRecordView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_recording, 0, 0);
			} else {
				mRecordView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_recording_hor, 0, 0);
			}
		}

		if (record) {
			// Once a second, a separate timer posts RECORDREFRESH; mWindow keeps it so stopRecord
			// can cancel it.
			Timer timer = new Timer();
			TimerTask timerTask = new FreshTimerTask(RECORDREFRESH);
			timer.scheduleAtFixedRate(timerTask, 0, 1000);
			mWindow.startRecord(timer, timerTask);
		}
	}

	private void stopRecord() {
		mVideoSeekBar.setCanTouch(true);

		if (mPlayBackHandle != null) {
			AVPlatformSDK.stopRecord(mPlayBackHandle);
			// View updates are posted to the UI thread. Pending RECORDREFRESH messages are removed
			// so the icon stops flipping.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWindow.stopRecord();
					if (mIsPortrait) {
						mRecordView.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.menu_record, 0, 0);
					} else {
						mRecordView.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.menu_record_hor, 0, 0);
					}
					if (mHandler != null) {
						mHandler.removeMessages(RECORDREFRESH);
					}
				}
			});
		}
	}

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized list of URIs already shown, so each image fades in only the first time,
		 * over 500 ms.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// The platform callbacks post the action in arg2, and the platform or the error in obj.
		Message msg = new Message();
		msg.what = 3;
		msg.arg2 = action;
		msg.obj = platform;
		// 要发送的Handler
		mHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.what = 2;
		msg.arg2 = action;
		msg.obj = t;
		mHandler.sendMessage(msg);
	}

}
