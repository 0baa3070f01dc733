/*
 * Shows a pull-to-refresh list of camera alarm messages fetched from a web service ten at a time,
 * and lets the user open, delete or mark them read. Each network operation runs on one background
 * thread held in a single field, and a new one is refused while that thread is alive. Fetch
 * threads write into the shared list on App and then post REFRESH. The handler copies that list
 * into the adapter's backing list on the UI thread. Broadcasts from other screens trigger
 * delete-all, edit mode, mark-all-read or a refresh, and every unread-count change is announced
 * with a "refresh_push" broadcast.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.util.ThreadPoolFactory;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.AlarmMessage;
import com.mm.android.hsy.widget.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageCameraActivity extends Activity implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final int REFRESH = 100;

    /**
     * Single slot shared by the fetch, load-more, delete and mark-all threads, so at most one of
     * them started here is tracked at a time; each starter returns early while the held thread is
     * alive.
     */
    private Thread mNetThread;
    private View footView;
    private View btn_getMore;
    private Broadcast mBroadcast;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageLoadingListener animateFirstListener;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private View pro_getMore;
    private MessageAdapter mAdapter;
    /**
     * Backing list handed to the adapter in initUI; it is only ever cleared and refilled, never
     * reassigned, so the adapter keeps seeing the same object.
     */
    private List<AlarmMessage> mMessageList = new ArrayList<AlarmMessage>();
    private List<String> mDownLoadList = new ArrayList<String>();
    private String[] mAlarmType;
    private String mAlarmName1, mAlarmName2;
    /**
     * mNeedRefresh records a refresh broadcast that arrived while paused, mIsResume tells the
     * receiver whether to refresh now, and mIsEditMode decides whether rows show a delete button.
     */
    private boolean mNeedRefresh = false, mIsResume = false, mIsEditMode = false;
    private AlarmMessage message;

    /**
     * Runs on the main thread, so the background threads post REFRESH here instead of touching
     * views themselves.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // Restores the footer's "more" hint, stops the swipe spinner and hides the
                    // first-load progress bar, whichever of them started the request.
                    btn_getMore.setVisibility(View.VISIBLE);
                    pro_getMore.setVisibility(View.INVISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Replaces the local rows with a snapshot of App's alarm list; clear plus
                    // addAll keeps the adapter's list reference valid.
                    mMessageList.clear();
                    mMessageList.addAll(App.getAlarmList());
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_view);
        // Order matters: initData must fill mAlarmType and the listener before initUI builds the
        // adapter, and views must exist before the first fetch posts REFRESH.
        initData();
        initUI();
        register();
        getCameraMessage(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh broadcast received while paused only set the flag, so the deferred refresh
        // runs here; otherwise the adapter is redrawn to pick up isRead changes made while another
        // screen was showing.
        if (mNeedRefresh) {
            mHandler.sendEmptyMessage(REFRESH);
            mNeedRefresh = false;
        } else if (null != mAdapter)
            mAdapter.notifyDataSetChanged();
        mIsResume = true;
        // App.EDIT_MODE is a global copy of this screen's edit flag; it is set while resumed and
        // cleared in onPause so other screens do not inherit edit mode.
        App.EDIT_MODE = mIsEditMode;
    }

    @Override
    protected void onPause() {
        mIsResume = false;
        App.EDIT_MODE = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    private void initData() {
        animateFirstListener = new AnimateFirstDisplayListener();
        // Later indexed with 0 or 1 in getView, so the returned array needs at least two entries.
        mAlarmType = Utils.getPushType(getApplicationContext());
        mAlarmName1 = getString(R.string.alarm_create);
        mAlarmName2 = getString(R.string.alarm_name_txt);
    }

    private void initUI() {
        footView = LayoutInflater.from(MessageCameraActivity.this).inflate(
                R.layout.xlistview_footer, null);
        btn_getMore = footView.findViewById(R.id.xlistview_footer_hint_textview);
        pro_getMore = footView.findViewById(R.id.xlistview_footer_progressbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);
        mSwipeRefreshLayout.setColorScheme(R.color.mobile_blue, R.color.text_gray,
                R.color.mobile_blue, R.color.text_gray);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new MessageAdapter(getApplicationContext(),
                R.layout.message_alarm_item, mMessageList);
        mProgressBar = (ProgressBar) findViewById(R.id.common_progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.list_view);
        // The footer is added as not selectable; its hint view starts a load-more request and its
        // progress bar replaces the hint until REFRESH swaps them back.
        mListView.addFooterView(footView, null, false);
        btn_getMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the hint and shows the spinner before the request; if a thread is already
                // running, getMoreMessage returns and the running thread's REFRESH restores the
                // footer.
                v.setVisibility(View.GONE);
                pro_getMore.setVisibility(View.VISIBLE);
                getMoreMessage();
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The index check keeps a click at position size, the footer's slot, from indexing
                // past the message list.
                if (null != mMessageList && index < mMessageList.size()) {
                    message = mMessageList.get(index);
                    openAlarm();
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int index,
                                           long id) {
                if (null != mMessageList) {
                    // Long-press toggles edit mode on and off; returning true consumes the event
                    // so the click listener does not also open the alarm.
                    mIsEditMode = !mIsEditMode;
                    App.EDIT_MODE = mIsEditMode;
                    mAdapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        mListView.setVisibility(View.GONE);
    }

    /**
     * Marks the selected message read on the server in the thread pool without waiting for the
     * result, opens playback, and updates the local state at once.
     */
    public void openAlarm() {
        final String messageId = message.id;
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                WebServiceHelper.getInstance().markAlarmMsg(
                        UserInfoHelper.getInstance().mSession, messageId, 1);
            }
        });
        openPushVideo(message);
        // Only an unread message lowers the count, e.g. count 5 becomes 4, so reopening a read
        // message leaves it unchanged.
        if (message.isRead != 1) {
            int count = App.getUnReadCount();
            App.setUnReadCount((count - 1));
            message.isRead = 1;
            sendBroadcast();
        }
    }

    private void getCameraMessage(final boolean isShowProgress) {
        // A request already in flight will post REFRESH itself, so this call just re-enables the
        // list and leaves.
        if (null != mNetThread && mNetThread.isAlive()) {
            mListView.setEnabled(true);
            return;
        }
        cancelThread();
        mNetThread = new Thread() {
            @Override
            public void run() {
                // Loads the first page of ten starting from cursor "-1", the same value load-more
                // falls back to when nothing is stored yet.
                List<AlarmMessage> mTempList = WebServiceHelper.getInstance()
                        .getAlarmMsgByRange(UserInfoHelper.getInstance().mSession,
                                "-1", 10);
                // An empty or null result leaves App's list and count untouched, but REFRESH is
                // still sent so the spinners stop.
                if (mTempList != null && !mTempList.isEmpty()) {
                    App.setAlarmList(mTempList);
                    // The unread total comes from the first returned message's unRead field rather
                    // than from counting rows.
                    App.setUnReadCount(mTempList.get(0).unRead);
                    sendBroadcast();
                }
                mHandler.sendEmptyMessage(REFRESH);
            }
        };
        mNetThread.start();
    }

    private void getMoreMessage() {
        if (null != mNetThread && mNetThread.isAlive()) {
            return;
        }
        cancelThread();
        mNetThread = new Thread() {
            @Override
            public void run() {
                // Uses the id of the last stored message as the cursor for the next ten; with an
                // empty store it requests from "-1" like the first page.
                String Id = "-1";
                List<AlarmMessage> appList = App.getAlarmList();
                if (!appList.isEmpty())
                    Id = appList.get(appList.size() - 1).id;
                List<AlarmMessage> mTempList = WebServiceHelper.getInstance()
                        .getAlarmMsgByRange(UserInfoHelper.getInstance().mSession,
                                Id, 10);
                if (mTempList != null && !mTempList.isEmpty()) {
                    // Appends the new page to App's list; REFRESH then copies the whole list into
                    // the adapter's rows.
                    App.AddAlarmList(-1, mTempList);
                    App.setUnReadCount(mTempList.get(0).unRead);
                    sendBroadcast();
                }
                mHandler.sendEmptyMessage(REFRESH);
            }
        };
        mNetThread.start();
    }

    /**
     * A non-null message deletes that one entry; null deletes all of them using id "-1".
     */
    private void deleteMessage(final AlarmMessage message) {
        if (null != mNetThread && mNetThread.isAlive()) {
            return;
        }
        cancelThread();
        // The dialog is shown on the parent activity that hosts this one, and the thread dismisses
        // it when it ends.
        DialogHelper.instance().showProgressDialog(getParent(), false);
        mNetThread = new Thread() {
            @Override
            public void run() {
                if (message != null) {// 删除单条
                    int ret = WebServiceHelper.getInstance().deleteAlarmMsg(
                            UserInfoHelper.getInstance().mSession, message.id);
                    // Only a return of 1 counts as success; local lists are edited afterwards on
                    // the UI thread, and the shared App list under its own lock.
                    if (ret == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMessageList.remove(message);
                                synchronized (App.mAlarmList) {
                                    App.mAlarmList.remove(message);
                                }
                                // Only an unread message lowers the unread count on deletion.
                                if (message.isRead == 0) {
                                    int count = App.getUnReadCount();
                                    App.setUnReadCount((count - 1));
                                    sendBroadcast();
                                }
                                if (null != mAdapter)
                                    mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else
                        DialogHelper.instance().showToast(getParent(),
                                R.string.realplay_failed);
                } else {// 删除全部
                    int ret = WebServiceHelper.getInstance().deleteAlarmMsg(
                            UserInfoHelper.getInstance().mSession, "-1");
                    if (ret == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMessageList.clear();
                                synchronized (App.mAlarmList) {
                                    App.mAlarmList.clear();
                                }
                                // After a delete-all, nothing is left unread, so the count is
                                // reset directly instead of decremented.
                                App.setUnReadCount(0);
                                if (null != mAdapter)
                                    mAdapter.notifyDataSetChanged();
                                sendBroadcast();
                            }
                        });
                    } else
                        DialogHelper.instance().showToast(getParent(),
                                R.string.realplay_failed);
                }
                DialogHelper.instance().dismissProgressDialog();
            }
        };
        mNetThread.start();
    }

    private void markMessageAll() {
        if (null != mNetThread && mNetThread.isAlive()) {
            return;
        }
        cancelThread();
        DialogHelper.instance().showProgressDialog(getParent(), false);
        mNetThread = new Thread() {
            @Override
            public void run() {
                int ret = WebServiceHelper.getInstance().markAlarmMsg(
                        UserInfoHelper.getInstance().mSession, "-1", 1);
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                DialogHelper.instance().dismissProgressDialog();
                if (ret == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only rows present in the local list are flagged as read; the server
                            // call with "-1" covered every message.
                            for (AlarmMessage message : mMessageList) {
                                message.isRead = 1;
                            }
                            App.setUnReadCount(0);
                            if (null != mAdapter)
                                mAdapter.notifyDataSetChanged();
                            sendBroadcast();
                        }
                    });
                } else
                    DialogHelper.instance().showToast(getParent(),
                            R.string.realplay_failed);
            }
        };
        mNetThread.start();
    }

    /**
     * interrupt only sets the thread's flag; the run bodies here never check it, so a started
     * request still finishes and may post REFRESH afterwards.
     */
    private void cancelThread() {
        if (null != mNetThread) {
            mNetThread.interrupt();
            mNetThread = null;
        }
    }

    /**
     * Called from onDestroy: drops the thread reference, unregisters the receiver and detaches the
     * adapter from the list view.
     */
    private void clear() {
        cancelThread();
        unRegister();
        mListView.setAdapter(null);
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    /**
     * Announces unread-count and list changes to other components through the "refresh_push"
     * action.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("refresh_push");
        sendBroadcast(intent);
    }

    /**
     * Draws rows from mMessageList directly instead of ArrayAdapter's stored copy, so the count
     * and rows always follow the activity's list.
     */
    private class MessageAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater;
        private int mResouce;

        public MessageAdapter(Context context, int textViewResourceId,
                              List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }

        @Override
        public int getCount() {
            // Same list the handler refills; an empty list gives zero rows and only the footer
            // stays.
            return mMessageList == null ? 0 : mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);
                holder.alarmIcon = convertView
                        .findViewById(R.id.message_alarm_icon);
                holder.alarmImg = (ImageView) convertView
                        .findViewById(R.id.message_alarm_image);
                holder.alarmPlay = (ImageView) convertView
                        .findViewById(R.id.message_alarm_play);
                holder.alarmDate = (TextView) convertView
                        .findViewById(R.id.message_alarm_date);
                holder.alarmEventCamera = (TextView) convertView
                        .findViewById(R.id.message_alarm_event_name);
                holder.alarmEventType = (TextView) convertView
                        .findViewById(R.id.message_alarm_event_type);
                holder.alarmDelete = convertView
                        .findViewById(R.id.message_alarm_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows may come from edit mode, so the delete button and play icon are hidden
            // first and the delete button is shown again below only when editing.
            holder.alarmDelete.setVisibility(View.GONE);
            AlarmMessage msg = mMessageList.get(position);
            holder.alarmPlay.setVisibility(View.GONE);
            // The unread marker appears for any isRead value other than 1.
            if (msg.isRead == 1)
                holder.alarmIcon.setVisibility(View.GONE);
            else
                holder.alarmIcon.setVisibility(View.VISIBLE);
            holder.alarmDate.setText(msg.alarmDate);
            // Any non-zero numeric type collapses to index 1, e.g. "3" gives mAlarmName1 +
            // mAlarmType[1] + mAlarmName2, while "0" uses index 0; a non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            int type = Integer.valueOf(msg.alarmType);
            if (type != 0) {
                type = 1;
            }
            holder.alarmEventCamera.setText(msg.channelName);
            holder.alarmEventType.setText(mAlarmName1 + mAlarmType[type]
                    + mAlarmName2);
            // Loads the picture asynchronously with the app-wide options; the listener fades it in
            // on first display.
            ImageLoader.getInstance().displayImage(msg.picUrl, holder.alarmImg,
                    App.options, animateFirstListener);
            if (mIsEditMode) {
                holder.alarmDelete.setVisibility(View.VISIBLE);
                holder.alarmDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message is read again at click time from the captured position, not
                        // from the msg bound when the row was drawn.
                        AlarmMessage message = mMessageList.get(position);
                        deleteMessage(message);
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches child views in the row's tag so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            View alarmIcon;
            ImageView alarmImg;
            ImageView alarmPlay;
            TextView alarmDate;
            TextView alarmEventCamera;
            TextView alarmEventType;
            View alarmDelete;
        }
    }

    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // delete_cam is acted on only for tabID 0 and only while this activity is not
            // finishing.
            if (action.equals("delete_cam")) {
                int tabID = intent.getIntExtra("tabID", -1);
                if (tabID == 0) {
                    if (!isFinishing()) {
                        // A missing type extra defaults to 1, entering edit mode; 0 deletes all
                        // messages and 2 marks all read.
                        int type = intent.getIntExtra("type", 1);
                        switch (type) {
                            case 0:
                                deleteMessage(null);
                                break;
                            case 1:
                                mIsEditMode = true;
                                App.EDIT_MODE = mIsEditMode;
                                mAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                markMessageAll();
                                break;
                        }
                    }
                }
            } else if (action.equals("refresh_alarm")
                    || action.equals("refresh_device")) {
                // A refresh is drawn at once only while resumed; otherwise the flag defers it to
                // onResume.
                if (mIsResume) {
                    mHandler.sendEmptyMessage(REFRESH);
                } else {
                    mNeedRefresh = true;
                }
            } else if (action.equals("cancel_edit")) {
                // Clears only the local edit flag; rows lose their delete buttons on the next
                // redraw.
                mIsEditMode = false;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("delete_cam");
        filter.addAction("refresh_alarm");
        filter.addAction("cancel_edit");
        filter.addAction("refresh_device");
        mBroadcast = new Broadcast();
        // Passing a permission means only senders holding App.PERMISSION_BROADCAST can deliver
        // these actions to the receiver.
        registerReceiver(mBroadcast, filter, App.PERMISSION_BROADCAST, null);
    }

    private void unRegister() {
        // The null check and reset let unRegister run more than once without unregistering twice.
        if (null != mBroadcast) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    /**
     * Fades each image in over 500 ms only the first time its URI finishes loading; later loads of
     * the same URI, such as scrolling back, appear without animation.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because loader callbacks can add to it while other calls are checking it.
         */
        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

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

    /**
     * Passes the alarm's device, channel, time and picture URL to the playback screen.
     */
    private void openPushVideo(AlarmMessage alarmMessage) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), PushPlayBackActivity.class);
        i.putExtra("deviceId", alarmMessage.deviceCode);
        i.putExtra("num", alarmMessage.channelNum);
        i.putExtra("time", alarmMessage.alarmDate);
        i.putExtra("url", alarmMessage.picUrl);
        // Normalizes the alarm type to 0 or 1 the same way the adapter does.
        int type = Integer.valueOf(alarmMessage.alarmType);
        if (type != 0) {
            type = 1;
        }
        i.putExtra("type", type);
        startActivity(i);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the first page; REFRESH then stops the spinner.
        getCameraMessage(false);
    }
}
