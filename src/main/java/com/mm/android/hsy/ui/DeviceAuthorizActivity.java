/*
 * Lists the users a device is shared with, loaded from a web service on a background thread.
 * onCreate reads the device code from the launching intent, binds the views and starts the load.
 * The worker stores the reply in mBufferList and posts DATABACK. The main-thread handler then
 * copies that reply into mList, which backs the list adapter. mClock guards mHandler, so a late
 * reply cannot race onDestroy, which sets the handler to null.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.adapter.AuthorizListAdapter;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.SharedUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  设备授权Activity
 * */
public class DeviceAuthorizActivity extends Activity {
	private static final int DATABACK = 1001;
	/**
	 * Written by the worker thread and read by the handler only after the DATABACK message
	 * arrives.
	 */
	private List<SharedUserInfo> mBufferList;
	private List<SharedUserInfo> mList = new ArrayList<SharedUserInfo>();
	private ProgressBar mProLoading;
	private ListView mListView;
	
	private AuthorizListAdapter mAdapter;
	private String mDeviceCode;
	/**
	 * Lock shared by the worker's send and onDestroy's removal, so the null check and the send
	 * happen as one step.
	 */
	private Object mClock = new Object();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_authoriz);
		mDeviceCode = getIntent().getStringExtra("deviceCode");
		inflaterView();
		setListener();
		initData();
	}
	
	private void initData() {
		mProLoading.setVisibility(View.VISIBLE);
		new Thread(new Runnable(){

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("deviceCode", mDeviceCode);
					// In org.json, putting null removes the key, so the request carries only
					// deviceCode and flag.
					json.put("chnSeq", null);
					json.put("flag", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mBufferList = WebServiceHelper.getInstance().getShareInfos(UserInfoHelper.getInstance().mSession, json.toString());
				
				synchronized(mClock) {
					
					// After onDestroy the handler is null, so a reply that arrives late is
					// dropped.
					if(mHandler!=null){
						mHandler.sendEmptyMessage(DATABACK);
					}
				}
			}
		}).start();
	}
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DATABACK: {
					mProLoading.setVisibility(View.GONE);
					// A null or empty reply leaves the list as it was; only the spinner is hidden.
					if(mBufferList!=null && mBufferList.size()>0){
						mList.clear();
						mList.addAll(mBufferList);
						// The adapter is built on the first non-empty reply and only notified on
						// later ones, because it holds mList.
						if(mAdapter==null){
							mAdapter = new AuthorizListAdapter(DeviceAuthorizActivity.this, mList);
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();	
						}
					}
				} break;
			}
		};
	};
	
	private void inflaterView() {
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.dev_manager_detail_authoriz);
		mListView = (ListView)findViewById(R.id.list_authoriz);
		mProLoading = (ProgressBar)findViewById(R.id.pro_loading);
	}
	
	private void setListener() {
	}
	
	@Override
	protected void onDestroy() {
		mAdapter = null;
		if(mList!=null){
			mList.clear();
			mList = null;
		}
		// Pending messages are removed and the handler set to null under the lock. The worker then
		// either sends before this, and its message is removed, or finds null and sends nothing.
		synchronized(mClock) {
			if(mHandler!=null){
				mHandler.removeMessages(DATABACK);
			}
			mHandler = null;
		}
		
		super.onDestroy();
	}
}
