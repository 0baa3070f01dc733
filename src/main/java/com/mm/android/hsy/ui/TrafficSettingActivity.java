/*
 * Lets the user enter a monthly data limit in megabytes and saves it in bytes to the
 * "shadow_traffic" preferences under "max". On open, an existing positive limit is shown back in
 * megabytes. Confirming runs validate, and only on success writes the limit, sets "firstAlarm" and
 * "needAlarm" to true, commits and finishes. Cancel and the back key finish without saving.
 */
package com.mm.android.hsy.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.widget.DialogHelper;

public class TrafficSettingActivity extends BaseFragmentActivity{

	private EditText mMaxValueText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_setting);
		
		mMaxValueText = (EditText)findViewById(R.id.traffic_setting_text);
		
		//预设数值
		SharedPreferences pref = getSharedPreferences("shadow_traffic", 0);
		long max = pref.getLong("max", 0); //单位byte
		// Integer division truncates to whole megabytes, so a stored 1,572,864 bytes shows as 1,
		// and a stored 0 leaves the field empty.
		max = max / 1024 / 1024;
		if(max > 0){
			mMaxValueText.setText(String.valueOf(max));
		}
		
		
		//点击确定按钮
		View btn = findViewById(R.id.traffic_setting_btn);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validate()){
					//保存到配置文件中
					SharedPreferences pref = getSharedPreferences("shadow_traffic", 0);
					Editor editor = pref.edit();
					// This parse cannot fail because validate has just accepted the same trimmed
					// text as a positive long.
					long max = Long.valueOf(mMaxValueText.getText().toString().trim()); //M字节
					// For example, an entry of 500 is stored as 524,288,000 bytes.
					max = max * 1024 * 1024; //最后保存的数值为Byte字节
					editor.putLong("max", max);
					editor.putBoolean("firstAlarm", true);
					editor.putBoolean("needAlarm", true);
					editor.commit();
					
					//退出
					exit();
				}
			}
		});
		
		View cancelBtn = findViewById(R.id.traffic_setting_btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}
	
	/**
	 * Returns true only for non-empty text that parses as a long greater than zero; each rejection
	 * shows the same error toast.
	 */
	private boolean validate(){
		boolean flag = false;
		String s = mMaxValueText.getText().toString().trim();
		if(s.length() <= 0){
			DialogHelper.instance().showToast(this, R.string.flow_set_error);
		}else{
			try{
				long max = Long.valueOf(s);
				if(max <= 0){
					DialogHelper.instance().showToast(this, R.string.flow_set_error);
				}else{
					flag = true;
				}
			}catch(Exception e){
				e.printStackTrace();
				DialogHelper.instance().showToast(this, R.string.flow_set_error);
			}
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes the screen directly and returns true, so the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void exit(){
		this.finish();
	}
}
