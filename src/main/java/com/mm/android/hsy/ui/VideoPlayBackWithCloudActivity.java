/*
 * Plays back one recorded clip for a device channel in a surface view, either from a cloud
 * playlist address or by streaming a time range from the device's server. onCreate reads the clip,
 * device and channel from the intent and opens playback right away; opening runs on a worker
 * thread and reports back through the Handler, which does every UI update on the main thread. SDK
 * callbacks move the seek bar, count streamed bytes for the traffic readout and close the stream
 * at the clip's end. A seek either asks the SDK to seek or closes and reopens the stream at the
 * new time. Pause, sound, snapshot and recording act on the single open playback handle.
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.IAVPPlayListener;
import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_OpenPlayback;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Pause;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Seek;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_OpenPlayBack;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Pause;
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
import com.mm.android.hsy.util.MusicTool;
import com.mm.android.hsy.util.PlayFinishTimeTask;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.PushSeekBar;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频回放
 * 
 */
public class VideoPlayBackWithCloudActivity extends BaseFragmentActivity implements IViewListener, IAVPPlayListener {
	// 屏幕参数
	private float mDensity = 1;
	/**
	 * Extra height, in dp, taken off the portrait preview height; getSurfaceSize raises it to 47
	 * on small screens.
	 */
	private int mLowSizeHeight = 40;
	private int mTextHeight = 30;
	/**
	 * Both preview sizes are in pixels, computed by getSurfaceSize and applied by
	 * resertSurfaceViewSize.
	 */
	private int mSurfaceRootHeight; // 视频预览布局高
	private int mSurfaceRootWidth;// 视频预览布局宽
	private boolean mIsPortrait = true;
	// 设备参数
	private String mServer_Addr;// 播放服务器ip
	private int mServer_Port;// 播放服务器端口
	/**
	 * Kept across reopens: openPlayBack, openCloudPlayBack and onResume turn audio on again
	 * whenever this is true.
	 */
	private boolean mIsSoundOn = false;// 音频
	private boolean mIsFirst = true;
	/**
	 * True while the finger is on the seek bar, so onPlayPosition stops moving the bar under the
	 * user.
	 */
	private boolean mIsTouchSeekBar = false;
	// 音视频
	private AVPHandle mPlayBackHandle;
	// 音视频参数
	private String mDeviceID;
	private int mChannel;
	private DialogHelper mDialogHelper;
	private TextView mControlView;
	// 抓拍声音
	private MusicTool mMusicCapture;
	/**
	 * Shared debounce timestamp for snapshot (1 s) and record (2 s), so a snapshot also delays the
	 * next record tap and the other way round.
	 */
	private long mStartRecordTime = 0;// 录像，截图时间保存
	// 流量
	private Timer mFlowTimer;
	private TimerTask mFlowTask;
	/**
	 * Running byte count added to by onMediaData; FLOW_REFRESH reads it once a second and
	 * stopFlowTask sets it and mCurrentFlow back to zero.
	 */
	private long mTotalFlow;
	private long mCurrentFlow;
	/**
	 * Ring of the last four one-second byte deltas, averaged to give a smoothed speed.
	 */
	private long[] mFlowArray = new long[4];
	// view
	private Window_module mWindow;
	private TextView mRecordView;// 录像
	private ImageView mRightBtn;
	// Handler消息
	private static final int PLAY_SUCCESS = 100;
	private static final int CLOSE_SUCCESS = 101;
	private static final int DOWNLOAD_FINISH = 102;
	private static final int DISCONNECT = 103;
	private static final int PLAY_FAILED = 104;
	private static final int RECORDREFRESH = 106;
	private static final int REFRESH_IMAGE = 108;
	private static final int FLOW_REFRESH = 107;
	/**
	 * Sent after a successful seek or reopen, so that a paused playback is switched back to
	 * playing.
	 */
	private static final int OPENVIDEOBACK = 109;

	private View mTitleLayout;
	private View mMenuLayout;
	private PushSeekBar mVideoSeekBar;
	private BitmapDrawable mDrawable;
	private AlertDialog mFlowDialog;
	/**
	 * True while the SDK stream is paused; pause() flips it and CLOSE_SUCCESS resets it to false.
	 */
	private boolean mPause;
	/**
	 * Worker that opens the stream; openVideo starts a new one only when this one is absent or
	 * finished.
	 */
	private Thread mOPenThread;
	private ChannelInfo mCurrentChannel;
	/**
	 * 录像文件信息
	 */
	private RecordFileInfo recordFile = null;

	private static final int[] mRecordIcon = { R.drawable.camera_1,
			R.drawable.camera_2 };// 录像图标
	/**
	 * Timeout, in milliseconds, passed to the SDK when a device playback is opened.
	 */
	private static final int mTimeOut = 5000;// 超时

