/*
 * Shows a pull-to-refresh list of demo camera channels and opens a live preview for an online one.
 * On the first start a background thread fetches the demo device list from the web service, stores
 * its device map in the shared DemoInfoHelper singleton and posts GET_DEMO_FINISH to mHandler. The
 * handler, on the main thread, flattens every device's channels into mChannelList and redraws the
 * list. The adapter reads mChannelList directly, so that list is only changed on the main thread.
 * Tapping an online row logs in to the AV platform with the demo credentials held by
 * DemoInfoHelper, then starts VideoPreviewActivity.
 */
package com.mm.android.hsy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Login;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Login;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.webservice.DemoInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.webservice.entity.DeviceListResult;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CameraDemoActivity extends BaseFragmentActivity {

    /**
     * Message codes for mHandler: DOWNLOAD_FINISH only redraws the list, while GET_DEMO_FINISH
     * first rebuilds mChannelList from the fetched device map.
     */
    private final static int DOWNLOAD_FINISH = 100;
    private final static int GET_DEMO_FINISH = 101;
    private PullToRefreshListView mListView;
    private MessageAdapter mAdapter;
    /**
     * Makes onStart fetch only once per activity instance, so returning from the preview screen
     * does not start another request.
     */
    private boolean mIsFirst = true;
    /**
     * Worker running the web request; it is null when none has been started or after cancelThread.
     */
    private Thread mNetThread;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced; a new list would leave the adapter showing stale rows.
     */
    private List<ChannelInfo> mChannelList;
    private int mImageWidth, mImageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_demo_show);
        // initData must run first because the adapter built in initUI needs mChannelList to be
        // non-null.
        initData();
        initUI();
    }

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible, hence the flag guarding the fetch.
        if (mIsFirst) {
            getDemoList();
            mIsFirst = false;
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog, interrupts the worker and drops pending redraw messages before the
        // views go away.
        clear();
        super.onDestroy();

    }

    private void initData() {
        mImageWidth = getResources().getDimensionPixelOffset(R.dimen.alarm_msg_width);
        mImageHeight = getResources().getDimensionPixelOffset(R.dimen.alarm_msg_height);
        mChannelList = new ArrayList<ChannelInfo>();
    }

    private void refreshDemoList() {
        // Clearing first means devices missing from the new map also vanish from the list; rows
        // follow the map's iteration order. For example, devices with 2 and 3 channels give five
        // rows, and a device with a null channel array adds none.
        mChannelList.clear();
        Map<String, DeviceInfo> deviceList = DemoInfoHelper.getInstance().mDeviceMap;
        if (null != deviceList) {
            Iterator<Map.Entry<String, DeviceInfo>> it = deviceList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, DeviceInfo> entry = it.next();
                final DeviceInfo deviceInfo = entry.getValue();
                ChannelInfo[] channelList = deviceInfo.channelList;
                if (channelList != null) {
                    for (int j = 0, len1 = channelList.length; j < len1; j++) {
                        mChannelList.add(channelList[j]);
                    }
                }
            }
        }
    }

    private void initUI() {
        initTitle();

        mAdapter = new MessageAdapter(getApplicationContext(), R.layout.camera_demo_item, mChannelList);
        mListView = (PullToRefreshListView) findViewById(R.id.common_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // the list has a header row, so positions are shifted by one
                ChannelInfo channelInfo = mChannelList.get(position - 1);
                String deviceId = channelInfo.deviceCode;
                int num = channelInfo.num;
                int isOnline = channelInfo.isOnline;
                // Only isOnline == 1 opens a preview; taps on offline rows are ignored.
                if (1 == isOnline) {
                    openPreview(deviceId, num);
                }
            }
        });
    }

    private void initTitle() {
        final ImageView left = (ImageView) findViewById(R.id.title_left);
        left.setImageResource(R.drawable.title_back);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exit();
            }
        });

        final TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.login_show);
    }

    private void clear() {
        DialogHelper.instance().dismissProgressDialog();
        cancelThread();
        if (null != mHandler) {
            mHandler.removeMessages(DOWNLOAD_FINISH);
        }
    }

    private void exit() {
        clear();
        finish();
    }

    private void getDemoList() {
        // A new request starts only when no worker is alive, so a running fetch is never
        // duplicated; cancelThread here just drops a finished thread's reference.
        if (null == mNetThread || !mNetThread.isAlive()) {
            cancelThread();
            // If the progress dialog is not shown, no request is made at all.
            boolean isShow = DialogHelper.instance().showProgressDialog(CameraDemoActivity.this, false);
            if (isShow) {
                mNetThread = new Thread() {
                    public void run() {
                        // Runs off the main thread; it only replaces the shared device map and
                        // posts a message, leaving mChannelList for the handler to rebuild.
                        final DeviceListResult deviceList = WebServiceHelper.getInstance().getDemoDeviceList();
                        final int ret = deviceList.getErrorCode();
                        // An error code of 1 means success here; any other code is turned into a
                        // service message and shown as a toast.
                        if (ret == 1) {
                            DemoInfoHelper.getInstance().mDeviceMap = deviceList.mDeviceMap;
                            if (null != mHandler) {
                                mHandler.sendEmptyMessage(GET_DEMO_FINISH);
                            }
                        } else {
                            DialogHelper.instance().showToast(CameraDemoActivity.this, MsgHelper.instance().getServiceMsg(ret));
                        }
                        // Reached on both the success and error paths, so the dialog never stays
                        // up after the request returns.
                        DialogHelper.instance().dismissProgressDialog();
                    }
                };
                mNetThread.start();
            }
        }
    }

    /**
     * Interrupts the worker and drops the reference without waiting, so the caller is not held up
     * by the web request.
     */
    private void cancelThread() {
        if (null != mNetThread) {
            mNetThread.interrupt();
            mNetThread = null;
        }
    }
    private class MessageAdapter extends ArrayAdapter<Object> {

        private LayoutInflater mInflater;
        private int mResouce;

        class ViewHolder {
            TextView alarmIcon;
            ImageView alarmImg;
            ImageView alarmPlay;
            TextView alarmEvent;
        }

        /**
         * Counts the same list that was passed to the superclass, so the row count always tracks
         * refreshDemoList.
         */
        @Override
        public int getCount() {
            return mChannelList.size();
        }

        @SuppressWarnings("unchecked")
        public MessageAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view, and caches its child views in
            // the tag so later rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                holder.alarmIcon = (TextView) convertView.findViewById(R.id.message_alarm_icon);
                holder.alarmImg = (ImageView) convertView.findViewById(R.id.message_alarm_image);
                holder.alarmPlay = (ImageView) convertView.findViewById(R.id.message_alarm_play);
                holder.alarmEvent = (TextView) convertView.findViewById(R.id.message_alarm_event);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChannelInfo entity = mChannelList.get(position);
            // Only the status background and text depend on online state; the play icon is the
            // same for both.
            if (1 == entity.isOnline) {
                holder.alarmIcon.setBackgroundResource(R.drawable.camera_on);
                holder.alarmIcon.setText(R.string.menu_device_online);
                holder.alarmPlay.setImageResource(R.drawable.grid_play_pressed);
            } else {
                holder.alarmIcon.setBackgroundResource(R.drawable.camera_off);
                holder.alarmIcon.setText(R.string.menu_device_offline);
                holder.alarmPlay.setImageResource(R.drawable.grid_play_pressed);
            }
            holder.alarmEvent.setText(entity.name);

            String url = entity.picPath;
            // Loads the thumbnail from picPath using the shared App options; a recycled view is
            // simply given the new row's URL.
            ImageLoader.getInstance().displayImage(url, holder.alarmImg, App.options);
            return convertView;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * adapter and mChannelList.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FINISH:
                    mAdapter.notifyDataSetChanged();
                    break;
                case GET_DEMO_FINISH:
                    refreshDemoList();
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Logs in with the stored demo name and password on the calling thread before opening the
     * preview, passing the device code, channel number and a demo flag as extras.
     */
    private void openPreview(String deviceId, int channelNum) {
        AVP_IN_Login in = new AVP_IN_Login();
        in.username = DemoInfoHelper.getInstance().mName;
        in.password = DemoInfoHelper.getInstance().mPassword;
        AVP_OUT_Login out = new AVP_OUT_Login();
        AVPlatformSDK.login(in, out);
        Intent i = new Intent();
        i.putExtra("deviceId", deviceId);
        i.putExtra("num", channelNum);
        i.putExtra("isDemo", true);
        i.setClass(getApplicationContext(), VideoPreviewActivity.class);
        startActivity(i);
    }
}
