/*
 * Shows a pageable list of device online and offline messages fetched from a web service, with
 * swipe-to-refresh, a get-more footer and an edit mode for deleting entries. Network calls run on
 * one worker thread held in mNetThread. Each worker fills mMessageListTemp and posts REFRESH, and
 * the handler copies that list into mMessageList, the adapter's backing list, on the main thread.
 * Deletions change both lists through runOnUiThread. Broadcasts from other screens can toggle edit
 * mode, delete all messages, or ask for a refresh, which waits for onResume while the activity is
 * paused. onDestroy runs clear so the receiver is unregistered and the adapter is dropped.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.AlarmMessage;
import com.mm.android.hsy.webservice.entity.OnlineMessage;
import com.mm.android.hsy.widget.DialogHelper;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageOnlineActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener
{
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backing list of the adapter; it is created once, never reassigned, and only changed on the
     * main thread, by the handler or by runOnUiThread blocks.
     */
    private List<OnlineMessage> mMessageList = new ArrayList<OnlineMessage>();
    private MessageAdapter mAdapter;
    private ListView mListView;
    private static final int REFRESH = 100;

    private Broadcast mBroadcast;
    /**
     * Set by the receiver when a refresh broadcast arrives while paused; onResume consumes it
     * once.
     */
    private boolean mNeedRefresh = false;
    private boolean mIsResume = false;
    private Thread mNetThread;
    /**
     * Read by getView to show delete buttons, and mirrored into the global App.EDIT_MODE only
     * while this screen is resumed.
     */
    private boolean mIsEditMode = false;
    private View btn_getMore;
    private View pro_getMore;
    private View footView;
    private ProgressBar mProgressBar;
    /**
     * Every page fetched so far, written by worker threads and read by the handler. getMoreMessage
     * appends to it, so after one first page of 10 and one more page of 10, REFRESH shows all 20.
     */
    private List<OnlineMessage> mMessageListTemp;
    private ImageLoadingListener animateFirstListener;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH:
                    if (null == mAdapter) {
                        break;
                    }
            	
            	    // Restores the footer hint, stops both spinners and reveals the list, so a
            	    // fetch that failed still leaves the screen usable.
            	    btn_getMore.setVisibility(View.VISIBLE);
            	    pro_getMore.setVisibility(View.INVISIBLE);
            	    mSwipeRefreshLayout.setRefreshing(false);
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Replaces the shown content instead of merging it; if the fetch returned
                    // null, the list ends up empty.
                    mMessageList.clear();
                    if (mMessageListTemp != null ){
                    	mMessageList.addAll(mMessageListTemp);
                    }
                    mAdapter.notifyDataSetChanged();
            	
            	
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_view);
        initData();
        initUI();
        register();
        getCameraMessage(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mNeedRefresh) {
            mHandler.sendEmptyMessage(REFRESH);
            mNeedRefresh = false;
        } else {
            if(null != mAdapter)
                mAdapter.notifyDataSetChanged();
        }
        mIsResume = true;
        // Restores this screen's edit mode into the shared flag, which onPause resets to false so
        // other screens do not inherit it.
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
    }

    private void initUI() {

        // The footer is inflated with no parent and added as a non-selectable footer; adding it
        // before setAdapter keeps it working on older Android versions.
        footView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        btn_getMore = footView.findViewById(R.id.xlistview_footer_hint_textview);
        pro_getMore = footView.findViewById(R.id.xlistview_footer_progressbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);
		mSwipeRefreshLayout.setColorScheme(R.color.mobile_blue,R.color.text_gray,R.color.mobile_blue,R.color.text_gray);
		mSwipeRefreshLayout.setOnRefreshListener(MessageOnlineActivity.this);
        mAdapter = new MessageAdapter(getApplicationContext(),
                R.layout.message_alarm_item, mMessageList);
        mProgressBar = (ProgressBar) findViewById(R.id.common_progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.addFooterView(footView, null, false);
        
        btn_getMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the hint while loading; the handler makes it visible again on REFRESH.
				v.setVisibility(View.GONE);
				pro_getMore.setVisibility(View.VISIBLE);
				getMoreMessage();
				
			}
		});

        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A long press toggles edit mode for the whole list, not for one item.
                // mMessageList is never null, so the press is always consumed.
                boolean result = false;
                if (null != mMessageList) {
                    result = true;
                    mIsEditMode = !mIsEditMode;
                    App.EDIT_MODE = mIsEditMode;
                    mAdapter.notifyDataSetChanged();
                }
                return result;
            }
        });
        // The list stays hidden behind the progress bar until the first REFRESH arrives.
        mListView.setVisibility(View.GONE);

    }
    


    /**
     * Requests the first page, 10 entries from id "-1", and replaces mMessageListTemp entirely, so
     * pages added through get more are dropped on reload.
     */
    private void getCameraMessage(boolean isShowProgress) {
        // Only one worker runs at a time; a request made while one is alive is dropped.
        // cancelThread here only drops a thread that has already finished.
        if (null == mNetThread || !mNetThread.isAlive()) {
            cancelThread();
            mNetThread = new Thread() {
                @Override
                public void run() {
                    mMessageListTemp = WebServiceHelper.getInstance()
                            .getOnlineMsgByRange(
                                    UserInfoHelper.getInstance().mSession, "-1", 10);
                    mHandler.sendEmptyMessage(REFRESH);
                }
            };
            mNetThread.start();
        }else{
        	// A worker is already running; its REFRESH will still stop the swipe spinner.
        	mListView.setEnabled(true);
        }
    }
    
    /**
     * Loads the next page by passing the id of the last loaded message as the cursor, or "-1" when
     * nothing is loaded yet, with a page size of 10.
     */
    private void getMoreMessage() {
        if (null == mNetThread  || !mNetThread.isAlive()) {
            cancelThread();
            mNetThread = new Thread() {
                @Override
                public void run() {
                	String Id = "-1";
                	if (mMessageListTemp != null && !mMessageListTemp.isEmpty()){
                		Id = mMessageListTemp.get(mMessageListTemp.size()-1).id;
                	}
                	List<OnlineMessage> mTempList = WebServiceHelper.getInstance()
                            .getOnlineMsgByRange(
                                    UserInfoHelper.getInstance().mSession, Id, 10);
                	// Appends only when a first page exists and the new page is non-empty. REFRESH
                	// is sent in every case so the footer spinner stops.
                	if (mMessageListTemp != null && mTempList != null && !mTempList.isEmpty()){
                		mMessageListTemp.addAll(mTempList);
                		sendBroadcast();
                	}
                	mHandler.sendEmptyMessage(REFRESH);
                }
            };
            mNetThread.start();
        }
    }

    /**
     * A null message means delete all, sent to the service as "-1". The progress dialog opens on
     * the main thread before the worker starts and closes when the worker ends, whatever the
     * result.
     */
    private void deleteMessage(final AlarmMessage message) {
        if (null == mNetThread  || !mNetThread.isAlive()) {
            cancelThread();
            DialogHelper.instance().showProgressDialog(getParent(), false);
            mNetThread = new Thread() {
                @Override
                public void run() {
                	if(null != message) {
                		int ret = WebServiceHelper.getInstance().deleteOnlineMsg(
		                        UserInfoHelper.getInstance().mSession,
		                        message.id);
		                if(ret == 1) {
		                    runOnUiThread(new Runnable(){
								@Override
								public void run() {
									// Removes the entry from both lists so a later REFRESH, which
									// copies mMessageListTemp, does not bring it back.
									mMessageList.remove(message);
									if(null != mMessageListTemp){
										mMessageListTemp.remove(message);
									}
									if (null != mAdapter)
										mAdapter.notifyDataSetChanged();
								}
		                    });
		                } else {
		                    DialogHelper.instance().showToast(getParent(), R.string.realplay_failed);
		                }
                	} else {
                	    int ret = WebServiceHelper.getInstance().deleteOnlineMsg(
		                        UserInfoHelper.getInstance().mSession,-1 + "");
                	    if(ret == 1) {
		                    runOnUiThread(new Runnable(){
								@Override
								public void run() {
									mMessageList.clear();
									if(null != mMessageListTemp){
										mMessageListTemp.clear();
									}
		                            if (null != mAdapter)
		                                mAdapter.notifyDataSetChanged();
		                            // Only the delete-all path sends the refresh_push broadcast.
		                            sendBroadcast();
								}
		                    });
		                } else {
		                    DialogHelper.instance().showToast(getParent(), R.string.realplay_failed);
		                }
                	}
                	DialogHelper.instance().dismissProgressDialog();
                }
            };
            mNetThread.start();
        }
    }

    /**
     * Drops the worker reference without waiting, so the main thread is never blocked; a
     * result posted later is ignored by the handler once the adapter is gone.
     */
    private void cancelThread() {
        if (null != mNetThread) {
            mNetThread = null;
        }
    }

    /**
     * The receiver is unregistered before the adapter is dropped, so no broadcast reaches handlers
     * that call the nulled adapter.
     */
    private void clear() {
        cancelThread();
        unRegister();
        mListView.setAdapter(null);
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    private void sendBroadcast() {
        Intent intent = new Intent("refresh_push");
        sendBroadcast(intent);
    }

    /**
     * getCount reads mMessageList directly; the same list object is given to the super
     * constructor, so getItem sees the same data.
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
            return mMessageList == null ? 0 : mMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
        	
            final ViewHolder holder;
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
            
            // Rows are recycled, so every view that varies is reset on each bind.
            holder.alarmDelete.setVisibility(View.GONE);
            final AlarmMessage message = (AlarmMessage) mMessageList.get(position);
            
            holder.alarmPlay.setVisibility(View.GONE);
            holder.alarmIcon.setVisibility(View.GONE);
            holder.alarmDate.setText(message.alarmDate);
            // alarmType 11 selects the online text, green colour and online drawable; every other
            // value keeps the offline defaults set just below.
            int type = Integer.valueOf(message.alarmType);
            int statu = R.string.msg_device_offline;
            int textColor = Color.parseColor(getString(R.color.text_gray));
            int img = R.drawable.offline;
            switch (type) {
                case 11:
                	statu = R.string.msg_device_online;
                	textColor = Color.parseColor(getString(R.color.text_green));
                	img = R.drawable.online;
                    break;
                default:
                    break;
            }
            holder.alarmEventCamera.setText(message.channelName);
            holder.alarmEventType.setText(statu);
            holder.alarmEventType.setTextColor(textColor);
            
            holder.alarmImg.setImageResource(img);
            
            // The click listener is set only in edit mode; otherwise the delete view is hidden, so
            // a listener left over from recycling cannot be reached.
            if (mIsEditMode) {
                holder.alarmDelete.setVisibility(View.VISIBLE);
                holder.alarmDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Looks the message up at click time using the position captured when the
                        // row was bound.
                        final AlarmMessage realMessage = (AlarmMessage) mMessageList
                                .get(position);
                        deleteMessage(realMessage);
                    }
                });
            }
            
            
            return convertView;
        }

        class ViewHolder {
            TextView alarmDate;
            TextView alarmEventCamera;
            TextView alarmEventType;
            View alarmIcon;
            ImageView alarmImg;
            ImageView alarmPlay;
            View alarmDelete;
        }
    }

    /**
     * Only delete_cam with tabID 1 acts on this list: type 0 deletes all, and type 1, also the
     * default when the extra is missing, turns edit mode on.
     */
    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("delete_cam")) {
                int index = intent.getIntExtra("tabID", -1);
                if (index == 1) {
                    // A finishing activity ignores the command, so it starts no delete worker or
                    // adapter refresh.
                    if (!isFinishing()) {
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

                        default:
                            break;
                        }
                    }
                }
            } else if(action.equals("refresh_alarm") || action.equals("refresh_device")) {
                // Refreshes now when resumed; otherwise the refresh is deferred through
                // mNeedRefresh.
                if(mIsResume) {
                    mHandler.sendEmptyMessage(REFRESH);
                } else {
                    mNeedRefresh = true;
                }
            } else if(action.equals("cancel_edit")) {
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
        // Only senders that hold App.PERMISSION_BROADCAST can deliver these actions.
        registerReceiver(mBroadcast, filter, App.PERMISSION_BROADCAST, null);
    }

    private void unRegister() {
        if (null != mBroadcast) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    /**
     * Fades an image in only the first time its URI finishes loading. The list is synchronized so
     * callbacks on different threads can share it, and a URI is added once.
     */
    public class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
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
	public void onRefresh() {
		// Swipe-to-refresh reloads the first page through the same single-worker path.
		getCameraMessage(false);
	}
}
