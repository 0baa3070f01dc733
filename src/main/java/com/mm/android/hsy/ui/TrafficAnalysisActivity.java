/*
 * Shows the current month's daily mobile-data and Wi-Fi usage on a TrafficAnalysis chart, read
 * from the "shadow_traffic" preferences. onCreate calls initData before initUI, so both per-day
 * lists exist before the chart is first given data. Two toggle views set the mode and swap which
 * list the chart draws, flipping their pressed and normal backgrounds. The chart starts on the
 * mobile list.
 */
package com.mm.android.hsy.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.widget.TrafficAnalysis;

import java.util.ArrayList;
import java.util.List;

public class TrafficAnalysisActivity extends BaseFragmentActivity{

	private View mTraffic3G;
	private View mTrafficWifi;
	private TrafficAnalysis mTrafficAnalysis;
	/**
	 * 0 selects the mobile-data list and 1 the Wi-Fi list; each click handler sets it before
	 * passing it to the chart.
	 */
	private int mMode = 0; //当前的模式
	private List<Integer> m3GUsedList;
	private List<Integer> mWifiUsedList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_analysis);
		initData();
		initUI();
	}
	
	private void initData(){
		SharedPreferences pref = getSharedPreferences("shadow_traffic", 0);
		m3GUsedList = new ArrayList<Integer>();
		mWifiUsedList = new ArrayList<Integer>();
		Time t = new Time();
		t.setToNow();
		//初始化当月每天的数据
		for(int i = 1; i <= t.monthDay; i++){
			String key3G = String.format("%d-%s", i, "gprs");
			String keyWifi = String.format("%d-%s", i, "wii");
			// Long division cuts stored bytes to whole megabytes before the int cast, e.g.
			// 5,000,000 bytes becomes 4.
			int wifiValue = (int)(pref.getLong(keyWifi, 0) / 1024 / 1024);
			int _3GValue = (int)(pref.getLong(key3G, 0) / 1024 / 1024);
			
			m3GUsedList.add(_3GValue);
			mWifiUsedList.add(wifiValue);
		}
	}
	
	private void initUI(){
		initTitle();
		
		//3G移动网络
		mTraffic3G = findViewById(R.id.traffic_control_3g);
		// The handler uses mTrafficAnalysis, which is assigned further down in this method; that
		// happens before any click can arrive.
		mTraffic3G.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMode = 0;
				mTraffic3G.setBackgroundResource(R.drawable.traffic_3g_pressed);
    			mTrafficWifi.setBackgroundResource(R.drawable.traffic_wifi_normal);
				mTrafficAnalysis.setMode(mMode);
				mTrafficAnalysis.setDayUsed(m3GUsedList);
			}
		});
		
		
		//WIFI
		mTrafficWifi = findViewById(R.id.traffic_control_wifi);
		mTrafficWifi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMode = 1;
				mTraffic3G.setBackgroundResource(R.drawable.traffic_3g_normal);
    			mTrafficWifi.setBackgroundResource(R.drawable.traffic_wifi_pressed);
				mTrafficAnalysis.setMode(mMode);
				mTrafficAnalysis.setDayUsed(mWifiUsedList);
			}
		});
		
		//折线图
		mTrafficAnalysis = (TrafficAnalysis)findViewById(R.id.traffic_analysis);
		// The first display uses the mobile list without calling setMode, which matches mMode's
		// starting value of 0.
		mTrafficAnalysis.setDayUsed(m3GUsedList);
	}
	
	private void initTitle(){
		//标题的左侧
		View titleLeft = findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		//标题居中
		TextView titleText = (TextView)findViewById(R.id.title_center);
		titleText.setText(R.string.flow_analysis);
		
	}

	private void exit(){
		this.finish();
	}
}
