/*
 * A short toast centred vertically that always shows the fixed toast_setwifi_success layout;
 * setText(int) is overridden to do nothing, so that layout's own text stays.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.mm.android.gzyd.R;

public class CustomToast extends Toast{
	
	Context context;
	
	public CustomToast(Context context) {
		super(context);
		this.context = context;
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
		setView(LayoutInflater.from(context).inflate(R.layout.toast_setwifi_success, null));
	}

	// 使用固定布局, 忽略文本设置
	@Override
	public void setText(int resId) {
		
	}

}
