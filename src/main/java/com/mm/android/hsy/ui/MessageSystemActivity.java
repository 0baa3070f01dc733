/*
 * Shows the user's system messages in a pull-to-refresh list, fetched from the web service on a
 * background thread. onCreate builds the empty lists and adapter, registers a receiver for the
 * "refresh_system_alarm" action and starts the first fetch; a pull gesture or that broadcast
 * starts the same fetch. The worker stores the service result in mTempList and posts REFRESH, and
 * the main-thread handler sorts it into mMessageList, the list the adapter reads, then swaps the
 * progress bar for the list. onDestroy sets mDestroyed, drops queued REFRESH messages and
 * unregisters the receiver, so a fetch that ends later leaves the views alone.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.SystemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageSystemActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private Broadcast mBroadcast;

	private List<SystemMessage> mMessageList;
	private MessageAdapter mAdapter;
	private boolean mIsEditMode = false;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private List<SystemMessage> mTempList;

	private boolean mIsFirst = true;
	private static final String START_ID = "0";
	private Thread mNetThread;
	private static final int REFRESH = 100;
	private boolean mDestroyed = false;

	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// removeMessages in clear() only drops messages already queued, so a worker that
				// finishes after onDestroy can still post REFRESH; this flag makes the handler
				// ignore it.
				if (mDestroyed) {
					break;
				}
				mSwipeRefreshLayout.setRefreshing(false);
				mProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The list is cleared even when the fetch returned null or nothing, so such a
				// result shows an empty list instead of the old messages.
				mMessageList.clear();
				if (mTempList != null && mTempList.size() > 0) {
					// Sorted by SystemMessage's natural order before display.
					Collections.sort(mTempList);
					mMessageList.addAll(mTempList);
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_view);
		initData();
		initUI();
		register();
		getSystemMessage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	private void initData() {
		mMessageList = new ArrayList<SystemMessage>();
		mTempList = new ArrayList<SystemMessage>();
	}

	private void initUI() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);
		mSwipeRefreshLayout.setColorScheme(R.color.mobile_blue,
				R.color.text_gray, R.color.mobile_blue, R.color.text_gray);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// The adapter is backed by mMessageList itself, and the handler refills that same object,
		// so mMessageList must not be reassigned after this point.
		mAdapter = new MessageAdapter(getApplicationContext(),
				R.layout.message_system_item, mMessageList);
		mProgressBar = (ProgressBar) findViewById(R.id.common_progressBar);
		mProgressBar.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped message read in memory only; the bounds check guards against a
				// tap on a position beyond the current list.
				if (mMessageList != null && position < mMessageList.size()) {
					SystemMessage message = mMessageList.get(position);
					if (message.isRead != 1) {
						message.isRead = 1;
					}
				}
			}
		});
		// The list stays hidden until the first REFRESH arrives, leaving only the progress bar
		// visible.
		mListView.setVisibility(View.GONE);
	}

	private void getMoreMessage() {
		mHandler.sendEmptyMessageDelayed(REFRESH, 2000);
	}

	private void getSystemMessage() {
		// A new fetch starts only when none is running; a pull or broadcast during a fetch is
		// absorbed, and the running fetch's REFRESH ends the refresh spinner.
		if ((mNetThread == null) || !mNetThread.isAlive()) {
			cancelThread();
			mNetThread = new Thread() {

				@Override
				public void run() {
					String id = START_ID;
					// mTempList is written on the worker and read by the handler only after the
					// REFRESH that follows this assignment.
					mTempList = WebServiceHelper.getInstance().getSystemMsg(
							UserInfoHelper.getInstance().mSession, id);
					mHandler.sendEmptyMessage(REFRESH);
				}
			};
			mNetThread.start();
		}
	}

	private void cancelThread() {
		if (mNetThread != null && !mNetThread.isAlive()) {
			try {
				// Only joins a finished thread, so the main thread is never blocked by a fetch.
				mNetThread.join();
				mNetThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mDestroyed is set first so a REFRESH handled from here on is skipped, then pending REFRESH
	 * messages are removed and the receiver is unregistered.
	 */
	private void clear() {
		mDestroyed = true;
		cancelThread();
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH);
		}

		unRegister();
	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_system_alarm");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, filter);
	}

	private void unRegister() {
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action named in register() is handled.
			if (intent.getAction().equals("refresh_system_alarm")) {
				getSystemMessage();
			}
		}

	}

	private class MessageAdapter extends ArrayAdapter<Object> {
		class ViewHolder {
			TextView alarmEvent;
		}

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
			// Counts the activity's list directly; it is the same list passed to the constructor.
			return mMessageList == null ? 0 : mMessageList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows, keeping the TextView lookup in a ViewHolder tag so
			// findViewById runs once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				holder.alarmEvent = (TextView) convertView
						.findViewById(R.id.message_sys_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SystemMessage message = mMessageList.get(position);
			// Content and publish time are shown on two lines; String.valueOf and
			// StringBuilder.append turn a null field into the text "null" instead of throwing.
			String text = new StringBuilder(String.valueOf(message.content)).append("\n")
					.append(message.publishtime).toString();
			holder.alarmEvent.setText(text);

			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();

			// A row inflated with a null parent has no layout params, so they are created here; a
			// recycled row's params are reset to full width and wrapped height.
			if (lp == null) {
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
			} else {
				lp.width = AbsListView.LayoutParams.MATCH_PARENT;
				lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
			}
			convertView.setLayoutParams(lp);

			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		getSystemMessage();
	}

}
