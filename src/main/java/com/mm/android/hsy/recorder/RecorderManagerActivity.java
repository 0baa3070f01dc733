/*
 * Hosts the recording screen, made of a list fragment that loads one day's recordings and a
 * calendar fragment toggled by the right title button. Both fragments receive the activity's
 * intent extras as their arguments. The calendar is shown at start. closeCalendarFragment hides it
 * and, when given a date, makes the list fragment reload for that day. The right button's icon
 * follows the calendar: a close icon while it is shown, a search icon while it is hidden.
 */
package com.mm.android.hsy.recorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;

import java.util.Calendar;

/**
 * 录像管理器Activity
 */
public class RecorderManagerActivity extends FragmentActivity implements View.OnClickListener{
	
	private VideoPlayBackManagerFragment fragment_recorder; // 录像列表页面
	
	private Fragment fragment_calendar; // 日历页面
	
	ImageView selectBtn ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder_manager);
		
		// initTitle must run before showCalendarFragment, which changes selectBtn's icon and needs
		// selectBtn set.
		initTitle();
		
		fragment_recorder = new VideoPlayBackManagerFragment() ;
		fragment_recorder.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_recorder, fragment_recorder).commit();
		
		showCalendarFragment();
	}
	
    private void initTitle() {
        findViewById(R.id.title_left).setOnClickListener(this);
        selectBtn = (ImageView) findViewById(R.id.title_right);
        selectBtn.setVisibility(View.VISIBLE);
        selectBtn.setImageResource(R.drawable.title_search);
        selectBtn.setOnClickListener(this);
        
		TextView txt_title = (TextView) findViewById(R.id.title_center);
		txt_title.setText(R.string.pb_title) ;
    }
    
    /**
     * 设置Title显示内容
     */
    public void setTitleContent(CharSequence title) {
    	TextView txt_title = (TextView) findViewById(R.id.title_center);
		txt_title.setText(title) ;
    }
    
	/**
	 * The first call creates and attaches the calendar fragment. Later calls only show it again
	 * with a slide animation, and only while it is still added.
	 */
	public void showCalendarFragment() {
		selectBtn.setImageResource(R.drawable.title_close);
		if(fragment_calendar == null){
			fragment_calendar = new RecorderCalendarFragment() ;
			fragment_calendar.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_calendar, fragment_calendar).commit();
		}else{
			if(fragment_calendar.isAdded()) {
				fragment_calendar.getView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom2));
				getSupportFragmentManager().beginTransaction().show(fragment_calendar).commit();
			}
		}
	}
	
	private void hideCalendarFragment() {
		if(fragment_calendar != null){
			if(fragment_calendar.isAdded()) {
				fragment_calendar.getView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				getSupportFragmentManager().beginTransaction().hide(fragment_calendar).commit();
			}
		}
		selectBtn.setImageResource(R.drawable.title_search);
	}
	
	/**
	 * Toggles by isVisible, so a calendar that is added but hidden is shown, and a visible one is
	 * hidden.
	 */
	private void switchCalendar() {
		if(fragment_calendar == null) {
			showCalendarFragment();
		}else{
			if(fragment_calendar.isVisible()) {
				hideCalendarFragment();
			}else{
				showCalendarFragment();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			switchCalendar();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 关闭日历选择Fragment
	 */
	public void closeCalendarFragment(Calendar calendar) {
		// Hides the calendar first. A null calendar only hides it and leaves the list as it is.
		hideCalendarFragment();
		
		updateRecorderList(calendar);
	}

	/**
	 * 更新录像列表
	 */
	private void updateRecorderList(Calendar calendar) {
		if(calendar != null) {
			fragment_recorder.initDate(calendar);
		}
	}
}