	/**
	 * Created on the main thread, so messages from worker threads, Timer threads and SDK callbacks
	 * are all handled on the UI thread. clear() sets it to null, and the senders that check for
	 * null then stop posting.
	 */
	private Handler mHandler = new Handler() {
		// Write index into mFlowArray; the index is taken modulo 4, so the slots are reused in
		// turn.
		int i = 0;

		@Override
		public void handleMessage(Message msg) {
			String flow_count = getString(R.string.video_flow_count);
			String flow_speed = getString(R.string.video_flow_speed);
			switch (msg.what) {
			case PLAY_SUCCESS:// 播放成功
				// recordFile bounds fix the seek bar's range, and the bar's progress is in seconds
				// from the clip start.
				mWindow.surfaceView.setBackgroundResource(0);
				mVideoSeekBar.setTime(recordFile.startTime, recordFile.endTime);
				mControlView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_pause, 0, 0);
				mControlView.setText(R.string.video_menu_pause);
				break;

			case CLOSE_SUCCESS:
				// Resetting the frame baseline makes onPlayPosition take a fresh baseline on the
				// next stream for the timestamp-delta path.
				tsLastFramTime = 0;
				mVideoSeekBar.clear();
				mWindow.surfaceView.setBackgroundDrawable(mDrawable);
				mWindow.close();
				mWindow.surfaceText.setText(new StringBuilder(flow_count)
						.append(" 0 MB").append("    ").append(flow_speed)
						.append(" 0 KB/s").toString());
				mControlView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_play, 0, 0);
				mControlView.setText(R.string.video_menu_play);
				mPause = false;
				break;
			case PLAY_FAILED:
				mDialogHelper.showToast(VideoPlayBackWithCloudActivity.this,
						R.string.realplay_failed);
				break;
			case DISCONNECT:// 视频连接断开
				// closeVideo stops any recording and the traffic timer before it closes the
				// handle.
				closeVideo();
				mWindow.surfaceView
						.setBackgroundResource(R.drawable.surface_bg_normal);
				mDialogHelper.showToast(VideoPlayBackWithCloudActivity.this,
						R.string.playback_finish);
				break;
			case RECORDREFRESH:
				// Alternates the two icons each second by recordIndex parity; if recording has
				// already stopped, the idle icon is forced instead.
				mWindow.surfaceRecord.setImageResource(mRecordIcon[(mWindow.recordIndex++) % 2]);
				if (!mWindow.bRecording) {
					mWindow.surfaceRecord.setImageResource(mRecordIcon[0]);
				}
				break;
			case FLOW_REFRESH:
				// Total is shown in MB, for example 3145728 bytes gives "3.00 MB".
				String total = String.format(new StringBuilder(flow_count)
						.append(" %.2f").toString(), mTotalFlow / 1024f / 1024f) + " MB";
				long flow = mTotalFlow - mCurrentFlow;
				// Per-second delta goes into the ring. After deltas of 409600, 614400, 819200 and
				// 1024000 bytes the sum is 2867200, and 2867200 / 4 / 1024 shows 700 KB/s. On the
				// first tick the three empty slots give 409600 / 4 / 1024 = 100 KB/s.
				mFlowArray[i++ % mFlowArray.length] = flow;
				long alldata = 0;
				for (int j = 0; j < mFlowArray.length; j++) {
					alldata += mFlowArray[j];
				}
				int data = (int) (alldata / mFlowArray.length / 1024f);
				String current = new StringBuilder(flow_speed).append(data).append(" KB/s").toString();
				mCurrentFlow = mTotalFlow;
				mWindow.surfaceText.setText(new StringBuilder(total).append("    ").append(current).toString());
				break;
			case REFRESH_IMAGE:
                mWindow.surfaceView.setBackgroundDrawable(mDrawable);
				break;
			case OPENVIDEOBACK:
				// A freshly opened or seeked stream plays, so if the state says paused, pause()
				// toggles it back to playing and updates the button.
				if(mPause){
					pause(mControlView);
				}
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole playback.
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.push_playback);
		// 初始化所有界面和参数
		initData();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause paused the stream and disabled rendering; this turns rendering and audio back
		// on, but leaves the stream paused until the user taps the control.
		if(mPlayBackHandle!=null){
			AVPlatformSDK.enableRender(mPlayBackHandle, true);
			if (mIsSoundOn) {
				AVPlatformSDK.openAudio(mPlayBackHandle);
			}
		}
	}

	@Override
	protected void onPause() {
		if(mPlayBackHandle!=null){
			// The stream is paused before going to the background only when it is playing; pause()
			// toggles, so calling it while paused would resume it.
			if(!mPause){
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

	/**
	 * 屏幕更改
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only landscape and portrait are handled; any other orientation value keeps the current
		// layout.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) { // 横屏
			mIsPortrait = false;
			getWidthScreen();
		} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) { // 竖屏
			mIsPortrait = true;
			getHeightScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	// 初始化参数
	private void initData() {
		mDialogHelper = DialogHelper.instance();
		mTextHeight = this.getResources().getDimensionPixelOffset(R.dimen.surface_text_height2);
		// Must come before initUI, because resertSurfaceViewSize uses mSurfaceRootWidth and
		// mSurfaceRootHeight.
		getSurfaceSize();// 得到预览布局大小
		String deviceId = getIntent().getStringExtra("deviceCode");
		String num = getIntent().getStringExtra("channelId");
		// recordFile is dereferenced later without null checks, so the intent must carry
		// "recorderFile".
		recordFile = (RecordFileInfo) getIntent().getSerializableExtra("recorderFile");
		DeviceInfo device = UserInfoHelper.getInstance().getDevice(deviceId);
		// With an unknown device, server address, device ID, channel and mCurrentChannel stay
		// unset.
		if (device != null) {
				mServer_Addr = device.DMSIp;
				mServer_Port = device.DMSPort;
				mDeviceID = device.deviceCode;
				// The "channelId" extra must parse as an int that indexes channelList; otherwise
				// this throws.
				mChannel = Integer.valueOf(num);
				mCurrentChannel = device.channelList[mChannel];
		}

		mMusicCapture = new MusicTool(this);// 拍照
		mMusicCapture.SetRes(0, R.raw.capture);
	}

	// 初始化界面
	private void initUI() {
		// initSurfaceView, initSeekbar and initMenu must run before showRecord, which touches
		// mWindow, mVideoSeekBar and mMenuLayout and then starts opening the stream.
		initTitle();
		initSurfaceView();
		initSeekbar();
		initMenu();
		showRecord();
	}

	/******************************** Title ***************************/

	private void initTitle() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.push_pd_title);
		TextView titleName = (TextView) findViewById(R.id.title_center);
		titleName.setText(R.string.fun_playback);

		View btnBack = findViewById(R.id.title_left);

		// 返回
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		mRightBtn = (ImageView) findViewById(R.id.title_right);
		mRightBtn.setVisibility(View.GONE);
	}

	// 显示录制页面
	private void showRecord() {
		mMenuLayout.setVisibility(View.VISIBLE);
		mWindow.surfaceTextLayout.setVisibility(View.VISIBLE);
		mVideoSeekBar.setVisibility(View.VISIBLE);

		// Clears any placeholder image before the stream draws into the surface.
		mWindow.surfaceView.setBackgroundDrawable(null);
		openVideo();
	}

	// 初始化预览
	private void initSurfaceView() {
		mWindow = new Window_module();
		View root = findViewById(R.id.push_pd_view);
		mWindow.surfaceRoot = root;
		mWindow.surfaceTextLayout = root.findViewById(R.id.preview_text_back);
		mWindow.surfacePlay = root.findViewById(R.id.preview_play);// 播放按钮
		mWindow.surfaceView = (SurfaceView) root.findViewById(R.id.preview_surface);// 播放窗口
		mWindow.surfaceText = (TextView) root.findViewById(R.id.preview_text);// 播放窗口信息

		mWindow.surfaceTalk = (ImageView) root.findViewById(R.id.preview_talk);// 对讲
		mWindow.surfaceRecord = (ImageView) root
				.findViewById(R.id.preview_record);// 录像图标

		((IPlayView) (mWindow.surfaceView)).init(this);

		mWindow.surfacePlay.setVisibility(View.GONE);

		// The sizes are applied to the preview here, once the views are bound.
		resertSurfaceViewSize();
	}

	/************************************************************************
	 * SeekBar
	 ***********************************************************************/

	// 初始化进度条
	private void initSeekbar() {
		mVideoSeekBar = (PushSeekBar) findViewById(R.id.push_pd_seekbar);
		mVideoSeekBar
				.setOnSeekBarChangeListener(new PushSeekBar.OnDateSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(PushSeekBar seekBar) {
						// Seeks are ignored when no stream is open.
						if (mPlayBackHandle != null) {
							mIsTouchSeekBar = false;
							// Progress is the offset in seconds from the clip start.
							final long nPassTime = (long)seekBar.getProgress();
							// Cloud playlists can seek inside the open stream, while device
							// playback is closed and reopened at the new time.
							if(recordFile instanceof CloudRecordFileInfo){
								new Thread() {
									@Override
									public void run() {
										super.run();
										AVP_IN_Seek inSeek = new AVP_IN_Seek();
										// Passes the offset straight as seekClockTime; for
										// example, dropping the bar at 90 seeks 90 seconds into
										// the clip.
										inSeek.seekClockTime = nPassTime;
										AVP_OUT_Seek ouSeek = new AVP_OUT_Seek();
										boolean ret = AVPlatformSDK.seekPlayBack(mPlayBackHandle, inSeek, ouSeek);
										if(ret&&mHandler!=null){
											mHandler.sendEmptyMessage(OPENVIDEOBACK);
										}
									}

								}.start();
							}else{
								//同一通道seek同样需要显示转圈
								if(!Utils.isDHDevice(mDeviceID)){
									// A seek on non-DH devices clears the frame baseline as well.
									tsLastFramTime = 0;
								}
								
								// A spinner is shown while the reopen runs, because it may block
								// up to the open timeout.
								DialogHelper.instance().showProgressDialog(VideoPlayBackWithCloudActivity.this, false);
								new Thread() {
									@Override
									public void run() {
										// Absolute seconds of the target: a clip starting at
										// 10:00:00 with progress 90 reopens at 10:01:30 and runs
										// to the original end time.
										long nCurTime = ProtocolDefine.getSeconds(recordFile.startTime) + nPassTime;
										long nSeekTime = getSeekTime(nCurTime);
										AVP_Time seekTime = ProtocolDefine.getAV_Time(nSeekTime);
										// The old handle is released before the new one is opened,
										// so only one handle exists at a time.
										AVPlatformSDK.closePlayBack(mPlayBackHandle);
										mPlayBackHandle = null;
										boolean ret = openPlayBack(seekTime, recordFile.endTime);
										if(ret&&mHandler!=null){
											mHandler.sendEmptyMessage(OPENVIDEOBACK);
										}
										DialogHelper.instance().dismissProgressDialog();
									}
		
								}.start();
							}
						}
					}

					@Override
					public void onStartTrackingTouch(PushSeekBar seekBar,
							float x, float y) {
						if (mPlayBackHandle != null) {
							mIsTouchSeekBar = true;
						}
					}

					@Override
					public void onProgressChanged(PushSeekBar seekBar, float x,
							float y) {
					}
				});

	}

	/************************************************************************
	 * Menu
	 ***********************************************************************/

	// 声音,暂停,抓拍,录像操作菜单
	private void initMenu() {
		mMenuLayout = findViewById(R.id.push_pd_menu);

		// 声音
		TextView soundView = (TextView) findViewById(R.id.push_pd_menu_sound);
		soundView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSound((TextView) v);
			}
		});

		// 暂停
		mControlView = (TextView) findViewById(R.id.push_pd_menu_control);
		mControlView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pause(mControlView);
			}
		});

		// 抓拍
		View capture = findViewById(R.id.push_pd_menu_snapshot);
		capture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				capture();
			}
		});

		// 录像
		mRecordView = (TextView) findViewById(R.id.preview_menu_record);
		mRecordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				record();
			}
		});
	}

	/******************************** 业务操作 ***************************/
	// 得到屏幕宽度高度
	private void getSurfaceSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;

		// Orientation is taken from the actual display size here, not from the configuration.
		mIsPortrait = screenWidth <= screenHeight;

		// && binds tighter than ||, so this is true for screens smaller than 480x800 in either
		// orientation, for example 320x480.
		if (screenWidth < 480 && screenHeight < 800 || screenWidth < 800
				&& screenHeight < 480) {
			mLowSizeHeight = 47;
		}

		// 横竖屏展示的不同界面
		if (mIsPortrait) {// 竖屏
			mSurfaceRootWidth = screenWidth;
			// Portrait height is the width minus the extra band. On 720x1280 at density 2, this
			// gives 720 - 40*2 = 640.
			mSurfaceRootHeight = (int) (mSurfaceRootWidth - mLowSizeHeight
					* mDensity);

			// Wider portrait screens use 48% of the height instead. For 600x960 the ratio is
			// 0.625, so the height is 460. At exactly 0.6, as on 480x800, the first formula is
			// kept.
			if (((float) screenWidth / (float) screenHeight) > 0.6f) {
				mSurfaceRootHeight = (int) (screenHeight * 0.48);
			}
		} else {// 横屏
			mSurfaceRootWidth = screenWidth;
			mSurfaceRootHeight = screenHeight;
		}
	}

	// 重设预览界面大小
	private void resertSurfaceViewSize() {
		RelativeLayout.LayoutParams linear = (RelativeLayout.LayoutParams) mWindow.surfaceRoot
				.getLayoutParams();

		linear.width = mSurfaceRootWidth;
		linear.height = mSurfaceRootHeight;
		mWindow.surfaceRoot.setLayoutParams(linear);

		if (mIsPortrait) {// 竖屏
			int width = linear.width;
			// In portrait the surface leaves mTextHeight pixels under it for the traffic text
			// strip, while in landscape it fills the whole root.
			int height = linear.height - mTextHeight;
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mWindow.surfaceView
					.getLayoutParams();
			params.width = width;
			params.height = height;
			mWindow.surfaceView.setLayoutParams(params);
		} else {// 横屏
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mWindow.surfaceView
					.getLayoutParams();
			params.width = mSurfaceRootWidth;
			params.height = mSurfaceRootHeight;
			mWindow.surfaceView.setLayoutParams(params);
		}
	}

	private void getWidthScreen() {// 全屏
		Utils.setFullScreen(this);
		mTitleLayout.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.GONE);
		mWindow.surfaceTextLayout.setVisibility(View.GONE);
		mVideoSeekBar.setVisibility(View.GONE);

		// The size is measured again after switching full screen, so the new display dimensions
		// are picked up.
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
	}

	private void closeVideo() {
		stopRecord();
		stopFlowTask();
		// Without an open handle nothing is closed and no CLOSE_SUCCESS is posted, so the UI reset
		// happens only once per stream.
		if (mPlayBackHandle != null) {
			boolean bClose = AVPlatformSDK.closePlayBack(mPlayBackHandle);
			if (!bClose) {
				mDialogHelper.showToast(VideoPlayBackWithCloudActivity.this, R.string.ppba_close_fail);
			}
			mPlayBackHandle = null;
			// Posted rather than done inline, so the view reset also runs on the UI thread.
			mHandler.sendEmptyMessage(CLOSE_SUCCESS);
		}
	}

	private void openVideo() {
		// Keeps a second tap from starting a parallel open while a worker is still opening.
		if (mOPenThread == null || !mOPenThread.isAlive()) {
			cancelThread();
			playVideo();
		}
	}

	/**
	 * 播放视频
	 */
	private void playVideo() {
		// The old stream is closed and the worker started only when showProgressDialog returns
		// true.
		boolean cancelable = mDialogHelper.showProgressDialog(this, false);
		if (cancelable) {
			closeVideo();
			// play() may block on the network, so it runs off the UI thread and reports its result
			// through the Handler.
			mOPenThread = new Thread() {
				public void run() {
					boolean bOpen = play();
					if (!bOpen && mHandler != null) {
						mHandler.sendEmptyMessage(PLAY_FAILED);
					}
					mDialogHelper.dismissProgressDialog();
				};
			};
			mOPenThread.start();
		}
	}

	/**
	 * 打开视频
	 */
	private boolean play() {
		close();
		boolean bRet = false;
		// The clip type picks the open path: cloud clips use their playlist address, and any other
		// clip streams its start to end range from the device server.
		if(recordFile instanceof CloudRecordFileInfo){
			CloudRecordFileInfo cInfo = (CloudRecordFileInfo)recordFile;
			bRet =openCloudPlayBack(cInfo.getCloudUrl());
		}else{
			bRet =openPlayBack(recordFile.startTime,
					recordFile.endTime);
		}
		return bRet;
	}
	
	private boolean openCloudPlayBack(String  cloudUrl){
		AVP_IN_OpenPlayback openinParam = new AVP_IN_OpenPlayback();
		openinParam.m3uUrl = cloudUrl;
		openinParam.playListener = this;
		openinParam.playView = (IPlayView) mWindow.surfaceView;
		AVP_OUT_OpenPlayBack openOutParam = new AVP_OUT_OpenPlayBack();
		// The SDK call blocks, so the activity may have started finishing by the time it returns.
		boolean open = AVPlatformSDK.openPlayBack4Cloud(App.mURL, openinParam,openOutParam);
		// A handle opened after the user left is closed straight away and reported as a failure,
		// so no stream outlives the activity.
		if (open && isFinishing()) {
			AVPlatformSDK.closePlayBack(openOutParam.playbackHandle);
			return false;
		}
		if (open) {
			// The handle is stored before PLAY_SUCCESS is posted, so UI actions taken once the bar
			// appears find an open stream.
			mPlayBackHandle = openOutParam.playbackHandle;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(PLAY_SUCCESS);
			}
		}
		// Sound stays as the user left it across reopens.
		if (mIsSoundOn) {
			AVPlatformSDK.openAudio(mPlayBackHandle);
		}
		if (open) {
			startFlowTask();
		}
		return open;
	}

	private boolean openPlayBack(AVP_Time startTime, AVP_Time endTime) {
		AVP_IN_OpenPlayback openinParam = new AVP_IN_OpenPlayback();
		openinParam.serverAddr = mServer_Addr;
		openinParam.serverPort = mServer_Port;
		openinParam.deviceID = mDeviceID;
		openinParam.channelID = mChannel;
		openinParam.playListener = this;
		openinParam.playView = (IPlayView) mWindow.surfaceView;
		openinParam.startTime = startTime;
		openinParam.endTime = endTime;
		openinParam.timeout = mTimeOut;
		openinParam.p2pType = UserInfoHelper.getInstance().getDevice(mDeviceID).p2pType;
		AVP_OUT_OpenPlayBack openOutParam = new AVP_OUT_OpenPlayBack();
		boolean open = AVPlatformSDK.openPlayBack(openinParam,openOutParam);
		if (open && isFinishing()) {
			AVPlatformSDK.closePlayBack(openOutParam.playbackHandle);
			return false;
		}
		if (open) {
			mPlayBackHandle = openOutParam.playbackHandle;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(PLAY_SUCCESS);
			}
		}
		if (mIsSoundOn) {
			AVPlatformSDK.openAudio(mPlayBackHandle);
		}
		// The traffic timer restarts with each successful open; stopFlowTask inside it zeroes the
		// byte counters first.
		if (open) {
			startFlowTask();
		}
		return open;
	}

	private boolean pause(TextView v) {
		boolean result = false;
		// 没有打开视频，进行点击打开视频播放
		if(mPlayBackHandle == null){
			// With no stream open, the play/pause control works as a play button.
			openVideo();
		}else{
			if (!mPause) {
				v.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_play, 0, 0);
				v.setText(R.string.video_menu_play);
			} else {
				v.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_pause, 0, 0);
				v.setText(R.string.video_menu_pause);
			}
			AVP_IN_Pause inParam = new AVP_IN_Pause();
			AVP_OUT_Pause outParam = new AVP_OUT_Pause();
			// The button already shows the new state; the flag is flipped and sent to the SDK, and
			// the SDK's result is returned without being used to roll back the button.
			mPause = mPause ? false : true;
			inParam.isPause = mPause;
			result = AVPlatformSDK.pause(mPlayBackHandle, inParam, outParam);
		}
		return result;
	}
	
	private long getSeekTime(long userSeek){
		long seekTime = userSeek;
		// A target before the clip start is moved to the start; for example, start 36000 and
		// target 35990 gives 36000.
		if(recordFile.startTimeSeconds > userSeek){//拖动时间小于录像的开始时间
			seekTime = recordFile.startTimeSeconds;
		}else if(recordFile.endTimeSeconds < userSeek){//拖动时间大于录像的结束时间
			seekTime = recordFile.startTimeSeconds;
		}
		return seekTime;
	}

	private void close() {
		// Unlike closeVideo, this leaves recording alone; it is called on the worker thread by
		// play() before a new open.
		stopFlowTask();
		if (mPlayBackHandle != null) {
			boolean bClose = AVPlatformSDK.closePlayBack(mPlayBackHandle);
			if (!bClose) {
				mDialogHelper.showToast(VideoPlayBackWithCloudActivity.this, R.string.ppba_close_fail);
			}
			mPlayBackHandle = null;
			// CLOSE_SUCCESS is posted because this runs off the UI thread.
			mHandler.sendEmptyMessage(CLOSE_SUCCESS);
		}
	}

	// 声音
	private void changeSound(TextView v) {
		// Sound can be toggled only while a stream is open; the flag itself then carries over to
		// later opens.
		if (mPlayBackHandle != null) {
			if (mIsSoundOn) {
				AVPlatformSDK.closeAudio(mPlayBackHandle);
				v.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_soundoff, 0, 0);
				mIsSoundOn = false;
			} else {
				AVPlatformSDK.openAudio(mPlayBackHandle);
				v.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.menu_soundon, 0, 0);
				mIsSoundOn = true;
			}
		}
	}

	// 抓拍
	private void capture() {
		if (mPlayBackHandle != null) {
			// bPlaying is set only by onResolutionChanged, so snapshots do nothing until the first
			// frame size is reported.
			if (mWindow.bPlaying) {
				// 点击截屏
				if (mStartRecordTime == 0) {
					mStartRecordTime = System.currentTimeMillis();
				} else {
					long time = System.currentTimeMillis();
					// Taps within one second of the last snapshot or record action are dropped.
					if (time - mStartRecordTime < 1000) {
						return;
					} else {
						mStartRecordTime = System.currentTimeMillis();
					}
				}

				// 发送广播
				sendBroadcast();

				// 保存文件
				boolean result = false;
				String sdcard = Environment.getExternalStorageState();
				if (!sdcard.equals(Environment.MEDIA_MOUNTED)) {// 没有SDCard
					DialogHelper.instance().showToast(
							VideoPlayBackWithCloudActivity.this, R.string.common_msg_no_sdcard);
				} else {
					if(!Utils.checkSDCard()){//SDCard内存不足
						DialogHelper.instance().showToast(VideoPlayBackWithCloudActivity.this, R.string.common_msg_sdcard_full);
					}else{
						// Type 0 asks Utils for a snapshot path named after the current channel.
						String filePath = Utils.getCapturePath(getApplicationInfo().packageName, 0, mCurrentChannel.name);
						AVP_IN_SnapLocalPicture inParam = new AVP_IN_SnapLocalPicture();
						inParam.savePath = filePath;
						inParam.quality = 100;
						AVP_OUT_SnapLocalPicture outParam = new AVP_OUT_SnapLocalPicture();
						result = AVPlatformSDK.snapLocalPicture(mPlayBackHandle, inParam, outParam);
						if (result) {//播放截屏声音
							mMusicCapture.playSound(0, 0);
						}
					}
				}
			}
		}
	}

	private boolean startFlowTask() {
		boolean result = true;
		// If cancelling the old task reports that it stopped no pending run, no new timer is
		// created and false is returned.
		if (!stopFlowTask()) {
			if (App.DEBUG_MODE) {
				mDialogHelper.showToast(VideoPlayBackWithCloudActivity.this, R.string.ppba_timer_close_fail);
			}
			result = false;
		} else {
			mFlowTimer = new Timer();
			mFlowTask = new FreshTimerTask(FLOW_REFRESH);
			// Fires at once and then every second on the Timer thread; each run posts FLOW_REFRESH
			// to the Handler.
			mFlowTimer.scheduleAtFixedRate(mFlowTask, 0, 1000);
		}
		return result;
	}

	private boolean stopFlowTask() {
		boolean result = true;
		// Counters are zeroed even when no timer exists, so each new stream starts counting from
		// zero.
		mTotalFlow = 0;
		mCurrentFlow = 0;
		if (mFlowTask != null) {
			result = mFlowTask.cancel();
			mFlowTask = null;
		}
		if (mFlowTimer != null) {
			mFlowTimer.cancel();
			mFlowTimer = null;
		}

		return result;
	}

	// 视频页面发送广播
	private void sendBroadcast() {

		Intent intent = new Intent("refresh_image");
		this.sendBroadcast(intent);
	}

	// 关闭线程
	private void cancelThread() {
		// Only a finished worker is joined and cleared, so a worker that is still running keeps
		// its reference and openVideo will not start another.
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
		// 有对话框就取消对话框
		if (mFlowDialog != null && mFlowDialog.isShowing()) {
			mFlowDialog.dismiss();
			mFlowDialog = null;
		}
	}

	private void clear() {
		// Teardown order: dialogs, then the open worker, then the stream, then pending messages,
		// then the SDK session and the view.
		dismissDialog();
		DialogHelper.instance().dismissProgressDialog();
		cancelThread();
		closeVideo();
		// Setting the Handler to null afterwards makes timer tasks and worker threads that check
		// for null stop posting.
		if (mHandler != null) {
			mHandler.removeMessages(CLOSE_SUCCESS);
			mHandler.removeMessages(PLAY_SUCCESS);
			mHandler.removeMessages(DOWNLOAD_FINISH);
			mHandler.removeMessages(DISCONNECT);
			mHandler.removeMessages(PLAY_FAILED);
			mHandler = null;
		}
		// The SDK session is logged out only after the stream is closed.
		AVPlatformSDK.logout(true);
		((IPlayView) (mWindow.surfaceView)).uninit();
	}

	private void exit() {
		finish();
	}

	/*************************  IAVPPlayListener *******************/
	@Override
	public void onPlayDisConnect(AVPHandle mediaHandle) {
		mHandler.sendEmptyMessage(DISCONNECT);
		
	}

	@Override
	public void onUnSupportSolution(AVPHandle mediaHandle, int width, int height) {
		
	}

	@Override
	public void onMediaData(AVPHandle mediaHandle, byte[] data,
			int offset, int length) {
		// Adds length minus offset to the byte total on each data callback; the Timer-driven
		// FLOW_REFRESH turns it into MB and KB/s.
		mTotalFlow += (length - offset);
		
	}
	
	private long tsLastFramTime = 0;
	@Override
	public void onPlayPosition(AVPHandle mediaHandle,PlayPosInfo playPosInfo) {
		// Each position report calls reset on the same PlayFinishTimeTask that onPlaybackFinish
		// starts.
		PlayFinishTimeTask.getInstance().reset();
		// A null position is treated as end of stream, and the close is moved onto the UI thread.
		if(playPosInfo==null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					closeVideo();
				}
			});
		}else{
			long current = ProtocolDefine.getSeconds(playPosInfo.currentTime);
			long d = 0;
			// Devices for which isDHDevice is true, and cloud clips, report absolute clock times,
			// so progress is simply the time since the clip start.
			if(Utils.isDHDevice(mDeviceID)||recordFile instanceof CloudRecordFileInfo){
				d = current - recordFile.startTimeSeconds;
			}else{
				// Other devices: the first report only sets the baseline and does not move the
				// bar.
				if(tsLastFramTime == 0){
					tsLastFramTime = current;
					return;
				}
				// Progress advances by the time passed since the last report. For example, last
				// 100, now 102, bar at 30 gives 32.
				d = (current - tsLastFramTime) + (long) mVideoSeekBar.getProgress();
				tsLastFramTime = current;
			}
			// Reaching the clip length closes playback; for a clip of 600 seconds, any d of 600 or
			// more closes it.
			if(d>=(recordFile.endTimeSeconds - recordFile.startTimeSeconds)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						closeVideo();
					}
				});
			}else if(!mIsTouchSeekBar){
				// The bar is updated on the UI thread and never while the user is dragging it.
				final long progress = d;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mVideoSeekBar.setProgress(progress);
					}
				});
			}
		}
	}

	@Override
	public void onResolutionChanged(AVPHandle mediaHandle, int width, int height) {
		// The first resolution report marks the stream as showing frames, which capture() and
		// record() require.
		mWindow.bPlaying = true;
	}

	@Override
	public void onPlaybackFinish(AVPHandle mediaHandle) {
		// For devices where isDHDevice is false and the clip is not a cloud clip, the finish is
		// confirmed by the PlayFinishTimeTask timeout before the stream is closed.
		if(!Utils.isDHDevice(mDeviceID)&&!(recordFile instanceof CloudRecordFileInfo)){
			PlayFinishTimeTask.getInstance().start(new PlayFinishTimeTask.OnTimeOutListener() {
				
				@Override
				public void onTimeOut() {
					VideoPlayBackWithCloudActivity.this.runOnUiThread(new Runnable() {
						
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

	private void record(){
		if (mPlayBackHandle != null) {
			// Like capture(), nothing happens until frames are playing; taps closer than 2 seconds
			// to the last snapshot or record action are ignored.
			if (mWindow.bPlaying) {
				//2s内不处理
				if(mStartRecordTime == 0){
					mStartRecordTime = System.currentTimeMillis();
				}else{
					long time = System.currentTimeMillis();
					if((time - mStartRecordTime)<2000){
						return;
					}else{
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
	}
	
	private void startRecord(){
		// Seeking is blocked while recording.
		mVideoSeekBar.setCanTouch(false);
		sendBroadcast();

		// 开始录像，保存录像
		boolean result = false;
		String sdcard = Environment.getExternalStorageState();
		if (!sdcard.equals(Environment.MEDIA_MOUNTED)) {// 没有SDCard
			DialogHelper.instance().showToast(VideoPlayBackWithCloudActivity.this, R.string.common_msg_no_sdcard);
		} else {
			if(!Utils.checkSDCard()){
				DialogHelper.instance().showToast(VideoPlayBackWithCloudActivity.this, R.string.common_msg_sdcard_full);
			}else{//SDCard可用
				String filePath = Utils.getCapturePath(getApplicationInfo().packageName, 1, mCurrentChannel.name);
				// The video file shares the snapshot's name with its extension replaced by .dav,
				// for example a/b.jpg becomes a/b.dav; the snapshot path must contain a dot.
				String recordPath = filePath.substring(0,filePath.lastIndexOf(".")) + ".dav";
				AVP_IN_SnapLocalPicture inParam = new AVP_IN_SnapLocalPicture();
				inParam.savePath = filePath;
				inParam.quality = 100;
				AVP_OUT_SnapLocalPicture outParam = new AVP_OUT_SnapLocalPicture();
				// A snapshot is saved first, and recording starts only if it succeeds.
				result = AVPlatformSDK.snapLocalPicture(mPlayBackHandle, inParam,outParam);
				if (result) {// 截屏保存文件
					AVP_IN_Record inReParam = new AVP_IN_Record();
					inReParam.savePath = recordPath;
					AVP_OUT_Record outReParam = new AVP_OUT_Record();
					// The recording icon is switched whenever the snapshot succeeded, before the
					// result of startRecord is known.
					result = AVPlatformSDK.startRecord(mPlayBackHandle,inReParam, outReParam);
					if(mIsPortrait){
						mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_recording, 0, 0);
					}else{
						mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_recording_hor, 0, 0);
					}
				}
			}
		}
		if (result) {
			// On success a one-second timer drives the blinking record icon, and mWindow takes the
			// timer and task for stopRecord.
			Timer timer = new Timer();
			TimerTask timerTask = new FreshTimerTask(RECORDREFRESH);
			timer.scheduleAtFixedRate(timerTask, 0, 1000);
			mWindow.startRecord(timer, timerTask);
		}
	}
	
	private void stopRecord(){
		mVideoSeekBar.setCanTouch(true);
		if (mPlayBackHandle != null) {
			// The SDK is called on the calling thread, while the view changes are posted to the UI
			// thread, so callers on any thread may use this.
			AVPlatformSDK.stopRecord(mPlayBackHandle);
			// Pending RECORDREFRESH ticks are removed after mWindow.stopRecord, so a queued tick
			// cannot switch the icon back on.
			VideoPlayBackWithCloudActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWindow.stopRecord();
					if(mIsPortrait){
						mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_record, 0, 0);
					}else{
						mRecordView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_record_hor, 0, 0);
					}
					if(null!=mHandler){
						mHandler.removeMessages(RECORDREFRESH);
					}
				}
			});
		}
	}

	/** 定时向Handler发送消息 */
	class FreshTimerTask extends TimerTask {
		/**
		 * The message code posted on each timer run, such as FLOW_REFRESH or RECORDREFRESH.
		 */
		private int mNo;

		public FreshTimerTask(int no) {
			mNo = no;
		}

		@Override
		public void run() {
			if (mHandler != null) {
				// Runs on the Timer thread and only posts to the Handler; the Handler does the UI
				// work on the main thread.
				Message m = mHandler.obtainMessage();
				m.what = mNo;
				mHandler.sendMessage(m);
			}
		}
	}

	/** 图片载入监听器 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized, because loader callbacks may reach it from more than one thread.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Each URI fades in for 500 ms the first time it loads, and later loads of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
