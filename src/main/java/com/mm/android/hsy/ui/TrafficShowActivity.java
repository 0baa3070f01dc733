/*
 * Displays the month's data limit, total used traffic, today's mobile usage and the remaining
 * per-day allowance, all read from the "shadow_traffic" preferences. onCreate runs initData, then
 * initUI to look up the views and fill them, and opens the setting screen when no limit is stored.
 * onResume calls refreshUI, which rereads the preferences and rewrites every view, so a limit
 * saved in the setting screen appears on return. The setting and analysis screens are launched
 * from click handlers.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.widget.TrafficCircle;

public class TrafficShowActivity extends BaseFragmentActivity{

	private TrafficCircle mTrafficCircle;
	private TextView mAlarmText; //预警值文本提示
	private TextView mTodayText; //今天的数值
	private TextView mAverageText; //剩余日均使用数值
	/**
	 * Sum of the "send" and "rev" byte counters.
	 */
	private long mUsedTraffic; //已使用总流量
	/**
	 * Limit in bytes; 0 when it has never been set.
	 */
	private long mMaxTraffic;
	private float mTodayUsed; //今日已使用
	private float mAverageUse; //剩余日均使用数值
	
	private Resources mRes = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_show);
		mRes = this.getResources();
		initData();
		initUI();
		
		//如果没有设置过流量
		if(mMaxTraffic <= 0){
			openTrafficSetting();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}
	
	
	/**
	 * Must run after initUI, because it writes to the views that initUI looks up.
	 */
	private void refreshUI(){
		initData();
		
		// The limit is shown in whole megabytes, truncated by long division.
		String s = String.format(mRes.getString(R.string.tsa_traffic_reminder), mMaxTraffic / 1024 / 1024);
		mAlarmText.setText(s);
		mTrafficCircle.setMaxValue(mMaxTraffic);
		mTrafficCircle.setTrafficValue(mUsedTraffic);
		mTodayText.setText(getTodayText());
		mAverageText.setText(getAverageText());
	}
	
	private void initData(){
		SharedPreferences pref = getSharedPreferences("shadow_traffic", 0);
		mMaxTraffic = pref.getLong("max", 0);
		// Either counter counts as 0 when missing.
		mUsedTraffic = pref.getLong("send", 0) + pref.getLong("rev", 0);
		
		//剩余日均流量
		Time t = new Time();
		t.setToNow();
		// This is the number of days left, today included. On the 10th of a 30-day month it is 21.
		float deltaDay = t.getActualMaximum(Time.MONTH_DAY) - t.monthDay + 1; //剩余的天数
		
		//今天流量
		String key = String.format("%d-%s", t.monthDay, "gprs");
		// Float division keeps the fraction, e.g. 1,572,864 bytes gives 1.5.
		mTodayUsed = pref.getLong(key, 0) / 1024f / 1024f; //单位：M
		//剩余日均
		mAverageUse = Math.max(0L, mMaxTraffic - mUsedTraffic) / 1024 / 1024 / deltaDay; //单位：M
	}
	
	private void initUI(){
		initTitle();
		//提示信息
		mAlarmText = (TextView)findViewById(R.id.traffic_text);
		String s = String.format(mRes.getString(R.string.tsa_traffic_reminder), mMaxTraffic / 1024 / 1024);
		mAlarmText.setText(s);
		//点击设置
		View settingText = findViewById(R.id.traffic_setting);
		settingText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTrafficSetting();
			}
		});
		
		//控件
		mTrafficCircle = (TrafficCircle)findViewById(R.id.traffic_circle);
		mTrafficCircle.setMaxValue(mMaxTraffic);
		mTrafficCircle.setTrafficValue(mUsedTraffic);
		
		//今日已使用
		mTodayText = (TextView)findViewById(R.id.traffic_today);
		mTodayText.setText(getTodayText());
		
		mAverageText = (TextView)findViewById(R.id.traffic_average);
		mAverageText.setText(getAverageText());

		//点击查看流量详情
		View t = findViewById(R.id.traffic_analysis);
		t.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTrafficAnalysis();
			}
		});
	}
	
	private void initTitle(){
		//返回
		View titleLeft = findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		//居中文字
		TextView titleText = (TextView)findViewById(R.id.title_center);
		titleText.setText(R.string.flow_monitor);
	}
	
	/**
	 * 获取今日已使用文本数值
	 */
	private String getTodayText(){
		// One decimal place; the label and the value with an "M" suffix go on separate lines.
		String s = String.format("%.1f", mTodayUsed); //M
		s = getString(R.string.flow_today) + "\n" + s + "M";
		return s;
	}
	
	private String getAverageText(){
		String s = String.format("%.1f", mAverageUse); //M
		s = getString(R.string.flow_average) + "\n" + s + "M";
		return s;
	}
	
	/**
	 * No result is returned; the new limit is picked up when onResume rereads the preferences.
	 */
	private void openTrafficSetting(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), TrafficSettingActivity.class);
		startActivity(intent);
	}
	
	private void openTrafficAnalysis(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), TrafficAnalysisActivity.class);
		startActivity(intent);
	}
	
	private void exit(){
		this.finish();
	}
}
