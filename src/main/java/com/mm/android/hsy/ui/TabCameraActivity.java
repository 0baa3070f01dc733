/*
 * Shows the user's cameras as two linked galleries: a device gallery with one page per device, and
 * a channel gallery below it with preview and playback buttons for each channel of the selected
 * device. mDeviceList is filled only when a "refresh_device" broadcast arrives. It is read through
 * mCurrentIndex by both adapters, by mHandler and by the worker threads. Selecting a device goes
 * through getScene, which stops the countdown and asks Utils for that device's scene. A later
 * "device_scene" broadcast takes the TimeHandler cached in App and starts a one-second Timer that
 * posts TIME_RECORD, so mHandler counts mRecordCount down into mDeviceSceneText. Defence toggles,
 * mode switches and scene changes run on threads kept in mNetThread and report back through
 * toasts, a "device_scene" broadcast, or runnables posted to the main thread.
 */
package com.mm.android.hsy.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Defender;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Defender;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.recorder.RecorderManagerActivity;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.wheelview.ScreenInfo;
import com.mm.android.hsy.wheelview.WheelMain;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.SlowGallery;
import com.mm.android.hsy.widget.UnFlingGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The annotation silences the lint warning for the anonymous Handler subclass in mHandler, which
 * holds an implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class TabCameraActivity extends BaseFragmentActivity {
    /**
     * Message codes for mHandler: DOWNLOAD_FINISH redraws the channel gallery, TIME_RECORD is one
     * countdown tick from the Timer, and CHECKVIDEOAUTH carries the video-permission reply from
     * checkVideoAuth.
     */
    private static final int DOWNLOAD_FINISH = 100;
    private static final int TIME_RECORD = 101;
    private static final int CHECKVIDEOAUTH = 102;
    /**
     * Mode strings compared with mDeviceMode and TimeHandler.currentMode; the nervous check uses
     * equalsIgnoreCase, and MODE_PRIVATE blocks the preview button.
     */
    private static final String MODE_NERVOUS = "nervous";
    private static final String MODE_PRIVATE = "private";
    private static final String MODE_NORMAL = "normal";

    /**
     * Created and registered in register during onCreate, and removed by unRegister during clear;
     * set back to null so a second unRegister does nothing.
     */
    private Broadcast mBroadcast;

    //滑动图片
    private SlowGallery mGallery;
    /**
     * Adapter for the channel gallery; its rows are always the channels of
     * mDeviceList.get(mCurrentIndex).
     */
    private GalleryAdapter mAdapter;
    private ImageView mDevicePre;
    private ImageView mDeviceNext;
    /**
     * Devices currently shown, filtered by App.DEVICE_STATE in refreshDeviceList. initData leaves
     * it empty, so initUI always starts with the content view hidden until the first
     * "refresh_device" broadcast.
     */
    private List<DeviceInfo> mDeviceList;
    /**
     * Device gallery; selecting a page here is what calls getScene and moves mCurrentIndex.
     */
    private UnFlingGallery mDeviceGallery;
    private DeviceGalleryAdapter mDeviceAdapter;

    //滑动提示
    private LinearLayout mChannelCountLayout;
    /**
     * Created lazily by getChannelCountView and reused; shows "position/count" when a device has
     * six or more channels.
     */
    private TextView mChannelCountText;

    /**
     * Shown instead of mContentView when mDeviceList is empty.
     */
    private View mNullView;
    private View mContentView;

    /**
     * Last worker started for a defence, mode or scene change; defenderByDevice and the date
     * picker start a new one only when this is null or no longer alive.
     */
    private Thread mNetThread;
    /**
     * Both built by showDateTimePicker and read by its OK and cancel listeners.
     */
    private WheelMain wheelMain;
    private AlertDialog dialog;

    /**
     * Index into mDeviceList of the selected device; set by getScene and the "item_click"
     * broadcast, reset to 0 by refreshDeviceList.
     */
    private int mCurrentIndex;
    /**
     * Prefix placed before the formatted countdown text.
     */
    private String mDeviceModeText;

    /**
     * Padding for the defence buttons in pixels: horizontal is three times dp_4 and vertical is
     * dp_5.
     */
    private int mPaddingLeft;
    private int mPaddingTop;
    private TextView mDeviceSceneText;
    /**
     * Scene of the selected device, taken from App's cache on "device_scene"; isGet is 1 when the
     * fetch succeeded and 0 when it failed, as set by the worker threads.
     */
    private TimeHandler mTimeHandler;
    /**
     * Mode of the selected device, copied from mTimeHandler.currentMode and flipped by the switch
     * button.
     */
    private String mDeviceMode;

    /**
     * Timer and task that post TIME_RECORD every second; both are null while the countdown is
     * stopped.
     */
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Seconds left in the countdown, decremented once per tick; StopRecordTime resets it to -1,
     * and negative values show the "computing" text.
     */
    private int mRecordCount = -1;
    private Resources mRes = null;
    /**
     * Dot drawn as pressed, kept so the next channel selection can set it back to normal.
     */
    private ImageView mDotPre;
    /**
     * Time the picker was last opened; showDateTimePicker ignores calls within 500 ms of it.
     */
    private long mCurrentTime;
    private String mTimeRecordTip;

    /**
     * Visible from onCreate until a channel row is bound or a refresh finds no devices.
     */
    private ProgressBar mTabCameraProgressBar;
    /**
     * Channel for the next checkVideoAuth call; the click listeners set it just before the call,
     * and checkVideoAuth reads it and resets it to 0.
     */
    private int mVideoAuthChannel = 0;

    /**
     * Created in a field initializer on the main thread, so ticks from the Timer thread and
     * replies from the auth thread are handled on the main thread.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FINISH:
                    mAdapter.notifyDataSetChanged();
                    break;
                case TIME_RECORD:
                    try {
                        // The decrement comes before the checks, so the first tick after
                        // StartRecordTime already shows one second less.
                        mRecordCount--;

                        // Ticks do nothing once no scene is loaded or the count has fallen below
                        // -3.
                        if ((mTimeHandler == null) || (mRecordCount < -3)) {

                        } else {
                            // When the countdown has run out, it keeps ticking to -1, -2 and then
                            // -3, where the scene is requested again; the next "device_scene"
                            // broadcast stops the timer and restarts it with a fresh count.
                            if(mRecordCount == -3){
                                Utils.getDeviceScene(getApplicationContext(), mDeviceList.get(mCurrentIndex).deviceCode);
                            }

                            int day = 0;
                            int hour = 0;
                            // Worked example: 90061 seconds gives min 1501, then hour 25 and min
                            // 1, then day 1 and hour 1, with sec 1, so the text is "1天01小时01分01秒".
                            // Hours are split out only when min reaches 60, and days only when
                            // hours reach 24.
                            int min = mRecordCount / 60;
                            if (min >= 60) {
                                hour = min / 60;
                                min = min%60;
                                if(hour >= 24){
                                    day = hour / 24;
                                    hour = hour%24;
                                }
                            }
                            int sec = mRecordCount % 60;
                            // Hours, minutes and seconds are zero-padded to two digits; days are
                            // not padded.
                            mTimeRecordTip = day + "天" + (hour<10?"0"+hour:hour) + "小时" + (min<10?"0"+min:min) + "分" + (sec<10?"0"+sec:sec) + "秒";
                            if (mDeviceSceneText != null) {
                                // Counts of -1 to -3 show the computing text instead of a negative
                                // time.
                                if(mRecordCount < 0){
                                    mDeviceSceneText.setText(R.string.scene_time_computing);
                                }else {
                                    mDeviceSceneText.setText(mDeviceModeText + mTimeRecordTip);
                                }
                            }

                            // Takes up a mode change found in the scene and redraws the switch on
                            // the device page.
                            if ((mTimeHandler.currentMode != null) && (!mTimeHandler.currentMode.equals(mDeviceMode))) {
                                mDeviceMode = mTimeHandler.currentMode;
                                mDeviceAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    break;
                // The reply to checkVideoAuth. arg1 is the service result and arg2 is the
                // requested action: 0 opens preview and 1 opens playback, on the device and
                // channel carried in obj. A
                // result of 1 means allowed, 0 means the service is not bought, and any other
                // value is mapped to a service message.
                case CHECKVIDEOAUTH:
                    // The progress dialog opened by checkVideoAuth is closed before any of the
                    // three outcomes.
                    DialogHelper.instance().dismissProgressDialog();
                    int rsp = msg.arg1;
                    int action = msg.arg2;
                    if(rsp == 1){
                        // This uses the device and channel the request was made for.
                        Object[] target = (Object[])msg.obj;
                        String targetCode = (String)target[0];
                        int targetChannel = (Integer)target[1];
                        if(action == 0){
                            openPreview(targetCode, targetChannel);
                        }else{
                            openPlayck(targetCode, targetChannel);
                        }
                    }else if(rsp == 0){
                        Toast.makeText(TabCameraActivity.this, R.string.oder_remote_nobuy_toast, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(TabCameraActivity.this, MsgHelper.instance().getServiceMsg(rsp), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * initData must run before initUI, because initUI reads mDeviceList and the padding values.
     * The receiver is registered earlier too, but its callbacks run on the main thread, so they
     * cannot arrive before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_show);
        mRes = getResources();
        mTabCameraProgressBar = (ProgressBar)findViewById(R.id.tabcamera_progressbar);
        mTabCameraProgressBar.setVisibility(View.VISIBLE);
        initData();
        register();
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer, dismisses dialogs, drops the network thread and unregisters the
        // receiver before the base class tears down.
        clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts with an empty device list and caches the pixel paddings and the countdown prefix.
     */
    private void initData() {
        mDeviceList = new ArrayList<DeviceInfo>();
        mPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.dp_4) * 3;
        mPaddingTop = getResources().getDimensionPixelOffset(R.dimen.dp_5);
        mDeviceModeText = getString(R.string.device_mode_time);
    }

    /**
     * Finds the views and wires every listener; the empty-versus-content choice made at the end is
     * redone by each "refresh_device" broadcast.
     */
    private void initUI() {
        mDeviceSceneText = (TextView)findViewById(R.id.device_mode_time);
        mNullView = findViewById(R.id.camera_null_layout);
        mContentView = findViewById(R.id.camera_content);
        View howView = findViewById(R.id.camera_add_how);
        howView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        View addView = findViewById(R.id.camera_null_add);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused when UserInfoHelper does not allow it; the toast then shows
                // the allowed device count and a phone-number string.
                if(UserInfoHelper.getInstance().isAllowAddDevice()) {
                    openAddCamera();
                } else {
                    Toast.makeText(TabCameraActivity.this, getString(R.string.tip_device_add_notallow, UserInfoHelper.getInstance().allowAddDeviceCount,getString(R.string.txt_telphone)),Toast.LENGTH_SHORT).show();
                }
            }
        });

        mGallery = (SlowGallery)findViewById(R.id.camera_gallery);
        mAdapter = new GalleryAdapter(this);
        mGallery.setAdapter(mAdapter);
        // Keeps the channel indicator in step with the channel gallery; with one channel or none,
        // nothing changes.
        mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                DeviceInfo deviceInfo = mDeviceList.get(mCurrentIndex);
                // count is the selected device's channel count, the same value getChannelCountView
                // used to build the indicator.
                int count = deviceInfo.channelList.length;

                if (count > 1) {
                    if(count <6) {
                        if(mDotPre != null){
                            mDotPre.setImageResource(R.drawable.dot_normal);
                        }
                        // Children of the layout are the dots in channel order, so the child at
                        // position is the dot of the channel now selected.
                        View current = mChannelCountLayout.getChildAt(position);
                        if(current != null){
                            ((ImageView)current).setImageResource(R.drawable.dot_pressed);
                            mDotPre = (ImageView)current;
                        }
                    }
                    else{
                        // For six or more channels a counter is shown instead, e.g. position 2 of
                        // 8 gives "3/8".
                        String text = String.format("%d/%d", position + 1, count);
                        mChannelCountText.setText(text);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mDevicePre = (ImageView)findViewById(R.id.camera_left);
        mDevicePre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the device gallery fires its selection listener, and getScene there
                // updates mCurrentIndex; this click only clears the text and asks for the move.
                int index = mCurrentIndex - 1;

                if (index >= 0) {
                    mDeviceSceneText.setText("");
                    mDeviceGallery.setSelection(index, true);
                    mDeviceAdapter.notifyDataSetChanged();
                }
            }
        });
        mDeviceNext = (ImageView)findViewById(R.id.camera_right);
        mDeviceNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, bounded by the list size so it never selects past the
                // last device.
                int index = mCurrentIndex + 1;
                int len = mDeviceList.size();

                if (index < len) {
                    mDeviceSceneText.setText("");
                    mDeviceGallery.setSelection(index, true);
                    mDeviceAdapter.notifyDataSetChanged();
                }
            }
        });

        mDeviceGallery = (UnFlingGallery)findViewById(R.id.camera_device_info_gallery);
        mDeviceAdapter = new DeviceGalleryAdapter(this);
        mDeviceGallery.setAdapter(mDeviceAdapter);
        mDeviceGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Every device change, whether by swipe, arrow or broadcast, goes through
                // getScene.
                getScene(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mChannelCountLayout = (LinearLayout)findViewById(R.id.camera_slide_dot);

        // At onCreate the list is still empty, so this branch hides the content and the null view
        // stays visible.
        if (mDeviceList.isEmpty()) {
            mContentView.setVisibility(View.GONE);
        } else {
            mNullView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            mDevicePre.setVisibility(View.INVISIBLE);
            // Builds the dots or counter for the selected device's channels.
            getChannelCountView(mDeviceList.get(mCurrentIndex).channelList.length);
        }
    }

    /**
     * Switches every view to the device at position and asks for its scene. Offline devices only
     * show the offline text, and old-version devices hide the scene text because their page shows
     * defence buttons instead.
     */
    private void getScene(int position) {
        // Stopping first keeps the old device's countdown from ticking under the new device, and
        // resets mRecordCount to -1.
        StopRecordTime();
        mDeviceSceneText.setText(R.string.common_msg_get_cfg);
        mDeviceSceneText.setVisibility(View.VISIBLE);
        mCurrentIndex = position;
        mDevicePre.setVisibility(View.VISIBLE);
        mDeviceNext.setVisibility(View.VISIBLE);
        // Left arrow hidden on the first device and right arrow on the last; with a single device
        // both are hidden.
        if (mCurrentIndex == 0) {
            mDevicePre.setVisibility(View.INVISIBLE);
        }
        if (mCurrentIndex == (mDeviceList.size() - 1)) {
            mDeviceNext.setVisibility(View.INVISIBLE);
        }
        // The new device may have fewer channels, so the channel gallery goes back to the first
        // one before its adapter redraws.
        mGallery.setSelection(0);
        mAdapter.notifyDataSetChanged();
        DeviceInfo device = mDeviceList.get(mCurrentIndex);

        if(device != null){
            getChannelCountView(device.channelList.length);
            // Any value other than 1 counts as offline here.
            if(device.isOnline != 1){
                mDeviceSceneText.setText(R.string.device_offline);
                mDeviceAdapter.notifyDataSetChanged();
            }
            else if (device.isOldVersion) {
                mDeviceSceneText.setVisibility(View.GONE);
            }
            else{
                // Clearing mTimeHandler drops the previous device's scene, so the device page
                // shows its loading view until a "device_scene" broadcast loads a new one; with
                // the handler null, the branch taken is the request below.
                mTimeHandler = null;
                if (mTimeHandler == null) {
                    // The countdown starts only after a "device_scene" broadcast arrives and App
                    // holds a TimeHandler for this device.
                    Utils.getDeviceScene(getApplicationContext(), device.deviceCode);
                } else {
                    try {
                        if (mTimeHandler.isGet == 1) {
                            mRecordCount = mTimeHandler.getTimeRecord_New();
                            if(mRecordCount > 604790){
                                mDeviceSceneText.setText(mRes.getString(R.string.tca_all_period_is_this_status));
                                if ((mTimeHandler.currentMode != null) && (!mTimeHandler.currentMode.equals(mDeviceMode))) {
                                    mDeviceMode = mTimeHandler.currentMode;
                                    mDeviceAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (mTimeHandler.isGet == 0) {
                            App.removeDeviceScene(device.deviceCode);
                            mTimeHandler = null;
                            Utils.getDeviceScene(getApplicationContext(), device.deviceCode);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mDeviceAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds the channel indicator: nothing for zero or one channel, one dot per channel for two
     * to five with the first dot pressed, and a single "1/count" text for six or more.
     */
    private void getChannelCountView(int count) {
        // Removing all children also detaches the reused mChannelCountText, so adding it again
        // below does not fail because the view already has a parent.
        mChannelCountLayout.removeAllViews();
        if (count > 1) {
            if (count <6){
                // Each dot gets a dp_2 margin on the left and right.
                int margin = getResources().getDimensionPixelOffset(R.dimen.dp_2);
                for (int i = 0; i < count; i++) {
                    ImageView icon = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(margin, 0, margin, 0);
                    icon.setLayoutParams(params);
                    if(i == 0){
                        icon.setImageResource(R.drawable.dot_pressed);
                        // The first dot starts pressed, matching the channel gallery reset to
                        // position 0.
                        mDotPre = icon;
                    } else {
                        icon.setImageResource(R.drawable.dot_normal);
                    }
                    mChannelCountLayout.addView(icon);
                }
            }
            else{
                if(mChannelCountText == null){
                    mChannelCountText = new TextView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    mChannelCountText.setLayoutParams(params);
                }
                // The counter always starts at the first channel, e.g. "1/8".
                String text = String.format("1/%d", count);
                mChannelCountText.setText(text);
                mChannelCountLayout.addView(mChannelCountText);
            }
        }
    }

    /**
     * Rebuilds mDeviceList from UserInfoHelper's device map and resets mCurrentIndex to 0. Order
     * follows the map's iteration order; a null map leaves the list empty.
     */
    private void refreshDeviceList() {
        mCurrentIndex = 0;
        mDeviceList.clear();
        Map<String, DeviceInfo> deviceMap = UserInfoHelper.getInstance().getDeviceList();

        if (deviceMap != null) {
            Iterator<Entry<String, DeviceInfo>> it  = deviceMap.entrySet().iterator();

            while (it.hasNext()) {
                Entry<String, DeviceInfo> entry = it.next();
                DeviceInfo device = entry.getValue();

                // App.DEVICE_STATE picks the filter: 0 keeps all devices, 1 keeps those with
                // isOnline 1, 2 keeps those with isOnline 0, and any other value keeps none.
                switch (App.DEVICE_STATE) {
                    case 0:
                        mDeviceList.add(device);
                        break;
                    case 1:
                        if (device.isOnline == 1) {
                            mDeviceList.add(device);
                        }
                        break;
                    case 2:
                        if (device.isOnline == 0) {
                            mDeviceList.add(device);
                        }
                        break;
                }
            }
            if (mDeviceAdapter != null) {
                mDeviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops the current network thread without waiting, so the main thread never blocks on the
     * thread's network call.
     */
    private void cancelThread() {
        if (mNetThread != null) {
            mNetThread = null;
        }
    }

    /**
     * Teardown order: stop the timer so no more TIME_RECORD messages are posted, drop queued
     * downloads, drop the worker, then unregister.
     */
    private void clear() {
        StopRecordTime();

        DialogHelper.instance().dismissProgressDialog();
        mHandler.removeMessages(DOWNLOAD_FINISH);
        cancelThread();
        unRegister();
    }

    /**
     * VideoPreviewActivity takes its extras under the keys "deviceId" and "num".
     */
    private void openPreview(String deviceId, int channelNum) {
        Intent i = new Intent();
        i.putExtra("deviceId", deviceId);
        i.putExtra("num", channelNum);
        i.setClass(getApplicationContext(), VideoPreviewActivity.class);
        startActivity(i);
    }

    /**
     * RecorderManagerActivity takes its extras under different keys, "deviceCode" and "channelId",
     * than preview does.
     */
    private void openPlayck(String deviceId, int channelNum) {
        Intent i = new Intent();
        i.putExtra("deviceCode", deviceId);
        i.putExtra("channelId", channelNum);
        i.setClass(getApplicationContext(), RecorderManagerActivity.class);
        startActivity(i);
    }

    private void openAddCamera() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), CameraAddActivity.class);
        startActivity(i);
    }

    private void openHelp() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), HelpWebViewActivity.class);
        startActivity(i);
    }

    /**
     * Makes a blocking SDK call and is called only from the worker in defenderByDevice. A device
     * with isOnline 0 returns false with no call made. On success, the new defence flag is copied
     * to the device and to every channel in its list. Returns what the SDK returned.
     */
    private boolean defenderDevice(DeviceInfo device, boolean close) {
        boolean ret = false;
        if(device.isOnline == 0){
        }
        else{
            AVP_IN_Defender inParam = new AVP_IN_Defender();
            inParam.serverAddr = device.DMSIp;
            inParam.serverPort = device.DMSPort;
            inParam.deviceID = device.deviceCode;
            // The SDK request uses channel -1 and defender type 1 for both opening and closing.
            inParam.channel = -1;
            inParam.defenderType = 1;
            AVP_OUT_Defender outParam = new AVP_OUT_Defender();


            if (close) {
                ret = AVPlatformSDK.closeDefender(inParam, outParam);
                if (ret) {
                    device.isDefinded = false;
                    for (int i = 0; i < device.channelList.length; i++) {
                        ChannelInfo channel = device.channelList[i];
                        channel.isDefinded = false;
                    }
                }
            } else {
                ret= AVPlatformSDK.openDefender(inParam, outParam);

                if (ret) {
                    device.isDefinded = true;
                    for (int i = 0; i < device.channelList.length; i++) {
                        ChannelInfo channel = device.channelList[i];
                        channel.isDefinded = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Runs defenderDevice on a worker thread, starting nothing while the previous worker is alive.
     * If showProgressDialog returns false, no worker starts and the click has no effect.
     */
    private void defenderByDevice(final DeviceInfo device, final boolean close) {
        if (mNetThread == null || !mNetThread.isAlive()) {
            // The old thread is already finished here, so this only clears the reference.
            cancelThread();
            boolean open = DialogHelper.instance().showProgressDialog(this, false);
            if (open) {
                mNetThread = new Thread() {
                    public void run() {
                        // Runs off the main thread, so the adapter refresh below is handed to
                        // runOnUiThread rather than called here.
                        boolean defend = defenderDevice(device, close);
                        if (defend) {
                            if (close) {
                                DialogHelper.instance().showToast(TabCameraActivity.this, R.string.alarm_close_success);
                            }
                            else {
                                DialogHelper.instance().showToast(TabCameraActivity.this, R.string.alarm_open_success);
                            }
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDeviceAdapter != null) {
                                                mDeviceAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                            );
                        }
                        else {
                            DialogHelper.instance().showToast(TabCameraActivity.this, R.string.common_msg_save_cfg_failed);
                        }

                        // Reached after both success and failure, so the progress dialog always
                        // closes once the SDK call returns.
                        DialogHelper.instance().dismissProgressDialog();
                    }
                };
                mNetThread.start();
            }
        }
    }

    /**
     * Channel rows of the selected device; getItem and getItemId simply return the position.
     */
    private class GalleryAdapter extends BaseAdapter  {
        private LayoutInflater mInflater;

        public GalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Zero rows when there are no devices, otherwise one per channel of
            // mDeviceList.get(mCurrentIndex).
            return mDeviceList.isEmpty()?0:mDeviceList.get(mCurrentIndex).channelList.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates each row once and keeps its child views in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tab_camera_item, null);
                holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.camera_name);
                holder.state = (TextView)convertView.findViewById(R.id.camera_state);
                holder.image = (ImageView)convertView.findViewById(R.id.camera_photo);
                holder.preview = convertView.findViewById(R.id.camera_preview);
                holder.playback = convertView.findViewById(R.id.camera_playback);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The device and channel are captured as finals, so a later click acts on the row that
            // was bound even if the selection has moved on.
            final DeviceInfo deviceInfo = mDeviceList.get(mCurrentIndex);
            final ChannelInfo info = deviceInfo.channelList[position];
            final String deviceId = info.deviceCode;
            final int num  = info.num;
            holder.name.setText(info.name);
            // Only channels with isOnline 1 get a usable preview button; any other value hides and
            // disables it and shows the offline text.
            if(info.isOnline == 1){
                holder.state.setVisibility(View.GONE);
                holder.preview.setVisibility(View.VISIBLE);
                holder.preview.setEnabled(true);
                holder.preview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastDoubleClick()){
                            // && binds tighter than ||, so preview is allowed for a device neither
                            // authorized nor shared to the user, or when shareFunction contains
                            // "videoMonitor". A shared device whose shareFunction holds only
                            // "videoRecord" gets the no-permission toast.
                            if(!deviceInfo.isAuthorizeToMe && !deviceInfo.isShareToMe || deviceInfo.shareFunction.contains("videoMonitor")) {
                                // Even with permission, preview is refused while the device mode
                                // is private.
                                if(mDeviceMode != null && mDeviceMode.equals(MODE_PRIVATE)){
                                    DialogHelper.instance().showToast(TabCameraActivity.this, R.string.cannot_watch_video_in_private_period);
                                }
                                else{
                                    // Action 0 makes the CHECKVIDEOAUTH reply open preview on this
                                    // channel.
                                    mVideoAuthChannel = num;
                                    checkVideoAuth(deviceId, 0);
                                }
                            } else {
                                DialogHelper.instance().showToast(TabCameraActivity.this, R.string.common_msg_no_permission);
                            }
                        }
                    }
                });
            }
            else{
                holder.preview.setVisibility(View.INVISIBLE);
                holder.preview.setEnabled(false);
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(R.string.camera_offline);
            }
            // Playback is hidden for devices shared to the user and shown for all others.
            if(deviceInfo.isShareToMe){
                holder.playback.setVisibility(View.INVISIBLE);
            } else {
                holder.playback.setVisibility(View.VISIBLE);
            }
            // The listener is set even when the button is hidden. Shared or authorized devices
            // need "videoRecord" in shareFunction, and action 1 makes the reply open playback.
            holder.playback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Utils.isFastDoubleClick()){
                        if(!deviceInfo.isAuthorizeToMe && !deviceInfo.isShareToMe || deviceInfo.shareFunction.contains("videoRecord")) {
                            mVideoAuthChannel = num;
                            checkVideoAuth(deviceId, 1);
                        } else {
                            DialogHelper.instance().showToast(TabCameraActivity.this, R.string.common_msg_no_permission);
                        }
                    }
                }
            });
            String url = info.picPath;
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The snapshot is loaded by Universal Image Loader using the shared App.options.
            imageLoader.displayImage(url, holder.image, App.options);
            // Binding any channel row means content is on screen, so the loading bar is hidden.
            mTabCameraProgressBar.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView state;
            ImageView image;
            View preview;
            View playback;
        }
    }

    /**
     * One page per device, with its name, share or authorization badge, and either the defence
     * buttons or the scene switch.
     */
    private class DeviceGalleryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public DeviceGalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDeviceList.isEmpty()?0:mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.camera_show_device_info, null);
                // Each page fills the gallery, so only one device is visible at a time.
                Gallery.LayoutParams params = new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(params);
                holder = new ViewHolder();
                holder.deviceName = (TextView)convertView.findViewById(R.id.camera_device_name);
                holder.deviceName.setTextColor(getResources().getColor(R.color.mobile_blue));
                holder.deviceShareState = (ImageView)convertView.findViewById(R.id.camera_device_share_state);
                holder.deviceAuthorizState = (ImageView)convertView.findViewById(R.id.camera_device_authoriz_state);
                holder.deviceMode = convertView.findViewById(R.id.btn_switch_mode);
                holder.sceneLayout = convertView.findViewById(R.id.scene_layout);
                holder.defendLayout = convertView.findViewById(R.id.defend_layout);
                holder.defendOn = (TextView)convertView.findViewById(R.id.device_defend_on);
                holder.defendOff = (TextView)convertView.findViewById(R.id.device_defend_off);
                holder.sceneDialog = convertView.findViewById(R.id.device_scene_dialog);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final DeviceInfo device = mDeviceList.get(position);
            holder.deviceName.setText(device.name);
            // Authorization outranks sharing: "to me" shows the authorized badge and "to other"
            // the authorizing badge, and the share badge is hidden.
            if (device.isAuthorizeToMe || device.isAuthorizeToOther) {
                if (device.isAuthorizeToMe) {
                    holder.deviceAuthorizState.setBackgroundResource(R.drawable.authorzied);
                }else{
                    holder.deviceAuthorizState.setBackgroundResource(R.drawable.authorzing);
                }
                holder.deviceAuthorizState.setVisibility(View.VISIBLE);
                holder.deviceShareState.setVisibility(View.GONE);
                holder.sceneLayout.setVisibility(View.VISIBLE);
            }
            else if (device.isShareToMe || device.isShareToOther) {
                // A device shared to the user gets no badge and also hides the activity-wide scene
                // text.
                if (device.isShareToMe) {
                    holder.deviceShareState.setVisibility(View.GONE);
                    mDeviceSceneText.setVisibility(View.GONE);
                } else {
                    holder.deviceShareState.setVisibility(View.VISIBLE);
                    holder.deviceShareState.setBackgroundResource(R.drawable.camera_share_state_to_other);
                }
                holder.deviceAuthorizState.setVisibility(View.GONE);
            }
            else {
                holder.deviceShareState.setVisibility(View.GONE);
                holder.sceneLayout.setVisibility(View.VISIBLE);
                holder.deviceAuthorizState.setVisibility(View.GONE);
            }

            // Type-0 devices are labelled with their first channel's name instead of the device
            // name.
            if(device.type == 0){
                holder.deviceName.setText(device.channelList[0].name);
            }
            // Old-version devices show the defence pair; only the button for the opposite state
            // gets a listener, so pressing the active side does nothing new.
            if (device.isOldVersion) {//旧版本不显示背后的开关按钮
                holder.sceneLayout.setVisibility(View.INVISIBLE);
                holder.defendLayout.setVisibility(View.VISIBLE);
                holder.defendOff.setEnabled(true);
                holder.defendOn.setEnabled(true);
                if (device.isDefinded) {
                    holder.defendOn.setBackgroundResource(R.drawable.sc_left_pressed);
                    holder.defendOff.setBackgroundResource(R.drawable.sc_right);
                    holder.defendOff.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            defenderByDevice(device, true);
                        }
                    });
                } else {
                    holder.defendOff.setBackgroundResource(R.drawable.sc_right_pressed);
                    holder.defendOn.setBackgroundResource(R.drawable.sc_left);
                    holder.defendOn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            defenderByDevice(device, false);
                        }
                    });
                }
                // Padding is set after the backgrounds because setting a background drawable can
                // replace a view's padding with the drawable's own.
                holder.defendOff.setPadding(mPaddingLeft, mPaddingTop, mPaddingLeft, mPaddingTop);
                holder.defendOn.setPadding(mPaddingLeft, mPaddingTop, mPaddingLeft, mPaddingTop);
            } else {
                if (device.isShareToMe) {
                    holder.sceneLayout.setVisibility(View.INVISIBLE);
                    mDeviceSceneText.setVisibility(View.GONE);
                } else {
                    holder.sceneLayout.setVisibility(View.VISIBLE);
                }
                holder.defendLayout.setVisibility(View.GONE);
                // The switch is drawn on only when mDeviceMode is nervous, ignoring case; a null
                // mode draws it off.
                holder.deviceMode.setBackgroundResource(MODE_NERVOUS.equalsIgnoreCase(mDeviceMode)?R.drawable.switch_btn_on:R.drawable.switch_btn_off);
                holder.deviceMode.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // && binds tighter than ||: denied when shared to the user, or when
                        // authorized to the user with an empty shareFunction or one without
                        // "configure". An authorized device whose shareFunction holds "configure"
                        // is allowed.
                        if ((device.isShareToMe) || (device.isAuthorizeToMe) && (TextUtils.isEmpty(device.shareFunction) || !device.shareFunction.contains("configure"))) {
                            DialogHelper.instance().showToast(TabCameraActivity.this, R.string.common_msg_no_permission);
                        } else {
                            // The mode is flipped and drawn before the network call; on failure
                            // the runnable posted below flips it back.
                            mDeviceMode = MODE_NERVOUS.equalsIgnoreCase(mDeviceMode)?MODE_NORMAL:MODE_NERVOUS;
                            mTimeHandler.currentMode = mDeviceMode;

                            v.setBackgroundResource(MODE_NERVOUS.equalsIgnoreCase(mDeviceMode)?R.drawable.switch_btn_on:R.drawable.switch_btn_off);
                            DialogHelper.instance().showProgressDialog(TabCameraActivity.this, false);
                            mNetThread = new Thread(){
                                public void run() {
                                    try {
                                        // The scene window starts now and ends one year later for
                                        // nervous or one minute later for normal, e.g. 10:00:00
                                        // gives an end of 10:01:00 in normal mode.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Calendar calendar = Calendar.getInstance();
                                        String beginTime = sdf.format(calendar.getTime());
                                        Calendar endCalendar = (Calendar)calendar.clone();
                                        if(MODE_NERVOUS.equalsIgnoreCase(mDeviceMode)){
                                            endCalendar.set(Calendar.YEAR, endCalendar.get(Calendar.YEAR) + 1);
                                        }
                                        else{
                                            endCalendar.set(Calendar.MINUTE, endCalendar.get(Calendar.MINUTE) + 1);
                                        }
                                        String endTime = sdf.format(endCalendar.getTime());
                                        // A reply of 1 means the scene was set; any other value
                                        // takes the failure path.
                                        int ret = mTimeHandler.setOnceDeviceScene(mDeviceList.get(mCurrentIndex).DMSIp, mDeviceList.get(mCurrentIndex).DMSPort,
                                                mDeviceList.get(mCurrentIndex).deviceCode, beginTime, endTime, mDeviceMode);
                                        if(ret == 1){
                                            // After a successful set, the scene is fetched again
                                            // into a new TimeHandler that replaces App's cached
                                            // one. The broadcast carries no deviceCode extra, so
                                            // the receiver applies it to whatever device is
                                            // current.
                                            TimeHandler timeHandler = new TimeHandler();
                                            DeviceInfo device = UserInfoHelper.getInstance().getDevice(mDeviceList.get(mCurrentIndex).deviceCode);
                                            boolean isSuccessed = timeHandler.getDeviceScene(device.DMSIp, device.DMSPort, device.deviceCode);
                                            timeHandler.isGet = isSuccessed?1:0;
                                            App.setDeviceScene(device.deviceCode, timeHandler);
                                            if(isSuccessed){
                                                Intent intent = new Intent("device_scene");
                                                sendBroadcast(intent);
                                            } else {
                                                DialogHelper.instance().showToast(TabCameraActivity.this, mRes.getString(R.string.tca_set_failed));
                                            }
                                        }
                                        else{
                                            DialogHelper.instance().showToast(TabCameraActivity.this, mRes.getString(R.string.tca_set_failed));
                                            // The revert changes mDeviceMode and redraws views, so
                                            // it is posted to the main thread through mHandler.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mDeviceMode = MODE_NERVOUS.equalsIgnoreCase(mDeviceMode)?MODE_NORMAL:MODE_NERVOUS;
                                                    mTimeHandler.currentMode = mDeviceMode;
                                                    mDeviceAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }

                                        DialogHelper.instance().dismissProgressDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            mNetThread.start();
                        }
                    }
                });

                // By default the page shows the loading view and hides the switch. Only the
                // current device with a loaded scene changes this: isGet 1 shows the switch unless
                // the device is shared to the user, and isGet 0 hides both.
                holder.sceneDialog.setVisibility(View.VISIBLE);
                holder.sceneLayout.setVisibility(View.INVISIBLE);
                if(position == mCurrentIndex && mTimeHandler != null){
                    if (mTimeHandler.isGet == 1) {
                        holder.sceneDialog.setVisibility(View.GONE);
                        if(device.isShareToMe){
                            holder.sceneLayout.setVisibility(View.INVISIBLE);
                            mDeviceSceneText.setVisibility(View.GONE);
                        }
                        else{
                            holder.sceneLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (mTimeHandler.isGet == 0) {
                        holder.sceneDialog.setVisibility(View.GONE);
                        holder.sceneLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Offline devices override everything above: all buttons are disabled and the scene
            // and defence views are hidden.
            if(device.isOnline == 0){
                holder.defendOff.setEnabled(false);
                holder.defendOn.setEnabled(false);
                holder.deviceMode.setEnabled(false);
                holder.sceneDialog.setVisibility(View.GONE);
                holder.sceneLayout.setVisibility(View.INVISIBLE);
                holder.defendLayout.setVisibility(View.GONE);
            }
            // Devices only shared to the user are labelled with the share_source format, filled
            // with the source name and the device name.
            if(!device.isAuthorizeToMe && !device.isAuthorizeToOther && device.isShareToMe){
                holder.deviceName.setText(String.format(getString(R.string.share_source), device.shareSourceName, device.name));
            }
            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
            ImageView deviceShareState;
            ImageView deviceAuthorizState;
            View deviceMode;
            View sceneLayout;
            View defendLayout;
            TextView defendOn;
            TextView defendOff;
            View sceneDialog;
        }
    }

    /**
     * Listens for the three actions handled in Broadcast.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_device");
        filter.addAction("item_click");
        filter.addAction("device_scene");
        mBroadcast = new Broadcast();
        registerReceiver(mBroadcast, filter);
    }

    private void unRegister() {
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch views and
     * mDeviceList directly.
     */
    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("refresh_device")) {
                // refreshDeviceList has already reset mCurrentIndex to 0, so the arrow checks
                // below are for the first device.
                refreshDeviceList();
                if (mDeviceList.isEmpty()) {
                    if (mNullView != null) {
                        // With no devices the loading bar is hidden here; otherwise it stays until
                        // a channel row is bound.
                        mTabCameraProgressBar.setVisibility(View.GONE);
                        mNullView.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.GONE);
                    }
                } else {
                    if (mNullView != null) {
                        mNullView.setVisibility(View.GONE);
                        mContentView.setVisibility(View.VISIBLE);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mDeviceAdapter != null) {
                    mDeviceAdapter.notifyDataSetChanged();
                    mDeviceGallery.setSelection(0);
                    mDevicePre.setVisibility(View.VISIBLE);
                    mDeviceNext.setVisibility(View.VISIBLE);
                    if (mCurrentIndex == 0) {
                        mDevicePre.setVisibility(View.INVISIBLE);
                    }
                    if (mCurrentIndex == (mDeviceList.size() - 1)) {
                        mDeviceNext.setVisibility(View.INVISIBLE);
                    }
                    mDeviceAdapter.notifyDataSetChanged();
                }
                // getScene(0) loads the first device's scene and also rebuilds its channel
                // indicator.
                if(!mDeviceList.isEmpty()){
                    getScene(0);
                    getChannelCountView(mDeviceList.get(mCurrentIndex).channelList.length);
                }
                DialogHelper.instance().dismissProgressDialog();
            } else if (action.equals("item_click")) {
                // Selects the device whose code matches and then its channel, using the channel
                // number as the gallery position; an unknown code changes nothing.
                String deviceCode = intent.getStringExtra("deviceCode");
                int channelNum = intent.getIntExtra("channelNum", 0);
                int len = mDeviceList.size();
                for (int i = 0; i < len; i++) {
                    DeviceInfo device = mDeviceList.get(i);
                    if (device.deviceCode.equals(deviceCode)) {
                        // mCurrentIndex is set before the gallery moves so both adapters bind the
                        // new device; setSelection then fires getScene through the gallery
                        // listener.
                        mCurrentIndex = i;
                        mDeviceAdapter.notifyDataSetChanged();
                        mAdapter.notifyDataSetChanged();
                        mDeviceGallery.setSelection(i, true);
                        mGallery.setSelection(channelNum, true);
                        break;
                    }
                }
            }else if(action.equals("device_scene")){
                try {
                    // Ignored when mCurrentIndex is out of range, e.g. an empty list gives size -
                    // 1 = -1, or when a deviceCode extra names another device; a broadcast with no
                    // extra is always applied to the current device.
                    if ((mCurrentIndex > (mDeviceList.size() - 1)) || ((intent.getStringExtra("deviceCode") != null) && !(intent.getStringExtra("deviceCode").equals(mDeviceList.get(mCurrentIndex).deviceCode)))) {
                        return;
                    }
                    mTimeHandler = App.getDeviceScene(mDeviceList.get(mCurrentIndex).deviceCode);
                    if (mTimeHandler == null) {
                        return;
                    } else {
                        if (mTimeHandler.isGet == 1) {
                            // Stops the old countdown before reading the new count, so one timer
                            // at most is running. The "all period" text stays for counts above
                            // 604790; otherwise the timer starts and its first tick one second
                            // later replaces the text with the countdown.
                            StopRecordTime();
                            mRecordCount = mTimeHandler.getTimeRecord_New();
                            mDeviceSceneText.setText(mRes.getString(R.string.tca_all_period_is_this_status));
                            if (mRecordCount <= 604790) {
                                StartRecordTime();
                            }
                            if ((mTimeHandler.currentMode != null) && (!mTimeHandler.currentMode.equals(mDeviceMode))) {
                                mDeviceMode = mTimeHandler.currentMode;
                                mDeviceAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any isGet other than 1 is reported as a failed fetch.
                            Toast.makeText(TabCameraActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
                            mDeviceSceneText.setText(mRes.getString(R.string.get_failed));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Redraws the device page so its loading view and switch match the new
                // mTimeHandler.
                mDeviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The web-service call runs on a new thread and its reply goes to mHandler as CHECKVIDEOAUTH.
     * arg1 is the result, arg2 is the action, and obj holds the device code and channel.
     */
    public void checkVideoAuth(final String deviceCode, final int action){
        DialogHelper.instance().showProgressDialog(this, false);
        // The channel is read and reset on the calling thread and carried in the message, so a
        // click made before the reply arrives cannot change the target.
        final int channelNum = mVideoAuthChannel;
        mVideoAuthChannel = 0;
        new Thread(new Runnable(){
            @Override
            public void run() {
                int ret = WebServiceHelper.getInstance().getVideoAuth(UserInfoHelper.getInstance().mSession, deviceCode);
                synchronized(this){
                    if(mHandler != null){
                        mHandler.sendMessage(mHandler.obtainMessage(CHECKVIDEOAUTH, ret, action, new Object[]{deviceCode, channelNum}));
                    }
                }
            }
        }).start();
    }

    /**
     * Starts only when no timer exists and the count is above -3. The daemon Timer first fires
     * after one second and then every second; each tick just posts TIME_RECORD, so the countdown
     * itself runs on the main thread.
     */
    private void StartRecordTime(){
        if (timer == null && mRecordCount > -3) {
            task = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(TIME_RECORD);
                }
            };
            timer = new Timer(true);
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * Resets the count to -1 and cancels both task and timer; every scene change and teardown
     * calls this.
     */
    private void StopRecordTime(){
        mRecordCount = -1;
        if(task != null){
            task.cancel();
            task = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Shows a non-cancellable end-time picker and sets a scene of the given type from now until
     * the chosen time. A call within 500 ms of the last opening returns at once.
     */
    public void showDateTimePicker(final String type){
        long time = System.currentTimeMillis();
        if(time-mCurrentTime < 500){
            return;
        }
        View timepickerview = LayoutInflater.from(this).inflate(
                R.layout.main_activity_daytime_select_layout, null);
        timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay()
                .getWidth());

        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true, this);
        wheelMain.screenheight = screenInfo.getHeight();
        TextView statusDescription_1 = (TextView)timepickerview.findViewById(R.id.status_description_1);
        // type picks the first description line: nervous, private, or normal for anything else,
        // each compared ignoring case.
        if(type.equalsIgnoreCase(MODE_NERVOUS)){
            statusDescription_1.setText(mRes.getString(R.string.tca_nervous_tip1));
        }
        else if(type.equalsIgnoreCase(MODE_PRIVATE)){
            statusDescription_1.setText(mRes.getString(R.string.tca_private_tip1));
        }
        else{
            statusDescription_1.setText(mRes.getString(R.string.tca_normal_tip1));
        }
        // Calendar 类用来获取当前的时间
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // 将获取到的时间，设置到 wheelMain 中，让用户进行查看和重新挑选
        wheelMain.setTime(hour, minute);

        // 显示时间选择对话框
        dialog = new AlertDialog.Builder(this).show();
        dialog.setContentView(timepickerview);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);

        mCurrentTime = System.currentTimeMillis();
        // ok 按钮被点击之后触发的事件
        Button btn = (Button) timepickerview.findViewById(R.id.btn_sure);

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end time from the wheel is parsed as "yyyy-MM-dd HH:mm:ss"; if parsing
                // throws, the past-time check is skipped and the request still goes ahead.
                final String endTime = wheelMain.getCustomTime();

                try {
                    Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
                    int diff = 0;
                    long current = new Date().getTime();
                    diff = (int)(endDate.getTime() - current);
                    // An end time earlier than now shows a toast and leaves the dialog open for
                    // another choice.
                    if(diff < 0){
                        DialogHelper.instance().showToast(TabCameraActivity.this, mRes.getString(R.string.tca_endtime_before_currenttime));
                        return;
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // While a worker is alive, the OK press does nothing and the dialog stays open.
                if (mNetThread == null || !mNetThread.isAlive()) {
                    cancelThread();
                    DialogHelper.instance().showProgressDialog(TabCameraActivity.this, false);
                    mNetThread = new Thread() {
                        public void run() {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String beginTime = sdf.format(new Date());

                                // Sets a scene of the given type running from now to the chosen
                                // end time on the current device; a reply of 1 means success.
                                int ret = mTimeHandler.setOnceDeviceScene(mDeviceList.get(mCurrentIndex).DMSIp, mDeviceList.get(mCurrentIndex).DMSPort,
                                        mDeviceList.get(mCurrentIndex).deviceCode, beginTime, endTime, type);
                                if(ret == 1){
                                    // As in the mode switch, a successful set is followed by a
                                    // fresh fetch into App's cache and an action-only
                                    // "device_scene" broadcast.
                                    TimeHandler timeHandler = new TimeHandler();
                                    DeviceInfo device = UserInfoHelper.getInstance().getDevice(mDeviceList.get(mCurrentIndex).deviceCode);
                                    boolean isSuccessed = timeHandler.getDeviceScene(device.DMSIp, device.DMSPort, device.deviceCode);
                                    timeHandler.isGet = isSuccessed?1:0;
                                    App.setDeviceScene(device.deviceCode, timeHandler);
                                    if(isSuccessed){
                                        Intent intent = new Intent("device_scene");
                                        sendBroadcast(intent);
                                    }
                                    else{
                                        DialogHelper.instance().showToast(TabCameraActivity.this, mRes.getString(R.string.tca_set_failed));
                                    }
                                }else{
                                    DialogHelper.instance().showToast(TabCameraActivity.this, mRes.getString(R.string.tca_set_failed));
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the mode is flipped between normal and
                                            // nervous, whatever type was requested.
                                            mDeviceMode = MODE_NERVOUS.equalsIgnoreCase(mDeviceMode)?MODE_NORMAL:MODE_NERVOUS;
                                            mTimeHandler.currentMode = mDeviceMode;
                                            mDeviceAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                DialogHelper.instance().dismissProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mNetThread.start();
                    // The dialog closes as soon as the worker starts; the result arrives later as
                    // a toast or broadcast.
                    dialog.dismiss();
                }
            }
        });
        Button btn_cancle = (Button) timepickerview
                .findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel flips mDeviceMode between normal and nervous, copies it into the scene,
                // and redraws the switch before closing.
                mDeviceMode = MODE_NERVOUS.equalsIgnoreCase(mDeviceMode)?MODE_NORMAL:MODE_NERVOUS;
                mTimeHandler.currentMode = mDeviceMode;
                mDeviceAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }
}
