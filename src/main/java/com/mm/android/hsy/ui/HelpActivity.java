/*
 * Help menu in which each topic row opens HelpGalleryActivity with that topic's images and title.
 * initUI wires the back button and gives each topic its own MyClickListener. Each listener holds
 * an image resource array and a title string id, which it sends as the extras images and title.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public class HelpActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		initUI();
	}
	
	private void initUI() {
		//标题栏设置
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.con_more_help);
		
		//初始化工具图片,注册各点击事件
		
		View netView = findViewById(R.id.help_net);
		// Topics have one to three images, and the array order is the order sent in the extra.
		int[] netRes = {R.drawable.help_net_1,R.drawable.help_net_2};
		netView.setOnClickListener(new MyClickListener(netRes, R.string.help_net));
		
		View addView = findViewById(R.id.help_add);
		int[] addRes = {R.drawable.help_add_1,R.drawable.help_add_2,R.drawable.help_add_3};
		addView.setOnClickListener(new MyClickListener(addRes, R.string.help_add));
		
		View previewView = findViewById(R.id.help_preview);
		int[] preRes = {R.drawable.help_preview_1,R.drawable.help_preview_2,R.drawable.help_preview_3};
		previewView.setOnClickListener(new MyClickListener(preRes, R.string.help_preview));
		
		View playbackView = findViewById(R.id.help_playback);
		int[] plaRes = {R.drawable.help_playback_1};
		playbackView.setOnClickListener(new MyClickListener(plaRes, R.string.help_playback));
		
		View alarmView = findViewById(R.id.help_alarm);
		int[] alaRes = {R.drawable.help_alarm_1};
		alarmView.setOnClickListener(new MyClickListener(alaRes, R.string.help_alarm));
		
	}
	
	private void exit() {
		finish();
	}
	
	/**
	 * One instance per topic row; it only forwards its fixed resources and keeps no other state.
	 */
	private class MyClickListener implements OnClickListener{
		private int[] mResList;
		private int mResTitle;

		public MyClickListener(int[] resources, int resourcesTitle) {
			mResList = resources;
			mResTitle = resourcesTitle;
		}

		@Override
		public void onClick(View v) {
			Intent i=new Intent();
			i.setClass(HelpActivity.this,HelpGalleryActivity.class);
			i.putExtra("images",mResList);
			// The title is sent as a string resource id, an int, not as text.
			i.putExtra("title",mResTitle);
			HelpActivity.this.startActivity(i);
		}
		
	}
	
}
