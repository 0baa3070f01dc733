/*
 * Collects a date and then a start and end time, in two steps, and returns them to the caller as
 * result extras. The first press of confirm reads the date picker, hides it and shows the two
 * 24-hour time pickers in its place. The second press reads both times and checks that the end is
 * later than the start. If it is, the activity finishes with RESULT_OK; if not, it shows a toast
 * and stays open. The date fields are set only by the first press, so the returned date depends on
 * that order. Cancel finishes with RESULT_CANCELED and no data.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mm.android.gzyd.R;

public class DateActivity extends BaseFragmentActivity {
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mStartHour;
	private int mStartMinute;
	private int mEndHour;
	private int mEndMinute;

	private Toast mToast;

	private DatePicker mDatePick;
	private TimePicker mTimeStart;
	private TimePicker mTimeEnd;
	private LinearLayout mTimeLayout;
	
	private void showToast(final int msgId) {
		if (isFinishing()){
			return;
		}

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The toast is created once and then reused, so a new message replaces the text of
				// the one toast instead of queueing another.
				if (mToast == null) {
					mToast = Toast.makeText(DateActivity.this, msgId, Toast.LENGTH_LONG);
				}
					
				mToast.setText(msgId);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.date_widgets);

		this.getWindow().setFeatureDrawableResource(
				Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_info);

		mDatePick = (DatePicker) findViewById(R.id.datePicker);
		mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
		mTimeStart = (TimePicker) findViewById(R.id.timePicker);
		mTimeStart.setIs24HourView(true);

		mTimeEnd = (TimePicker) findViewById(R.id.timePicker2);
		mTimeEnd.setIs24HourView(true);

		try {
			Time time = new Time();
			time.setToNow();
			mTimeEnd.setCurrentHour(time.hour);
			// The start defaults to one hour before the end. At hour 0 this passes -1, and any
			// exception from the pickers is only printed.
			mTimeStart.setCurrentHour(time.hour - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button confirm = (Button) findViewById(R.id.date_ok);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mDatePick.getVisibility() == View.VISIBLE) {
					// 时间布局沿用日期控件的宽度
					int width = mDatePick.getWidth();
					mDatePick.setVisibility(View.GONE);
					mTimeLayout.setVisibility(View.VISIBLE);
					mTimeLayout.setLayoutParams(new LayoutParams(width,LayoutParams.WRAP_CONTENT));
					mYear = mDatePick.getYear();
					// DatePicker months are zero-based, so adding 1 gives 1 to 12, with January
					// returned as 1.
					mMonth = mDatePick.getMonth() + 1;
					mDay = mDatePick.getDayOfMonth();
				} else {
					// Clearing focus commits a value still being typed into a picker field before
					// the hour and minute are read.
					mTimeStart.clearFocus();
					mTimeEnd.clearFocus();
					mTimeStart.invalidate();
					mTimeEnd.invalidate();
					mStartHour = mTimeStart.getCurrentHour();
					mStartMinute = mTimeStart.getCurrentMinute();
					mEndHour = mTimeEnd.getCurrentHour();
					mEndMinute = mTimeEnd.getCurrentMinute();
					if (!ValidForInput()) {
						showToast(R.string.pb_time_restrict);
					}else{
						Intent intent = new Intent();
						intent.putExtra("year", mYear);
						intent.putExtra("month", mMonth);
						intent.putExtra("day", mDay);
						intent.putExtra("startHour", mStartHour);
						intent.putExtra("startMinute", mStartMinute);
						intent.putExtra("endHour", mEndHour);
						intent.putExtra("endMinute", mEndMinute);
						DateActivity.this.setResult(Activity.RESULT_OK, intent);
						DateActivity.this.finish();
					}
					
				}
			}
		});

		Button cancel = (Button) findViewById(R.id.date_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DateActivity.this.setResult(Activity.RESULT_CANCELED);
				DateActivity.this.finish();
			}
		});
	}
	
	/**
	 * Compares the hours first and looks at the minutes only when the hours are equal. So 09:30 to
	 * 10:10 passes because the hour difference is 1, while 10:10 to 10:10 and 10:40 to 10:20 fail.
	 * A range across midnight, such as 23:00 to 01:00, fails because the hour difference is -22.
	 */
	private boolean ValidForInput() {
	    int extHour = mEndHour - mStartHour;
	    int extMinute = mEndMinute - mStartMinute;
	    return (extHour>0 || (extHour == 0 && extMinute > 0));
	}
	
}
