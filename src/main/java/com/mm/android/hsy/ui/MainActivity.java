/*
 * Runs the app's main screen: a four-tab host whose first tab shows a title bar and a slide-down
 * device menu built from the logged-in user's device list. On creation it checks for a session,
 * fetches the device list on a background thread, then rebuilds mDeviceList and mChannelList on
 * the main thread through mHandler and the refresh_device broadcast, after which ExpandAdapter
 * renders them. Broadcast actions received by the inner Broadcast receiver drive later refreshes,
 * logout, the unread badge and the save-video button. A second background thread loads the
 * previous login info and shows it briefly as a banner. clear() runs from both exit() and
 * onDestroy(), joining the fetch thread and unregistering the receiver.
 */
package com.mm.android.hsy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.client.ProtocolDefine;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.dialog.SaveVideoDialog;
import com.mm.android.hsy.service.BindP2PService;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.webservice.entity.DeviceListResult;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.PullExpandListView;
import com.mm.android.hsy.widget.TabHostActivity;
import com.mm.android.hsy.widget.TabItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends TabHostActivity {

    /**
     * Request code for the device manager screen; openDeviceManager passes the literal 100, so
     * both must stay equal for onActivityResult to refresh the list.
     */
    private static final int OPEN_MANAGER = 100;

    static {
        // Runs once when the class is loaded, before any instance exists; the shared C++ runtime
        // is loaded ahead of the other native libraries, as the NDK requires for libraries linked
        // against the shared STL.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("StreamPackage");
        System.loadLibrary("StreamParser");
        System.loadLibrary("StreamConvertor");
        System.loadLibrary("DahuaJni");
    }

    /**
     * Pull-to-refresh expandable list inside the slide-down menu; its rows come from mDeviceList
     * through mAdapter.
     */
    private PullExpandListView mList;
    /**
     * The three filter tabs (online, offline, all); they are disabled during a pull refresh and
     * re-enabled when the refresh_device broadcast arrives.
     */
    private TextView mDeviceOnline;
    private TextView mDeviceOffline;
    private TextView mDeviceAll;
    private ExpandAdapter mAdapter;
    /**
     * Flat list of every channel that passes the current App.DEVICE_STATE filter, rebuilt by
     * initData.
     */
    private List<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>();
    /**
     * Group rows of the menu list; holds DeviceInfo entries for multi-channel devices (expandable)
     * and bare ChannelInfo entries for type 0 devices (single rows with no children), so every
     * reader checks the type with instanceof.
     */
    private List<Object> mDeviceList = new ArrayList<Object>();
    private View mTitleLayout;
    private View mMenuView;
    private ImageView mTitleRight;
    private List<TabItem> mTabItems;
    /**
     * Together with mBackTime, implements the press-back-twice-to-exit rule in dispatchKeyEvent.
     */
    private boolean mCanExit = false;
    private long mBackTime = 0;
    /**
     * Receiver instance kept so unRegister can remove it; null means not registered.
     */
    private Broadcast mBroadcast;
    /**
     * Badge button of the message tab, captured in setTabItemTextView for position 1 and updated
     * by refreshUnReadCount.
     */
    private Button mIconView;
    /**
     * Current device-list fetch thread; cancelThread waits for it before a new fetch starts or the
     * activity is cleared.
     */
    private Thread mNetThread;
    private TextView mLoginMarkText;
    /**
     * Banner text built on the login-info thread; it is complete before message 1001 is sent, so
     * the handler always reads finished text.
     */
    private StringBuffer sb;
    private Animation mTopToBottomAnimation;
    private Animation mBottomToTopAnimation;

    /**
     * Created during construction on the main thread, so its messages and posted runnables run
     * there; the fetch and login threads use it to reach the views.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Shows the login banner, then after 3000 ms slides it up; the slide's end listener
            // hides the banner and the device menu together.
            case 1001:
                mLoginMarkText.setVisibility(View.VISIBLE);
                mLoginMarkText.setText(sb.toString());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mLoginMarkText.startAnimation(mBottomToTopAnimation);
                    }
                }, 3000);
                break;
            }
        }

    };

    /**
     * Builds one TabItem per tab from three parallel arrays indexed 0 to 3; the loop length comes
     * from tabbg, so all three arrays must have the same length. Each tab id is its index as text,
     * which onTabHostChanged compares against "0".
     */
    @Override
    protected void prepare() {
        int[] tabName = {
                R.string.tab_camera, R.string.tab_message, R.string.tab_media, R.string.tab_more
        };

        int[] tabbg = {
                R.drawable.main_menu_camera, R.drawable.main_menu_message, R.drawable.main_menu_media,
                R.drawable.main_menu_more
        };

        Class<?>[] tabCalss = {
                TabCameraActivity.class, TabMessageActivity.class, TabMediaActivity.class, TabMoreActivity.class
        };

        mTabItems = new ArrayList<TabItem>();

        for (int i = 0; i < tabbg.length; ++i) {
            Intent intent = new Intent(getApplicationContext(), tabCalss[i]);
            TabItem item = new TabItem(String.valueOf(i), tabName[i], 0, tabbg[i], intent);
            mTabItems.add(item);
        }
        getTabWidget().setDividerDrawable(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it already exists when the base class's
        // onCreate runs.
        setContentView(com.dh.mm.android.R.layout.main);
        super.onCreate(savedInstanceState);

        // Without a session the activity has already been finished and the login screen started,
        // so none of the setup below may run.
        if (!checkIsNormalStart()) {
            return;
        }
        mTopToBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom2);
        mBottomToTopAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top);
        // On the slide-up end both the menu and the login banner are hidden, because this one
        // animation is used to close either of them.
        mBottomToTopAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMenuView.setVisibility(View.GONE);
                mLoginMarkText.setVisibility(View.GONE);
            }
        });

        // initUI must come first: the fetch started next posts runnables that use mList, and
        // initData needs the adapter and filter buttons.
        initUI();
        startFreshDeviceList(true);

        // A launch from a push notification opens the message tab (index 1) and, unless the
        // message is the literal "test", plays back the pushed alarm.
        boolean isPush = getIntent().getBooleanExtra("isPush", false);

        if (isPush) {
            setCurrentTab(1);
            String msg = getIntent().getStringExtra("msg");
            if (!msg.equalsIgnoreCase("test")) {
                openPushVideo(msg);
            }
        }

        // Registered after the UI exists because the refresh_device handler touches mAdapter and
        // the filter buttons.
        register();

        // The P2P binding service lives as long as this activity; onDestroy stops it.
        Intent service = new Intent(this, BindP2PService.class);
        startService(service);

        // Reads the previous login info into App.loginInfo, then records this login with the
        // device model; the banner is posted only when previous info exists.
        new Thread() {

            public void run() {
                App.loginInfo = WebServiceHelper.getInstance().getLoginInfo(UserInfoHelper.getInstance().mSession);
                WebServiceHelper.getInstance().setLoginInfo(UserInfoHelper.getInstance().mSession, Build.MODEL);

                sb = new StringBuffer();
                if (null != App.loginInfo) {
                    sb.append(getString(R.string.login_info_date));
                    sb.append(App.loginInfo.loginDate);
                    sb.append("\n");
                    sb.append(getString(R.string.login_info_clientType));
                    sb.append(App.loginInfo.clientType);

                    mHandler.sendEmptyMessage(1001);
                }
            };
        }.start();

        Log.d("inxe", "MainActivity create");
    }

    /**
     * clear() may already have run through exit(); the repeat is harmless because unRegister and
     * cancelThread check for null first.
     */
    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
        Intent service = new Intent(this, BindP2PService.class);
        stopService(service);
        Log.d("inxe", "MainActivity Destroy");
    }

    /**
     * Shows the unread count on the message tab badge, capped as text, e.g. 7 shows "7" and 150
     * shows "99+"; a count of 0 or less hides the badge. Any exception is only printed and the
     * badge is left as it was.
     */
    private void refreshUnReadCount() {
        try {
            int count = App.getUnReadCount();

            if (count > 0) {
                mIconView.setVisibility(View.VISIBLE);
                String text = "" + count;
                if (count > 99) {
                    text = "99+";
                }
                mIconView.setText(text);
                mIconView.setTextColor(this.getResources().getColor(R.color.mobile_blue));
            } else {
                mIconView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the dialog, thread and receiver before finishing so nothing calls back into a
     * finishing activity.
     */
    private void exit() {
        clear();
        MainActivity.this.finish();
    }

    /**
     * Order matters: the progress dialog goes first, then the fetch thread is awaited, and only
     * then is the receiver removed, so a refresh_device broadcast sent by that thread's last step
     * can still arrive while it is registered.
     */
    private void clear() {
        DialogHelper.instance().dismissProgressDialog();
        cancelThread();
        unRegister();
        Log.d("inxe", "MainActivity clear");
    }

    /**
     * Turns a push JSON payload into a PushPlayBackActivity launch. optInt and optString return 0
     * or "" for missing keys, so a payload without "id" still opens with id "1". Example:
     * {"id":4,"cid":2,"type":3} gives id "5", num 2 and type 1. A malformed payload is printed and
     * nothing opens.
     */
    private void openPushVideo(String pushMsg) {
        try {
            JSONObject json = new JSONObject(pushMsg);
            Intent i = new Intent();
            i.setClass(getApplicationContext(), PushPlayBackActivity.class);
            int id = json.optInt("id") + 1;
            String i_id = String.valueOf(id);
            i.putExtra("id", i_id);
            i.putExtra("deviceId", json.optString("did"));
            i.putExtra("num", json.optInt("cid"));
            // The time is read as an int, widened to long and converted by ProtocolDefine into
            // date fields, formatted with a four-digit year and two-digit month, day, hour, minute
            // and second.
            long time = json.optInt("time");
            AVP_Time alarmTime = ProtocolDefine.getAV_Time(time);
            String timeStr = String.format("%04d-%02d-%02d %02d:%02d:%02d", alarmTime.nYear, alarmTime.nMonth,
                    alarmTime.nDay, alarmTime.nHour, alarmTime.nMinute, alarmTime.nSecond);
            i.putExtra("time", timeStr);
            int type = json.optInt("type");
            // Any nonzero type collapses to 1, so the playback screen only ever sees 0 or 1.
            if (type != 0) {
                type = 1;
            }
            i.putExtra("type", type);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no session; the login screen is started only if no LoginActivity
     * instance exists, so a second one is not stacked, and this activity always finishes in that
     * case.
     */
    private boolean checkIsNormalStart() {
        if (UserInfoHelper.getInstance().mSession == null) {
            if (LoginActivity.Instance == null) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
            exit();
            return false;
        }
        return true;
    }

    /**
     * join() waits for the running fetch to end; it does not stop it. If the wait is interrupted,
     * mNetThread stays set and the next call waits again.
     */
    private void cancelThread() {
        if (mNetThread != null) {
            try {
                mNetThread.join();
                mNetThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes every back key event. The key action is not checked, so the down and up events of
     * one press both arrive here; the 500 ms window swallows the second one. Trace from mBackTime
     * 0: a press at 10000 ms shows the exit toast and stamps 10000, a press at 10300 is ignored,
     * and a press at 11200 exits with result 1. A press after more than 2000 ms shows the toast
     * again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Leaving edit mode also stamps mBackTime, so the up event of the same press falls
            // inside the 500 ms window and does not start the exit toast.
            if (App.EDIT_MODE) { // 编辑模式优先处理back键
                App.EDIT_MODE = false;
                sendCancelBroadcast();
                mBackTime = System.currentTimeMillis();
            } else {
                long time = System.currentTimeMillis();
                if (time - mBackTime < 500) {
                    return result;// 忽略500毫秒内的重复按键
                }

                if (time - mBackTime > 2000) { // 2秒内再次按下才退出
                    DialogHelper.instance().showToast(this, R.string.common_msg_exit_app);
                    mCanExit = true;
                    mBackTime = System.currentTimeMillis();
                } else if (mCanExit) {
                    setResult(1);
                    exit();
                }
            }
            return result;
        }

        result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * On return from the device manager the title icon and the list are rebuilt from the cached
     * device map whatever the result code; no new fetch is made.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case OPEN_MANAGER:
            initMainTitle();
            initData();
            mAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * The title bar with the menu and manager buttons belongs only to the camera tab, whose id is
     * "0".
     */
    @Override
    protected void onTabHostChanged(String tabId) {
        if (tabId.equals("0")) {
            mTitleLayout.setVisibility(View.VISIBLE);
            initMainTitle();
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the manager icon variant according to Utils.isExitDeviceAtUpdate, so the icon reflects
     * the current device data each time the camera tab shows.
     */
    private void initMainTitle() {
        if (Utils.isExitDeviceAtUpdate()) {
            mTitleRight.setImageResource(R.drawable.title_manager_pressed_update);
        } else {
            mTitleRight.setImageResource(R.drawable.title_manager);
        }
    }

    /**
     * Called by the base class for each tab; the icon button of tab 1 is kept as the unread-count
     * badge, and the tab's drawable is placed above its label.
     */
    @Override
    protected void setTabItemTextView(TextView textView, Button icon, int position) {
        textView.setText(mTabItems.get(position).getTitle());
        if (position == 1) {
            mIconView = icon;
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(0, mTabItems.get(position).getBg(), 0, 0);
    }

    /**
     * This overload does nothing here, so tabs are only built through the TextView overload.
     */
    @Override
    protected void setTabItemTextView(ImageView imageView, Button icon, int position) {

    }

    @Override
    protected String getTabItemId(int position) {
        return mTabItems.get(position).getId();
    }

    @Override
    protected Intent getTabItemIntent(int position) {
        return mTabItems.get(position).getIntent();
    }

    @Override
    protected int getTabItemCount() {
        return mTabItems.size();
    }

    /**
     * Builds the title bar: the left button toggles the device menu and the right button opens the
     * device manager.
     */
    @Override
    protected View getTop() {
        View title = getLayoutInflater().inflate(R.layout.title, null);
        ((TextView) title.findViewById(R.id.title_center)).setText(R.string.title_camera);

        ImageView btnBack = (ImageView) title.findViewById(R.id.title_left);
        btnBack.setImageResource(R.drawable.title_list);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the menu is visible it slides up and is hidden by the animation end
                // listener. Otherwise it is made visible and slides down, with the title bar
                // brought to the front afterwards so the menu appears to come from beneath it.
                if (mMenuView.getVisibility() == View.VISIBLE) {
                    mTitleLayout.bringToFront();
                    mMenuView.startAnimation(mBottomToTopAnimation);
                } else {
                    mMenuView.bringToFront();
                    mMenuView.setVisibility(View.VISIBLE);
                    mTitleLayout.bringToFront();
                    mMenuView.startAnimation(mTopToBottomAnimation);
                }
            }
        });

        mTitleRight = (ImageView) title.findViewById(R.id.title_right);
        mTitleRight.setVisibility(View.VISIBLE);
        if (Utils.isExitDeviceAtUpdate()) {
            mTitleRight.setImageResource(R.drawable.title_manager_pressed_update);
        } else {
            mTitleRight.setImageResource(R.drawable.title_manager);
        }
        mTitleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDeviceManager();
            }
        });
        return title;
    }

    /**
     * Rebuilds both lists from the cached device map using App.DEVICE_STATE: 0 keeps all, 1 keeps
     * online, 2 keeps offline. Devices whose type is not 0 become expandable groups; type 0
     * devices contribute their first channel as a single row. A device's isDefinded becomes true
     * when any of its channels is defined.
     */
    private void initData() {
        initMainTitle();

        mChannelList.clear();
        mDeviceList.clear();

        Map<String, DeviceInfo> deviceMap = UserInfoHelper.getInstance().getDeviceList();
        if (deviceMap != null) {
            for (Map.Entry<String, DeviceInfo> entry : deviceMap.entrySet()) {
                DeviceInfo device = entry.getValue();

                if (device.type != 0) {
                    device.isDefinded = false;
                    for (int i = 0; i < device.channelList.length; ++i) {
                        ChannelInfo channel = device.channelList[i];
                        if (channel.isDefinded) {
                            device.isDefinded = true;
                            break;
                        }
                    }

                    switch (App.DEVICE_STATE) {
                    case 0: // all
                        mDeviceList.add(device);
                        break;
                    // An online device becomes a copy holding only its online channels and is
                    // skipped when it has none; the original in the map keeps all channels.
                    // Example: channels A online and B offline give a group with only A here and
                    // only B under the offline filter.
                    case 1: // online
                        if (device.isOnline == 1) {
                            ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
                            for (int i = 0; i < device.channelList.length; ++i) {
                                ChannelInfo c = device.channelList[i];
                                if (c.isOnline == 1) {
                                    channelList.add(c);
                                }
                            }

                            if (!channelList.isEmpty()) {
                                int len = channelList.size();
                                ChannelInfo[] infoArray = new ChannelInfo[len];
                                for (int i = 0; i < len; ++i) {
                                    infoArray[i] = channelList.get(i);
                                }

                                DeviceInfo tmpDevice = new DeviceInfo();
                                tmpDevice.deviceCode = device.deviceCode;
                                tmpDevice.name = device.name;
                                tmpDevice.isDefinded = device.isDefinded;
                                tmpDevice.isOnline = device.isOnline;
                                tmpDevice.channelList = infoArray;
                                tmpDevice.isShareToOther = device.isShareToOther;
                                tmpDevice.isShareToMe = device.isShareToMe;
                                tmpDevice.isAuthorizeToMe = device.isAuthorizeToMe;
                                tmpDevice.isAuthorizeToOther = device.isAuthorizeToOther;
                                mDeviceList.add(tmpDevice);
                            }
                        }
                        break;
                    case 2: // offline
                        // A fully offline device is shown whole; an online device shows only as a
                        // trimmed copy of its offline channels, when it has any.
                        if (device.isOnline == 0) {
                            mDeviceList.add(device);
                        } else {
                            ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
                            for (int i = 0; i < device.channelList.length; ++i) {
                                ChannelInfo c = device.channelList[i];
                                if (c.isOnline == 0) {
                                    channelList.add(c);
                                }
                            }

                            if (!channelList.isEmpty()) {
                                int len = channelList.size();
                                ChannelInfo[] infoArray = new ChannelInfo[len];
                                for (int i = 0; i < len; ++i) {
                                    infoArray[i] = channelList.get(i);
                                }

                                DeviceInfo tmpDevice = new DeviceInfo();
                                tmpDevice.deviceCode = device.deviceCode;
                                tmpDevice.name = device.name;
                                tmpDevice.isDefinded = device.isDefinded;
                                tmpDevice.isOnline = device.isOnline;
                                tmpDevice.channelList = infoArray;
                                tmpDevice.isShareToOther = device.isShareToOther;
                                tmpDevice.isShareToMe = device.isShareToMe;
                                tmpDevice.isAuthorizeToMe = device.isAuthorizeToMe;
                                tmpDevice.isAuthorizeToOther = device.isAuthorizeToOther;
                                mDeviceList.add(tmpDevice);
                            }
                        }
                        break;
                    }
                } else {
                    // Type 0 devices are shown by their first channel, which receives the device's
                    // share and authorize flags so the group row can draw the right badge.
                    ChannelInfo channel = device.channelList[0];
                    channel.isShareToOther = device.isShareToOther;
                    channel.isAuthorizeToOther = device.isAuthorizeToOther;
                    channel.isAuthorizeToMe = device.isAuthorizeToMe;
                    switch (App.DEVICE_STATE) {
                    case 0: // all
                        mDeviceList.add(channel);
                        break;
                    case 1: // online
                        if (channel.isOnline == 1) {
                            mDeviceList.add(channel);
                        }
                        break;
                    case 2: // offline
                        if (channel.isOnline == 0) {
                            mDeviceList.add(channel);
                        }
                        break;
                    }
                }

                if (device.channelList == null) {
                    continue;
                }

                // Fills mChannelList from every device's full channel array, grouped or not, with
                // the same online and offline rules applied per channel.
                int len = device.channelList.length;

                for (int i = 0; i < len; ++i) {
                    ChannelInfo channel = device.channelList[i];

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
                    }
                }
            }
        }
    }

    /**
     * Adapts mDeviceList to the expandable list. getGroup and getChild return null and all ids are
     * 0, so click listeners look entries up in mDeviceList by position instead.
     */
    class ExpandAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        private int iconDevice;
        private int iconChannel;

        public ExpandAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            iconDevice = R.drawable.camera_dvr;
            iconChannel = R.drawable.camera_n;
        }

        @Override
        public int getGroupCount() {
            return mDeviceList.size();
        }

        /**
         * Only DeviceInfo groups have children, one per channel in the possibly trimmed array;
         * ChannelInfo rows report 0 and cannot expand.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int size = 0;
            Object o = mDeviceList.get(groupPosition);

            if (o instanceof DeviceInfo) {
                size = ((DeviceInfo) o).channelList.length;
            }
            return size;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Rows are recycled through ViewHolder, so every bind resets the end drawable, badge and
         * colour instead of relying on the previous state of the row.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.main_menu_device_item, null);

                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.shareStateView = (ImageView) convertView.findViewById(R.id.device_share_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setBackgroundResource(R.drawable.menu_list_parent);

            holder.iconView.setVisibility(View.VISIBLE);
            boolean isOnline = false;
            Object info = mDeviceList.get(groupPosition);

            // Cleared first because a recycled row may still carry a fold arrow from a device row
            // while now showing a channel.
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (info instanceof DeviceInfo) {
                DeviceInfo device = (DeviceInfo) info;
                holder.textView.setText(device.name);
                holder.iconView.setImageResource(iconDevice);
                isOnline = device.isOnline == 1 ? true : false;
                if (isExpanded) {
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dh_cell_unfold, 0);
                } else {
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dh_cell_fold, 0);
                }

                // Badge priority is authorized to me, then authorizing to others, then shared to
                // me, then shared to others; with none of the four flags set the badge is hidden.
                if (device.isShareToMe || device.isShareToOther || device.isAuthorizeToMe || device.isAuthorizeToOther) {
                    if (device.isAuthorizeToMe) {
                        holder.shareStateView.setBackgroundResource(R.drawable.authorzied);
                    } else if (device.isAuthorizeToOther) {
                        holder.shareStateView.setBackgroundResource(R.drawable.authorzing);
                    } else {
                        if (device.isShareToMe) {
                            holder.shareStateView.setBackgroundResource(R.drawable.camera_share_state_to_me);
                        } else if (device.isShareToOther) {
                            holder.shareStateView.setBackgroundResource(R.drawable.camera_share_state_to_other);
                        }
                    }
                    holder.shareStateView.setVisibility(View.VISIBLE);
                } else {
                    holder.shareStateView.setVisibility(View.GONE);
                }
            } else if (info instanceof ChannelInfo) {
                ChannelInfo channel = (ChannelInfo) info;
                holder.textView.setText(channel.name);
                holder.iconView.setImageResource(iconChannel);
                isOnline = channel.isOnline == 1 ? true : false;

                if (channel.isShareToMe || channel.isShareToOther || channel.isAuthorizeToMe
                        || channel.isAuthorizeToOther) {
                    if (channel.isAuthorizeToMe) {
                        holder.shareStateView.setBackgroundResource(R.drawable.authorzied);
                    } else if (channel.isAuthorizeToOther) {
                        holder.shareStateView.setBackgroundResource(R.drawable.authorzing);
                    } else {

                        if (channel.isShareToMe) {
                            holder.shareStateView.setBackgroundResource(R.drawable.camera_share_state_to_me);
                        } else if (channel.isShareToOther) {
                            holder.shareStateView.setBackgroundResource(R.drawable.camera_share_state_to_other);
                        }
                    }
                    holder.shareStateView.setVisibility(View.VISIBLE);
                } else {
                    holder.shareStateView.setVisibility(View.GONE);
                }
            }

            // Online entries are white and offline ones gray, for devices and channels alike.
            if (isOnline) {
                holder.textView.setTextColor(Color.WHITE);
            } else {
                holder.textView.setTextColor(Color.GRAY);
            }
            return convertView;
        }

        /**
         * Children exist only under DeviceInfo groups, which is why the group entry can be cast
         * directly.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.main_menu_device_item, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.shareStateView = (ImageView) convertView.findViewById(R.id.device_share_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iconView.setImageResource(iconChannel);
            // INVISIBLE keeps the icon's space, so child names stay indented under their group's
            // name.
            holder.iconView.setVisibility(View.INVISIBLE);
            convertView.setBackgroundResource(R.drawable.menu_list_child);
            DeviceInfo device = (DeviceInfo) mDeviceList.get(groupPosition);
            ChannelInfo channel = device.channelList[childPosition];

            holder.textView.setText(channel.name);

            if (channel.isOnline == 1) {
                holder.textView.setTextColor(Color.WHITE);
            } else {
                holder.textView.setTextColor(Color.GRAY);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            ImageView iconView;
            TextView textView;
            ImageView shareStateView;
        }
    }

    /**
     * Closes the menu and announces the chosen channel with an item_click broadcast carrying the
     * device code and channel number.
     */
    private void selectCamera(String deviceCode, int channelNum) {
        mMenuView.setVisibility(View.GONE);

        Intent intent = new Intent("item_click");
        intent.putExtra("deviceCode", deviceCode);
        intent.putExtra("channelNum", channelNum);
        sendBroadcast(intent);
    }

    /**
     * Also handled by this activity's own receiver, so sending it makes initData run on the main
     * thread along with any other listener.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("refresh_device");
        sendBroadcast(intent);
    }

    private void sendCancelBroadcast() {
        Intent intent = new Intent("cancel_edit");
        sendBroadcast(intent);
    }

    private void openDeviceManager() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), CameraManagerActivity.class);
        startActivityForResult(i, 100);
    }

    /**
     * Makes one filter tab selected, stores its state globally, re-attaches the adapter (which
     * resets the expanded groups) and broadcasts refresh_device so the receiver rebuilds the data.
     */
    private class StateOnClickListener implements View.OnClickListener {
        private int mDeviceState;

        public StateOnClickListener(int state) {
            mDeviceState = state;
        }

        @Override
        public void onClick(View v) {
            mDeviceAll.setSelected(false);
            mDeviceOnline.setSelected(false);
            mDeviceOffline.setSelected(false);
            v.setSelected(true);
            App.DEVICE_STATE = mDeviceState;
            mList.setAdapter(mAdapter);
            sendBroadcast();
        }
    }

    /**
     * Registered in register() and removed in unRegister(); runs on the main thread, so it can
     * touch views directly.
     */
    private class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-enables the filter buttons that onRefresh disabled.
            if (action.equals("refresh_device")) {
                initData();
                mAdapter.notifyDataSetChanged();
                mDeviceAll.setEnabled(true);
                mDeviceOnline.setEnabled(true);
                mDeviceOffline.setEnabled(true);
            } else if (action.equals("logout")) {
                exit();
            } else if (action.equals("refresh_push")) {
                refreshUnReadCount();
            } else if (action.equals("device_share")) {
                startFreshDeviceList(false);
            } else if (action.equals("video_item_check")) {
                // The default 0 is View.VISIBLE, so a broadcast without the extra shows the save
                // button.
                int visiable = intent.getIntExtra(ISSHOWSAVEBTN, 0);
                saveMedia.setVisibility(visiable);
                // A missing extra counts as cancelled; only an explicit false shows the
                // save-finished toast.
                boolean cancel = intent.getBooleanExtra(CANCELSAVEVIDEO, true);
                if (!cancel) {
                    Toast.makeText(MainActivity.this, R.string.media_save_finish, Toast.LENGTH_SHORT).show();
                }
                checkedList = (ArrayList<String>) intent.getSerializableExtra(CHECKEDVIDEO);

                // The label shows the checked count in parentheses, 0 when the list is missing,
                // e.g. 3 checked videos give "(3)" after the text.
                saveMedia.setText(getString(R.string.media_save_count) + "("
                        + (checkedList != null ? checkedList.size() : 0) + ")");

                // Hiding the save button also dismisses any open save dialog.
                if (visiable == View.GONE) {
                    if (saveVideoDialog != null && saveVideoDialog.isShowing()) {
                        saveVideoDialog.dismiss();
                    }
                }
            }
        }

    }

    // register broadcast
    private void register() {
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // within the app reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_device");
        filter.addAction("logout");
        filter.addAction("refresh_push");
        filter.addAction("device_share");
        filter.addAction("video_item_check");
        mBroadcast = new Broadcast();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcast, filter);
        }
    }

    // unregister broadcast
    private void unRegister() {
        // Setting the field to null makes repeated calls from exit() and onDestroy() harmless.
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    /**
     * With a progress bar, this is the initial load: the data is rebuilt and the camera tab (the
     * message tab when opened from a push) is selected. Without one, it is a pull-to-refresh or a
     * share change, and only the refresh spinner is ended.
     */
    private void startFreshDeviceList(boolean isShowProgressBar) {
        if (isShowProgressBar) {
            DialogHelper.instance().showProgressDialog(this, false);
        }
        // Waits for any previous fetch, so at most one fetch thread runs and mNetThread always
        // refers to the latest.
        cancelThread();
        mNetThread = new Thread() {

            @Override
            public void run() {
                DeviceListResult result = WebServiceHelper.getInstance().getDeviceList(
                UserInfoHelper.getInstance().mSession);
                // Code 1 replaces the cached map and clears App.mSceneMap; code 1012 empties the
                // cached map in place; any other code leaves the cache unchanged.
                int ret = result.getErrorCode();
                if (ret == 1) {
                    UserInfoHelper.getInstance().setDeviceList(result.mDeviceMap);
                    App.mSceneMap.clear();
                } else if (ret == 1012) {
                    Map<String, DeviceInfo> deviceMap = UserInfoHelper.getInstance().getDeviceList();
                    if (deviceMap != null) {
                        deviceMap.clear();
                    }
                }

                // View work is posted through mHandler because this runs on a background thread.
                if (isShowProgressBar) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            initData();
                            setCurrentTab(getIntent().getBooleanExtra("isPush", false) ? 1 : 0);
                    }
                    });

                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mList.onRefreshComplete();
                            mList.setEnabled(true);
                        }
                    });
                }

                // Sent from the worker thread once the cache is updated; the receiver then
                // rebuilds the list on the main thread, so the initial load runs initData twice.
                sendBroadcast();
            };

        };

        mNetThread.start();
    }

    /**
     * Video paths checked on the media tab, delivered by the video_item_check broadcast and passed
     * to SaveVideoDialog.
     */
    private ArrayList<String> checkedList;
    private Button saveMedia;
    private SaveVideoDialog saveVideoDialog;

    /**
     * Binds the menu views and listeners. A pull refresh disables the list and filter buttons; the
     * list is re-enabled in startFreshDeviceList and the buttons in the refresh_device handler.
     */
    private void initUI() {
        mMenuView = findViewById(R.id.menu);
        mTitleLayout = findViewById(R.id.tab_top);
        mLoginMarkText = (TextView) findViewById(R.id.login_mark);
        mList = (PullExpandListView) findViewById(R.id.menu_deviceList);
        mAdapter = new ExpandAdapter(getApplicationContext());
        mList.setAdapter(mAdapter);

        mList.setOnRefreshListener(new PullExpandListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mDeviceAll.setEnabled(false);
                mDeviceOnline.setEnabled(false);
                mDeviceOffline.setEnabled(false);
                mList.setEnabled(false);

                startFreshDeviceList(false);
            }
        });

        // Clicking a single-channel row selects that camera; returning false keeps the default
        // expand and collapse for device groups.
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Object info = mDeviceList.get(groupPosition);

                if (info instanceof ChannelInfo) {
                    ChannelInfo channel = (ChannelInfo) info;
                    selectCamera(channel.deviceCode, channel.num);
                }
                return false;
            }
        });

        // A child always belongs to a DeviceInfo group, and its position indexes the group's
        // channel array.
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Object o = mDeviceList.get(groupPosition);
                if (o instanceof DeviceInfo) {
                    ChannelInfo channel = ((DeviceInfo) o).channelList[childPosition];
                    selectCamera(channel.deviceCode, channel.num);
                }

                return false;
            }
        });

        mDeviceOnline = (TextView) findViewById(R.id.menu_online);
        mDeviceOffline = (TextView) findViewById(R.id.menu_offline);
        mDeviceAll = (TextView) findViewById(R.id.menu_all);

        // The All filter starts out selected.
        mDeviceAll.setSelected(true);

        mDeviceAll.setOnClickListener(new StateOnClickListener(0));
        mDeviceOnline.setOnClickListener(new StateOnClickListener(1));
        mDeviceOffline.setOnClickListener(new StateOnClickListener(2));

        saveMedia = (Button) findViewById(R.id.btn_saveVideo);
        saveMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens only when at least one video is checked.
                if (null != checkedList && checkedList.size() != 0) {
                    saveVideoDialog = new SaveVideoDialog(MainActivity.this, checkedList);
                    saveVideoDialog.show();
                }
            }
        });

    }

    /**
     * Extra keys of the video_item_check broadcast read by the receiver.
     */
    public static final String ISSHOWSAVEBTN = "isShowSaveBtn";
    public static final String CANCELSAVEVIDEO = "cancelSaveVideo";
    public static final String CHECKEDVIDEO = "checkedVideo";

}
