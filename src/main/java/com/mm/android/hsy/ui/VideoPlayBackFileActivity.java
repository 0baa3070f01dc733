package com.mm.android.hsy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.client.PlayerState;
import com.dh.mm.android.client.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.widget.ClipRect;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.VideoSeekBar;
import com.mm.android.hsy.widget.VideoSeekBar.OnDVRSeekBarChangeListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Shows locally saved recordings one at a time. The list holds the .jpg files found one directory
 * below the user's record folder. An entry counts as a video when its path marks it so, and its
 * playable stream is the .dav file beside the .jpg.
 */
public class VideoPlayBackFileActivity extends BaseFragmentActivity implements IViewListener,IPlayListener,PlatformActionListener {

	
	private View mParentView;
	private View mVideoView ;
	private View mSeekLayout;
	private View mRootView;
	private View mMenuParent;
	
	private Window_module mWindow;
	private static final String VIDEO = "video";
	private int mSurfaceRootWidth;
	private int mSurfaceRootHeight;
	private int mLowSizeHeight = 25;
	private int mTextHeight =  25;
	private boolean mIsPortrait = true;
	private View mTitleLayout;
	private View mMenuLayout;
	private ImageView mImageView;
	private TextView mStartView;
	private TextView mEndView;
	private VideoSeekBar mVideoSeekBar;
	private PopupWindow mPopupWindow;
	private TextView mPopTimeText;
	private TextView mSoundBtn;
	private TextView mPlayBtn;
	private TextView mDeleteBtn;
	private boolean mIsSoundOn = false;
	private boolean mIsTouchSeekBar = false;
	private boolean mIsVideo = false;
	private boolean mIsDeleted = false;
	private GestureDetectorClass mGestureListener;
	private Animation mLeftAnimation;
	private Animation mRightAnimation;
	private List<String> mChannelList;
	private int mCurrentPosition;
	private BitmapDrawable mDrawable;
	private Animation mTopToBottomAnimation;
	private Animation mBottomToTopAnimation;
	private static final int FLING_MIN_DISTANCE = 40;
	private static final int FLING_MIN_VELOCITY = 100;
	private PlayerState mPlayerState = PlayerState.Stop;
	private IPlayHandle mPlayHandle = null;
	private static final int BASECOUNT = 100;
	private static final int REFRESHPALYVIEW = BASECOUNT+2;
	private static final int PLAYBACKFAILED = BASECOUNT + 5;
	private static final int PLAYBACKSUCCESS = BASECOUNT + 6;
	private AVP_Time mStartTime;
	private String picPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_playback_file);
		initData();
		initUI();
		mIsVideo = isVideo(mCurrentPosition);
		getBitmap(mCurrentPosition);
		if(mIsVideo){
			mVideoView.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
			mWindow.surfaceView.setBackgroundDrawable(mDrawable);
			mSeekLayout.setVisibility(View.VISIBLE);
			mSoundBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.VISIBLE);
		}else{
			mVideoView.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageDrawable(mDrawable);
			mSeekLayout.setVisibility(View.GONE);
			mSoundBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
		}
	}
	
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
		}
		return super.onKeyDown(keyCode, event);
	};

	
	protected void onResume() {
		super.onResume();
		if (mPlayHandle != null) {
			AVPlaySDK.enableRender(mPlayHandle, true);
			if (mIsSoundOn){
				AVPlaySDK.openAudio(mPlayHandle);
			}
		}
	};
	
	@Override
	protected void onPause() {
		// Rendering and audio are suspended while the activity is not visible. onResume reopens
		// audio only if the user had it on.
		if (mPlayHandle != null) {
			AVPlaySDK.enableRender(mPlayHandle, false);
			if (mIsSoundOn){
				AVPlaySDK.closeAudio(mPlayHandle);
			}
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		DialogHelper.instance().dismissProgressDialog();
		if (mPlayHandle != null) {
			// Same release order as close(), applied here before the views are cleared.
			AVPlaySDK.closeAudio(mPlayHandle);
			AVPlaySDK.stop(mPlayHandle);
			AVPlaySDK.closeFile(mPlayHandle);
			mPlayerState = PlayerState.Stop;
			mStartTime = null;
			mPlayHandle = null; 
			mHandler.sendEmptyMessage(REFRESHPALYVIEW);
		}
		clear();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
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
	public void onViewMessage(int nMsgType, SurfaceView nParam1, int nParam2) {
	}

	private void initData() {
		mTextHeight = getResources().getDimensionPixelOffset(R.dimen.surface_text_height);
		mChannelList = new ArrayList<String>();
		String packageName = getApplicationInfo().packageName;
		final String appFileName = App.appFileName;
		String userName = UserInfoHelper.getInstance().mName;
		String filePath = Environment.getExternalStorageDirectory()
				.toString() + File.separator + appFileName + "/record/" + userName + "/";
		getFilePath(filePath);//获取指定目录下的所有文件名称
		String path = getIntent().getStringExtra("path");
		// The intent's "path" must match a list entry exactly. indexOf gives -1 otherwise, and
		// every later get(mCurrentPosition) relies on a valid index.
		mCurrentPosition = mChannelList.indexOf(path);
		mLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		mLeftAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				// After a slide finishes, the thumbnail is set again as the surface background,
				// unless it has been recycled in the meantime.
				if(mIsVideo && mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
					mWindow.surfaceView.setBackgroundDrawable(null);
					mWindow.surfaceView.setBackgroundDrawable(mDrawable);
					mWindow.surfaceView.invalidate();
				}
			}
		});
		mRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right);
		mRightAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				if(mIsVideo && mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
					mWindow.surfaceView.setBackgroundDrawable(null);
					mWindow.surfaceView.setBackgroundDrawable(mDrawable);
					mWindow.surfaceView.invalidate();
				}
			}
		});
		mTopToBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom);
		mBottomToTopAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top);
		GestureListener listener = new GestureListener();
		mGestureListener = new GestureDetectorClass(this, listener);
	}

	private void getFilePath(String path) {
		if (path == null){
			return;
		}
		File recordPath = new File(path);
		File[] files = recordPath.listFiles();
		if(files != null){
			for (File file : files){
				if (file.isDirectory()){
					File[] jpgFiles = file.listFiles(new FileFilter() {
						
						@Override
						public boolean accept(File pathname) {
							String fileName = pathname.getName().toLowerCase();
							return fileName.endsWith(".jpg");
						}
					});
					if( jpgFiles != null)
						for (File name : jpgFiles){
							mChannelList.add(name.getPath());
						}
				}
			}
			// Sorting and then reversing leaves the paths in descending lexical order, so later
			// names come first and a left fling moves toward earlier ones.
			Collections.sort(mChannelList);
			Collections.reverse(mChannelList);
		}
	}
	
	/**
	 * 是否是视频文件
	 */
	private boolean isVideo(int index) {
		
		String path = mChannelList.get(index);
		
		boolean bVideo = false;
		
		// A path without an underscore has no second part. The contains check also makes any
		// path with "video" in it, including directory names, count as a video.
		String[] temp = path.split("_");
		if ((temp.length > 1 && VIDEO.equals(temp[1]))||path.contains(VIDEO)){
			bVideo = true;
		}
		
		return bVideo;
	}
	
	/**
	 * Any previous bitmap is freed first. If the file is missing, mDrawable stays null and the
	 * callers' later getBitmap() calls on it will fail.
	 */
	private void getBitmap(int index) {
		
		clearBitmap();
		String path = mChannelList.get(index);
		picPath = path;
		try {
			FileInputStream fis = new FileInputStream(path);
			mDrawable = new BitmapDrawable(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	private void initUI() {
		mRootView = getWindow().findViewById(android.R.id.content);
		mParentView = findViewById(R.id.playback_view);
		mMenuParent = findViewById(R.id.playback_menu);
		initTitle();
		initSurfaceView();
		initMenu();
		mVideoView  = findViewById(R.id.playback_video);
		mVideoView.setOnTouchListener(mGestureListener);
		mVideoView.setLongClickable(true);
		mVideoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In landscape a tap toggles only the seekbar. In portrait it toggles the title
				// and menu with slide animations.
				if(!mIsPortrait){
					if (mSeekLayout.getVisibility() == View.VISIBLE){
						mSeekLayout.setVisibility(View.GONE);
					}else{
						mSeekLayout.setVisibility(View.VISIBLE);
					}
				}else{
					if (mTitleLayout.getVisibility() == View.VISIBLE){
						mTitleLayout.setVisibility(View.INVISIBLE);
						mTitleLayout.startAnimation(mBottomToTopAnimation);
						mMenuLayout.setVisibility(View.INVISIBLE);
						mMenuLayout.startAnimation(mTopToBottomAnimation);
					}else{
						mTitleLayout.setVisibility(View.VISIBLE);
						mMenuLayout.setVisibility(View.VISIBLE);
					}
				}
			
			}
		});
		mImageView = (ImageView) findViewById(R.id.playback_image);
		mImageView.setOnTouchListener(mGestureListener);
		mImageView.setLongClickable(true);
		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {               //图片的点击事件
				if (mIsPortrait){
					if (mTitleLayout.getVisibility() == View.VISIBLE){
						mTitleLayout.setVisibility(View.VISIBLE);
						mMenuLayout.setVisibility(View.VISIBLE);
					}else{
						mTitleLayout.setVisibility(View.VISIBLE);
						mMenuLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	private void initTitle(){
		mTitleLayout = (RelativeLayout) findViewById(R.id.playback_titie);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.tab_media);
		View btnBack = findViewById(R.id.title_left);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				exit();
			}
		});
	}
	
	private void initMenu(){
		mMenuLayout = findViewById(R.id.playback_function_menu);
		mSeekLayout = findViewById(R.id.playback_seekLayout);
		mStartView = (TextView) findViewById(R.id.playback_startTime);
		mEndView = (TextView) findViewById(R.id.playback_endTime);
		mVideoSeekBar = (VideoSeekBar) findViewById(R.id.playback_seekbar);
		mVideoSeekBar.setOnSeekBarChangeListener(new OnDVRSeekBarChangeListener() {
			int y = 0;
			int popWidth = 0;
			int thumbWidth = 40;
			int[] location = new int[2];
			@Override
			public void onStopTrackingTouch(VideoSeekBar seekBar) {
				if (mPlayHandle != null) {
					final long nPassTime = (long) seekBar.getProgress();
					long nStartTime = ProtocolDefine.getSeconds(mStartTime);
					// The target is the file's start time plus the thumb's offset plus one second.
					// For example, a start of 36000 s and progress 120 seeks to 36121.
					final long nCurTime = nStartTime + nPassTime + 1;

					// The seek runs off the UI thread. mIsTouchSeekBar is cleared only after it
					// returns, so updateSeek does not move the thumb back while the seek is in
					// flight.
					new Thread(){
						public void run() {
							int ret = seekPlay((int) nCurTime);
							Log.e("playfile", ""+ret);
							if (ret == 0){
								mPlayerState = PlayerState.Playing;
								mHandler.sendEmptyMessage(REFRESHPALYVIEW);
							}
							mIsTouchSeekBar = false;
						};
					}.start();
					((BasicGLSurfaceView)mWindow.surfaceView).enableRender(true);
					mPopupWindow.dismiss();
				}
			}
			
			@Override
			public void onStartTrackingTouch(VideoSeekBar seekBar, float xPosition, float yPosition) {
				if (mPlayHandle != null) {
					mIsTouchSeekBar = true;
					// Drawable sizes are read once, on the first touch; popWidth stays non-zero
					// afterwards. thumbWidth is half the time bubble's width, and popWidth is the
					// full thumb width.
					if (popWidth == 0) {
						Drawable d = getResources().getDrawable(R.drawable.pb_curtime_bg);
						thumbWidth = d.getIntrinsicWidth() / 2;
						Drawable d2 = getResources().getDrawable(R.drawable.thumb);
						popWidth = d2.getIntrinsicWidth(); 
					}
					seekBar.getLocationOnScreen(location);
					// This places the bubble over the finger. For example, xPosition 100, seekbar
					// left at 20 and thumbWidth 30 give x = 90, and the popup is drawn at
					// popWidth/2 + 90. Its top sits 26 px plus popWidth above the seekbar.
					int x = (int) xPosition + location[0] - thumbWidth;
					y = location[1] -  26 - popWidth;
					mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP, popWidth / 2 + x, y);
				}
			}
			
			@Override
			public void onProgressChanged(VideoSeekBar seekBar, float xPosition, float yPosition) {
				if (mPlayHandle != null) {
					int x = (int) xPosition + location[0] - thumbWidth;
					long nPassTime = (long) seekBar.getProgress();
					long nStartTime = ProtocolDefine.getSeconds(mStartTime);
					long nCurTime = nStartTime + nPassTime;
					AVP_Time curTime = ProtocolDefine.getAV_Time(nCurTime);
					String msg = String.format("%02d:%02d:%02d",curTime.nHour,curTime.nMinute,curTime.nSecond);
					mPopTimeText.setText(msg);
					// Width and height of -1 keep the popup's current size, so only its position
					// follows the drag.
					mPopupWindow.update(popWidth / 2 + x, y, -1, -1);
				}
			}
		});
		
		mPopTimeText = new TextView(this);
		mPopTimeText.setBackgroundResource(R.drawable.pb_curtime_bg);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);
		mPopupWindow = new PopupWindow(mPopTimeText,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mSoundBtn = (TextView) findViewById(R.id.playback_sound);
		mSoundBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsSoundOn){
					
					mSoundBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_soundoff, 0, 0);
					mIsSoundOn = false;
					if (mPlayHandle != null)
						AVPlaySDK.closeAudio(mPlayHandle);
				}else{
					
					mSoundBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_soundon, 0, 0);
					mIsSoundOn = true;
					if (mPlayHandle != null){
						AVPlaySDK.openAudio(mPlayHandle);
					}
				}
			}
			
		});
		mPlayBtn = (TextView) findViewById(R.id.playback_play);
		mPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChannelList.size() > 0) {
					if (mPlayHandle == null) {
						String filePath = null;
						// replace swaps every "jpg" in the whole path, not only the extension. A
						// directory or file name containing "jpg" is rewritten too.
						if(mChannelList.get(mCurrentPosition).contains("jpg")){
							filePath = mChannelList.get(mCurrentPosition).replace("jpg","dav");
						}
						if (filePath != null){
							openRecord(filePath);
						}
					} else {
						if (mPlayerState == PlayerState.Playing){
							pausePlayback(true);
							((BasicGLSurfaceView)mWindow.surfaceView).enableRender(false);
						}else{
							pausePlayback(false);
							((BasicGLSurfaceView)mWindow.surfaceView).enableRender(true);
						}
						mHandler.sendEmptyMessage(REFRESHPALYVIEW);
					}
				}
			}
		});
		mDeleteBtn = (TextView) findViewById(R.id.playback_delete);
		mDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChannelList.size() > 0){
					new AlertDialog.Builder(VideoPlayBackFileActivity.this).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm).setPositiveButton(R.string.common_confirm, 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// The delete runs only if the progress dialog was shown, so a
									// second confirm while one is running does nothing.
									boolean bShow = DialogHelper.instance().showProgressDialog(VideoPlayBackFileActivity.this,false);
									if(bShow){
										new Thread(){
											public void run() {
												File file = new File(mChannelList.get(mCurrentPosition));
												boolean isV = isVideo(mCurrentPosition);
												String path = mChannelList.get(mCurrentPosition);
												if (file.exists()){
													File parentDir = file.getParentFile();
													file.delete();
													// Removing the entry keeps mCurrentPosition pointing
													// at what was the next item. The UI step below
													// clamps it when the last item was removed.
													mChannelList.remove(mCurrentPosition); //删除列表项
													// The per-recording directory is removed once it
													// holds no files.
													if (parentDir.exists() && parentDir.list().length == 0){
														parentDir.delete();
													}
													mIsDeleted = true;
												}

												if(isV){
													// Playback is closed before the .dav file is
													// deleted.
													close();
													// The .dav name is taken by replacing only the final
													// extension of the .jpg path, unlike the play
													// button's rewrite.
													String name = path.substring(0, path.lastIndexOf(".")) +".dav";
													File playbackFile = new File(name);
													if(playbackFile.exists()){
														File parentDir = file.getParentFile();
														playbackFile.delete();
														if (parentDir.exists() && parentDir.list().length == 0){
															parentDir.delete();
														}
														mIsDeleted = true;
													}
												}
												
												
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														
														if(mChannelList.size() > 0){
															// After deleting the last entry, the view moves back
															// one. An empty list closes the activity.
															if(mCurrentPosition >= mChannelList.size()){
																mCurrentPosition = mChannelList.size() -1;
															}
															boolean isV = isVideo(mCurrentPosition);
															getBitmap(mCurrentPosition);
															if(isV){
																mVideoView.setVisibility(View.VISIBLE);
																mPlayBtn.setVisibility(View.VISIBLE);
																mSoundBtn.setVisibility(View.VISIBLE);
																mImageView.setVisibility(View.GONE);
																mWindow.surfaceView.setBackgroundDrawable(null);
																if(mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
																	mWindow.surfaceView.setBackgroundDrawable(mDrawable);
																}else{
																	mWindow.surfaceView.setBackgroundResource(R.drawable.camera_add_null);
																}
																mSeekLayout.setVisibility(View.VISIBLE);
																
															}else{
																mVideoView.setVisibility(View.GONE);
																mPlayBtn.setVisibility(View.GONE);
																mSoundBtn.setVisibility(View.GONE);
																mImageView.setVisibility(View.VISIBLE);
																if(mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
																	mImageView.setImageDrawable(mDrawable);
																}else{
																	mImageView.setImageResource(R.drawable.camera_add_null);
																}
																mSeekLayout.setVisibility(View.GONE);
															}
														}else{
															mVideoView.setVisibility(View.GONE);
															mImageView.setVisibility(View.GONE);
															mSeekLayout.setVisibility(View.GONE);
															exit();
														}
													}
												});
												DialogHelper.instance().dismissProgressDialog();
											};
										}.start();
										dialog.dismiss();
									}
								}
							}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
								
							}).show();
				}
			}
		});
	
	}
	private void initSurfaceView() {
		
		mWindow = new Window_module();
		View window = findViewById(R.id.playback_video);
		mWindow.surfaceRoot = window;
		mWindow.surfaceTextLayout = window.findViewById(R.id.preview_text_back);
		mWindow.surfacePlay = window.findViewById(R.id.preview_play);
		mWindow.surfacePlay.setVisibility(View.VISIBLE);
		mWindow.surfacePlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String filePath = null;
				// Same derivation as the play button: the stream is looked up by rewriting "jpg"
				// to "dav" throughout the path.
				if(mChannelList.get(mCurrentPosition).contains("jpg")){
					filePath = mChannelList.get(mCurrentPosition).replace("jpg","dav");
				}
				if (filePath != null){
					openRecord(filePath);
				}
			}
		});
		
		mWindow.surfaceView = (SurfaceView) window.findViewById(R.id.preview_surface);
		mWindow.surfaceText = (TextView) window.findViewById(R.id.preview_text);
		mWindow.surfaceTalk = (ImageView) window.findViewById(R.id.preview_talk);
		mWindow.surfaceRecord = (ImageView) window.findViewById(R.id.preview_record);
		((IPlayView)mWindow.surfaceView).init(this);
		getSurfaceSize();
		resertSurfaceViewSize();
	}
	
	private void getSurfaceSize() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mIsPortrait = screenWidth <= screenHeight;
		// Screens under 480x800 in either orientation reserve 47 px instead of 25 px below the
		// video.
		if ((screenWidth < 480 && screenHeight < 800)|| (screenWidth < 800 && screenHeight < 480))
		{
			mLowSizeHeight = 47;
		}

		if (mIsPortrait) {
			mSurfaceRootWidth = screenWidth;
			// In portrait the video area is square minus the reserved strip. For example, a 720 px
			// wide screen gives a 720x695 area.
			mSurfaceRootHeight = mSurfaceRootWidth - mLowSizeHeight;

		} else {
			mSurfaceRootWidth = screenWidth;
			mSurfaceRootHeight = screenHeight;
		}
		
	}
	
	private void resertSurfaceViewSize() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWindow.surfaceRoot.getLayoutParams();
		layoutParams.width = mSurfaceRootWidth;
		layoutParams.height = mSurfaceRootHeight;
		mWindow.surfaceRoot.setLayoutParams(layoutParams);
		if (mIsPortrait) {
			FrameLayout.LayoutParams layoutTextParams = (FrameLayout.LayoutParams) mWindow.surfaceTextLayout.getLayoutParams();
			layoutTextParams.width  = mSurfaceRootWidth;
			layoutTextParams.height = mTextHeight;
			mWindow.surfaceTextLayout.setLayoutParams(layoutTextParams);
			mWindow.surfaceTextLayout.setVisibility(View.GONE);
			
			int surfaceWidth  = layoutParams.width;
			// The surface leaves room for the text bar. With a 695 px area and a 25 px text
			// height, the surface is 670 px tall.
			int surfaceHeight = layoutParams.height - mTextHeight;
			FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) mWindow.surfaceView.getLayoutParams();
			surfaceParams.width  = surfaceWidth;
			surfaceParams.height = surfaceHeight;
			mWindow.surfaceView.setLayoutParams(surfaceParams);	
		} else {
			// Landscape gives the surface the whole screen, and no text bar is sized.
			FrameLayout.LayoutParams layoutSurfaceParams = (FrameLayout.LayoutParams) mWindow.surfaceView.getLayoutParams();
			layoutSurfaceParams.width = mSurfaceRootWidth;
			layoutSurfaceParams.height = mSurfaceRootHeight;
			mWindow.surfaceView.setLayoutParams(layoutSurfaceParams);	
		}
	}
	
	/**
	 * Landscape hides the title, menu and seekbar and centres the video. The menu is raised above
	 * it so it can still be shown on top.
	 */
	private void getWidthScreen(){

		Utils.setFullScreen(this);
		mTitleLayout.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.GONE);
		mSeekLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		mParentView.setLayoutParams(param);
		mMenuParent.bringToFront();
		getSurfaceSize();
		resertSurfaceViewSize();
	}
	
	private void getHeightScreen(){
		Utils.quitFullScreen(this);
		mTitleLayout.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.VISIBLE);
		if (mIsVideo){
			mSeekLayout.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ABOVE, R.id.playback_menu);
		param.addRule(RelativeLayout.BELOW , R.id.playback_titie);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		mParentView.setLayoutParams(param);
		getSurfaceSize();
		resertSurfaceViewSize();
	}
	
	private void clear() {
		clearBitmap();
		mWindow.surfaceView.setVisibility(View.GONE);
	}
	
	/**
	 * The views are detached from the drawable before its bitmap is recycled, so nothing draws a
	 * recycled bitmap. mDrawable is null afterwards until getBitmap loads the next file.
	 */
	private void clearBitmap() {
		if (mDrawable != null) {
			mWindow.surfaceView.setBackgroundDrawable(null);
			mImageView.setImageDrawable(null);
			Bitmap bmp = mDrawable.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			mDrawable = null;
		}
	}
	
	private class GestureDetectorClass extends GestureDetector implements OnTouchListener{

		public GestureDetectorClass(
				Context context,
				android.view.GestureDetector.OnGestureListener listener) {
			super(context, listener);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return onTouchEvent(event);
		}
		
	}
	
	/**
	 * The result is RESULT_OK only if something was deleted, so the caller knows to refresh.
	 */
	private void exit() {
		close();
		clear();
		if (mIsDeleted){
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	
	private class GestureListener implements OnGestureListener
	{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isLeft = false;
			if(mChannelList.size() > 0){
			boolean isVideoPre = isVideo(mCurrentPosition);	
				// A fling counts only after 40 px of horizontal travel at more than 100 px/s.
				// Leftward moves to the next entry and rightward to the previous one. At either
				// end of the list it is consumed with no change.
				if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					
					isLeft = true;
					if(mCurrentPosition >= mChannelList.size()-1){
						return true;
					}
					// Any open playback is closed before the index changes, so the player never
					// stays attached to a file that is no longer shown.
					close();
					mCurrentPosition += 1;
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
					isLeft = false;
					if(mCurrentPosition <= 0){
						return true;
					}
					close();
					mCurrentPosition -= 1;
				} else {
					return true;
				}
				mIsVideo = isVideo(mCurrentPosition);
			
				getBitmap(mCurrentPosition);
				if(isLeft){
					if(!isVideoPre){
						mImageView.setVisibility(View.GONE);
					}else{
						mSeekLayout.setVisibility(View.GONE);
						mVideoView.setVisibility(View.GONE);
					}
						
				if (!mIsVideo){
					if(mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
						mImageView.setImageDrawable(mDrawable);
					}else{
						mImageView.setImageResource(R.drawable.camera_add_null);
					}
					
					mPlayBtn.setVisibility(View.GONE);
					mSoundBtn.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.startAnimation(mLeftAnimation);
					}else{
					mWindow.surfacePlay.setVisibility(View.VISIBLE);
					mWindow.surfaceView.setBackgroundDrawable(null);
					if(mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
						mWindow.surfaceView.setBackgroundDrawable(mDrawable);
					}else{
						mWindow.surfaceView.setBackgroundResource(R.drawable.camera_add_null);
					}
					mPlayBtn.setVisibility(View.VISIBLE);
					mSoundBtn.setVisibility(View.VISIBLE);
					mSeekLayout.setVisibility(View.VISIBLE);
					mSeekLayout.startAnimation(mLeftAnimation);
					mVideoSeekBar.clear();
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.startAnimation(mLeftAnimation);
				}
				}else{
					if(!isVideoPre){
						mImageView.setVisibility(View.GONE);
					}else{
						mSeekLayout.setVisibility(View.GONE);
						mVideoView.setVisibility(View.GONE);
					}
					if (!mIsVideo){
						if(mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
							mImageView.setImageDrawable(mDrawable);
						}else{
							mImageView.setImageResource(R.drawable.camera_add_null);
						}
						
						mPlayBtn.setVisibility(View.GONE);
						mSoundBtn.setVisibility(View.GONE);
						mImageView.setVisibility(View.VISIBLE);
						mImageView.startAnimation(mRightAnimation);
						}else{
						mWindow.surfacePlay.setVisibility(View.VISIBLE);
						mWindow.surfaceView.setBackgroundDrawable(null);
						if(mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()){
							mWindow.surfaceView.setBackgroundDrawable(mDrawable);
						}else{
							mWindow.surfaceView.setBackgroundResource(R.drawable.camera_add_null);
						}
						mPlayBtn.setVisibility(View.VISIBLE);
						mSoundBtn.setVisibility(View.VISIBLE);
						mSeekLayout.setVisibility(View.VISIBLE);
						mSeekLayout.startAnimation(mRightAnimation);
						mVideoSeekBar.clear();
						mVideoView.setVisibility(View.VISIBLE);
						mVideoView.startAnimation(mRightAnimation);
					}
				}

				// In landscape the seekbar stays hidden after a swipe, even for a video.
				if (!mIsPortrait)
				mSeekLayout.setVisibility(View.GONE);			
			}
			return true;
			
		}
		
	}
	
	private void openRecord(final String filePath) {
		
		boolean bShow = DialogHelper.instance().showProgressDialog(VideoPlayBackFileActivity.this, false);
		
		if(bShow){
			close();
			// A zero delay still defers the work until after the current UI message. This lets the
			// progress dialog show before the file is opened on a worker thread.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new Thread(){
						
						public void run() {

							// openFile and play run on the worker thread. mPlayHandle is written
							// there and read by the UI callbacks.
							mPlayHandle = AVPlaySDK.openFile(filePath,false);
							
							if (mPlayHandle == null) {
								Message m = mHandler.obtainMessage();
								Bundle b = new Bundle();
								m.what = PLAYBACKFAILED;
								b.putInt("resId", R.string.local_file_play_failed);
								m.setData(b);
								mHandler.sendMessage(m);
								DialogHelper.instance().dismissProgressDialog();
								return;
							}
							
							// On play failure the stream is closed and the handle cleared before
							// the failure message is posted. The handler's close() then finds no
							// handle to close again.
							boolean bRetValue = AVPlaySDK.play(mPlayHandle, (BasicGLSurfaceView) mWindow.surfaceView,VideoPlayBackFileActivity.this);
							if(!bRetValue){
								AVPlaySDK.closeStream(mPlayHandle);
								mPlayHandle = null;
								Message m = mHandler.obtainMessage();
								Bundle b = new Bundle();
								m.what = PLAYBACKFAILED;
								b.putInt("resId", R.string.local_file_play_failed);
								m.setData(b);
								mHandler.sendMessage(m);
								DialogHelper.instance().dismissProgressDialog();
								return;
							}

							if (mIsSoundOn){
								AVPlaySDK.openAudio(mPlayHandle);
							}
							
							// The state is set before PLAYBACKSUCCESS is posted, so the refresh it
							// triggers shows the pause icon.
							mPlayerState = PlayerState.Playing;
							
							Message m = mHandler.obtainMessage();
							Bundle b = new Bundle();
							m.what = PLAYBACKSUCCESS;
							m.setData(b);
							mHandler.sendMessage(m);
						};
					}.start();
					
				}
			}, 0);
		}
	}
	
	public boolean pausePlayback(boolean bPause) {
		boolean ret = AVPlaySDK.pause(mPlayHandle, bPause);
		// This locks on whichever enum constant mPlayerState holds at entry.
		synchronized(mPlayerState){
			// The state becomes Pause only when a pause request succeeds. A failed pause, like any
			// resume, is recorded as Playing.
			if (bPause && ret) {
				mPlayerState = PlayerState.Pause;
			} else {
				mPlayerState = PlayerState.Playing;
			}
		}
		return ret;
	}
	
	public int seekPlay(int time) {
		boolean ret = AVPlaySDK.setPlayPos(mPlayHandle, time);
		// Any seek also resumes playback, so a seek made while paused starts playing.
		pausePlayback(false);
		return ret?0:-1;
	}
	
	public void resetPlayer() {

	}
	
	/**
	 * Teardown order is audio, then stop, then closeFile, then clearing the handle. The seekbar
	 * reset is posted to the UI thread, so close() may be called from worker threads.
	 */
	private void close() {
		clearSeekBar();
		if (mPlayHandle != null) {
			AVPlaySDK.closeAudio(mPlayHandle);
			AVPlaySDK.stop(mPlayHandle);
			AVPlaySDK.closeFile(mPlayHandle);
			mPlayerState = PlayerState.Stop;
			mStartTime = null;
			mPlayHandle = null; 
			mHandler.sendEmptyMessage(REFRESHPALYVIEW);
		}
	}
	
	private void clearSeekBar() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mVideoSeekBar.clear();
				mStartView.setText("00:00:00");
				mEndView.setText("00:00:00");
				mVideoSeekBar.invalidate();
			}
		});	
	}
	
	private void updateSeek(final AVP_Time startTime,final AVP_Time endTime,final AVP_Time curTime) {
		long mStartTime = ProtocolDefine.getSeconds(startTime);
		long mEndTime = ProtocolDefine.getSeconds(endTime);
		// The seekbar range is the file's length in seconds. A zero-length file gets a max of 1 so
		// the bar never has an empty range.
		long maxPro = mEndTime-mStartTime;
		final String eTime = String.format("%02d:%02d:%02d",endTime.nHour,endTime.nMinute,endTime.nSecond);
		final String currentTime = String.format("%02d:%02d:%02d",curTime.nHour,curTime.nMinute,curTime.nSecond);
        if (maxPro == 0){
        	maxPro = 1;
        }
		mVideoSeekBar.setMax(maxPro);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mVideoSeekBar.setDVR(false);
				mStartView.setText(currentTime);
				mEndView.setText(eTime);
				mVideoSeekBar.invalidate();
				try {
					if (!mIsTouchSeekBar) {
						long nCurTime = ProtocolDefine.getSeconds(curTime);
						long nStartTime = ProtocolDefine.getSeconds(startTime);
						int progress = (int) (nCurTime - nStartTime);
						// When start equals end the progress is pinned to 1, matching the max of 1
						// set above.
						if (nStartTime == ProtocolDefine.getSeconds(endTime)){
							progress = 1;
						}
						ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
						// A single clip from 0 to the current progress marks the part already
						// played.
						ClipRect clip = new ClipRect(0, progress);
						clips.add(clip);
						mVideoSeekBar.setClipRects(clips);
						
						mVideoSeekBar.setProgress(progress);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The returned name is not used.
			actionToString(msg.arg2);
			switch (msg.what) {
			case REFRESHPALYVIEW:
				if(mPlayerState == PlayerState.Playing){
					mPlayBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_pause, 0, 0);
					mPlayBtn.setText(R.string.video_menu_pause);
				}else{
					Log.e("playfile", "stop");
					mPlayBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_play, 0, 0);
					mPlayBtn.setText(R.string.video_menu_play);
					// The centre play overlay returns only on a full stop, not on pause.
					if(mPlayerState == PlayerState.Stop){
						mWindow.surfacePlay.setVisibility(View.VISIBLE);
					}
				}
				break;
				
			case PLAYBACKFAILED:
				int resId = msg.getData().getInt("resId");
				Toast.makeText(getApplicationContext(),resId, Toast.LENGTH_SHORT).show();
				close();
				mHandler.sendEmptyMessage(REFRESHPALYVIEW);
				break;
				
			case PLAYBACKSUCCESS:

				((BasicGLSurfaceView)mWindow.surfaceView).enableRender(true);
				// Clearing the background removes the thumbnail so the rendered frames show
				// through.
				mWindow.surfaceView.setBackgroundResource(0);
				mWindow.surfacePlay.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(REFRESHPALYVIEW);
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		return 0;
	}
	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		Message m = mHandler.obtainMessage();
		Bundle b = new Bundle();
		m.what = PLAYBACKFAILED;
		b.putInt("resId", R.string.player_stream_not_supportd);
		m.setData(b);
		mHandler.sendMessage(m);
		DialogHelper.instance().dismissProgressDialog();
		return 0;
	}
	
	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime,
			int nEndTime, int nCurTime) {
		DialogHelper.instance().dismissProgressDialog();
		// Position callbacks with a start time of 0 are ignored, so mStartTime stays unset until a
		// real start arrives.
		if (nStartTime != 0){
			AVP_Time startTime = ProtocolDefine.getAV_Time(nStartTime);
			mStartTime = startTime;
			AVP_Time endTime = ProtocolDefine.getAV_Time(nEndTime);
			AVP_Time currentTime = ProtocolDefine.getAV_Time(nCurTime);
			
			final String sTimeStr = String.format("%02d:%02d:%02d",startTime.nHour,startTime.nMinute,startTime.nSecond);
			updateSeek(startTime, endTime, currentTime);
			// On reaching the end, after one second the player seeks back to the start, pauses,
			// and stops rendering. This leaves the first frame ready for the next play. The handle
			// check skips this if the file was closed during the delay.
			if (nCurTime == nEndTime){
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mPlayHandle != null) {
							long nStartTime = ProtocolDefine.getSeconds(mStartTime);
							seekPlay((int) nStartTime);
							resetPlayer();
							pausePlayback(true);
							mStartView.setText(sTimeStr);
							((BasicGLSurfaceView)mWindow.surfaceView).enableRender(false);
							mHandler.sendEmptyMessage(REFRESHPALYVIEW);
							mVideoSeekBar.clear();
						}
					}
				}, 1000);
				
			}
			
		}
		return 0;
	}
	
	@Override
	public int onPlayStatus(PlayEvent event) {
		
		// A file with no I-frames cannot be decoded, so it is reported as a failure and closed.
		if(event.IFrameListSize <= 0 ){
			DialogHelper.instance().dismissProgressDialog();
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = PLAYBACKFAILED;
			b.putInt("resId", R.string.local_file_play_no_i_frame);
			m.setData(b);
			mHandler.sendMessage(m);
		}
		
		return 0;
	}
	
	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth,
			int nHeight) {
		// Streams larger than 1920x1080 are rejected with the same failure path as unsupported
		// streams.
		if(nWidth > 1920 || nHeight > 1080){
			DialogHelper.instance().dismissProgressDialog();
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = PLAYBACKFAILED;
			b.putInt("resId", R.string.player_stream_not_supportd);
			m.setData(b);
			 mHandler.sendMessage(m);
		}
		return 0;
	}
	
	/***************************************分享类相关****************************************/

	private static final int ACTION_AUTHORIZING = 1;

	private static final int ACTION_GETTING_FRIEND_LIST = 2;

	private static final int ACTION_SENDING_DIRECT_MESSAGE = 5;

	private static final int ACTION_FOLLOWING_USER = 6;

	private static final int ACTION_TIMELINE = 7;

	private static final int ACTION_USER_INFOR = 8;

	private static final int ACTION_SHARE = 9;
	public static String actionToString(int action) {
		String s = "UNKNOWN";
		switch (action) {
		case ACTION_AUTHORIZING:
			s = "ACTION_AUTHORIZING";
			break;
		case ACTION_GETTING_FRIEND_LIST:
			s = "ACTION_GETTING_FRIEND_LIST";
			break;
		case ACTION_SENDING_DIRECT_MESSAGE:
			s = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case ACTION_FOLLOWING_USER:
			s = "ACTION_FOLLOWING_USER";
			break;
		case ACTION_TIMELINE:
			s = "ACTION_TIMELINE";
			break;
		case ACTION_USER_INFOR:
			s = "ACTION_USER_INFOR";
			break;
		case ACTION_SHARE:
			s = "ACTION_SHARE";
			break;
		}
		return s;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		// Codes 3, 1 and 2 match none of the handler's cases, so these messages only reach its
		// default branch.
		msg.what = 3;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		if (action == ACTION_GETTING_FRIEND_LIST) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg2 = action;
			msg.obj = platform;
			mHandler.sendMessage(msg);
		}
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

    private Platform.ShareParams getShareParams(){
    	Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("");
		sp.setText(getResources().getString(R.string.weixin_share_mypic));
		// The share uses the image at picPath, the .jpg currently on screen.
		sp.setShareType(2);
		sp.setImagePath(picPath);
		return sp;
	}
}
