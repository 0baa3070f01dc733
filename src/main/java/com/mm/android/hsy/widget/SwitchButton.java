package com.mm.android.hsy.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.mm.android.gzyd.R;

/**
 * On/off switch: a check box drawn with the switch_btn_on / switch_btn_off pictures. A click
 * toggles it; setChecked calls the OnCheckedChangeListener only when the state changes.
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked },
				getResources().getDrawable(R.drawable.switch_btn_on));
		drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.switch_btn_off));
		setButtonDrawable(drawable);
		setBackgroundDrawable(null);
	}
}
