/*
 * Lets the user pick a day from a month calendar, plus start and end times on two hour/minute
 * wheels, and returns them to the caller as intent extras with RESULT_OK. Changing the month, or
 * opening the calendar panel, calls getData. getData fetches that month's record bitmap on a
 * background thread and posts it to the handler, which checks it against loadSeq and hands it to
 * CalendarAdapter as day markers. clickDateItem, the wheel listeners and getCurrenTime fill the
 * shared date and time fields, which the commit button checks. Opening the calendar panel or
 * either time panel hides the other two.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.mm.android.client.ProtocolHelper;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.adapter.CalendarAdapter;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.wheelview.NumericWheelAdapter;
import com.mm.android.hsy.wheelview.OnWheelChangedListener;
import com.mm.android.hsy.wheelview.ScreenInfo;
import com.mm.android.hsy.wheelview.WheelView;
import com.mm.android.hsy.widget.MyGridView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCalendarActivity extends Activity implements View.OnClickListener {
	private Button lastMonth, nextMonth;
	private View changeDateView, startLayout, endLayout;
	private MyGridView gridView;
	private TextView dateText, dateContent, stimeContent, etimeContent, titleContent;
	private View calendarView, startimeView, endTimeView, backView;
	private CalendarAdapter adapter;
	private ProgressBar proLoading;
	private ImageView commitView;
	private String deviceCode;
	private int channelId;
	private DeviceInfo info;
	private Dialog alertDialog;
	/**
	 * Lock shared by onDestroy and the loader thread, so clearing handler and the loader's null
	 * check followed by sendMessage cannot interleave.
	 */
	private Object clock = new Object();
	/**
	 * Stays true until a month returns a bitmap with at least one marked day; while it is true,
	 * each opening of the calendar panel fetches again.
	 */
	private boolean isFirstLoad = true;
	/**
	 * The hour fields use -1 to mean not yet chosen, which the commit checks rely on; mYear stays
	 * 0 until a calendar day is clicked; mMonth is 1-based.
	 */
	private int mYear, mMonth, mDay, mStartHour = -1, mEndHour = -1, mStartMinute, mEndMinute;
	private static final int DATA_BACK = 1001;
	/**
	 * Raised by each getData call and echoed back in arg2. For example, with loads 3 and 4 in
	 * flight, load 3's reply arrives while loadSeq is 4.
	 */
	private int loadSeq;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 录像位图返回
			case DATA_BACK:
				// Results of loads superseded by a later month change are dropped.
				if (msg.arg2 != loadSeq)
					break;
				proLoading.setVisibility(View.GONE);
				// arg1 is the StateCode parsed in getData, or -1 when the response was empty or
				// not valid JSON; obj is the Bitmap text, which is filled only for code 200.
				if (200 == msg.arg1) {
					// Only a bitmap containing at least one '1' counts as having records. It then
					// becomes the adapter's markers and clears isFirstLoad, so later openings of
					// the panel stop refetching.
					if (msg.obj.toString().contains("1")) {
						isFirstLoad = false;
						adapter.setMarkers(msg.obj.toString());
					} else {
						Toast.makeText(VideoCalendarActivity.this, R.string.pb_no_record, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VideoCalendarActivity.this, R.string.pb_get_failed, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_video_calendar_layout);
		deviceCode = getIntent().getStringExtra("deviceCode");
		channelId = getIntent().getIntExtra("channelId", 0);
		inflateView();
		setListener();
		initData();
		initTimePicker(startLayout);
		initTimePicker(endLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen shows the dialog again whenever
		// Utils.checkTraffic returns true.
		if (Utils.checkTraffic(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			alertDialog = builder.create();
			// Touching outside does not close the dialog, so the user leaves it through continue
			// (dismiss only) or cancel (dismiss and finish the screen).
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			View v = View.inflate(getApplicationContext(), R.layout.traffic_alarm, null);
			View continueView = v.findViewById(R.id.traffic_alarm_continue);
			continueView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
			View cancelView = v.findViewById(R.id.traffic_alarm_cancel);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					finish();
				}
			});
			alertDialog.setContentView(v);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing handler under the loader's lock means a result that finishes after destruction
		// is dropped instead of posted.
		synchronized (clock) {
			handler = null;
		}
	}

	private void inflateView() {
		lastMonth = (Button) findViewById(R.id.btn_last);
		nextMonth = (Button) findViewById(R.id.btn_next);
		gridView = (MyGridView) findViewById(R.id.grid_date);
		changeDateView = findViewById(R.id.rll_changeDate);
		startimeView = findViewById(R.id.rll_startime);
		endTimeView = findViewById(R.id.rll_endtime);
		dateText = (TextView) findViewById(R.id.txt_date);
		calendarView = findViewById(R.id.rll_calendar);
		dateContent = (TextView) findViewById(R.id.txt_title_date);
		stimeContent = (TextView) findViewById(R.id.txt_stime);
		etimeContent = (TextView) findViewById(R.id.txt_etime);
		proLoading = (ProgressBar) findViewById(R.id.pro_loading);
		proLoading.setVisibility(View.GONE);
		startLayout = findViewById(R.id.layout_start);
		endLayout = findViewById(R.id.layout_end);
		backView = findViewById(R.id.title_left);
		commitView = (ImageView) findViewById(R.id.title_right);
		commitView.setVisibility(View.VISIBLE);
		commitView.setImageResource(R.drawable.title_ok);
		titleContent = (TextView) findViewById(R.id.title_center);
		titleContent.setText(R.string.pb_title);
		
	}

	private void setListener() {
		lastMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		changeDateView.setOnClickListener(this);
		startimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		backView.setOnClickListener(this);
		commitView.setOnClickListener(this);
	}

	private void initData() {
		adapter = new CalendarAdapter(this);
		adapter.setOnClickDateListener(new CalendarAdapter.OnClickDateListener() {

			@Override
			public void clickDateItem(int position) {
				Object obj = adapter.getItem(position);
				// Null items are ignored; otherwise the day is stored, with Calendar's zero-based
				// month converted to 1-based, and shown in both date labels.
				if (obj != null) {
					Calendar calendar = (Calendar) obj;
					StringBuffer buffer = new StringBuffer();
					mYear = calendar.get(Calendar.YEAR);
					buffer.append(mYear).append(getString(R.string.common_title_year));
					mMonth = calendar.get(Calendar.MONTH) + 1;
					buffer.append(mMonth).append(getString(R.string.common_title_month));
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
					buffer.append(mDay).append(getString(R.string.common_title_day));

					dateText.setText(buffer);
					dateContent.setText(buffer);
				}
			}
		});
		dateText.setText(getStrFromCalendar(adapter.getShowCalendar()));
		gridView.setAdapter(adapter);
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1: MONTH 0 is displayed as month 1, followed by the
	 * year and month labels.
	 */
	private StringBuffer getStrFromCalendar(Calendar calendar) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR)).append(getString(R.string.common_title_year));
		buffer.append(calendar.get(Calendar.MONTH) + 1).append(getString(R.string.common_title_month));
		return buffer;
	}

	/**
	 * Called once for each time panel; the id of view decides whether wheel changes write the
	 * start fields or the end fields.
	 */
	public void initTimePicker(final View view) {
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hours);
		final WheelView wv_mins = (WheelView) view.findViewById(R.id.min);

		ScreenInfo screenInfo = new ScreenInfo(this);

		// Integer division comes first: a screen height of 1920 gives 1920/100 = 19, and 19 * 3 =
		// 57.
		int textSize = screenInfo.getHeight() / 100 * 3;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		// Both wheels start at the current time, but nothing is stored in the fields until a wheel
		// moves or the panel is opened.
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);

		// 小时
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);// 可循环滚动
		wv_hours.setCurrentItem(hours);
		wv_hours.setVisibleItems(3);// 设置显示行数

		// 分钟
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		wv_mins.setCyclic(true);// 可循环滚动
		wv_mins.setCurrentItem(mins);
		wv_mins.setVisibleItems(3);

		// One buffer shared by both listeners of this picker, cleared and rebuilt on each change
		// as zero-padded HH:MM; hour 9 and minute 5 give 09:05.
		final StringBuffer sb = new StringBuffer();

		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				sb.replace(0, sb.length(), "");
				sb.append(wv_hours.getCurrentItem() < 10 ? "0" + wv_hours.getCurrentItem() : "" + wv_hours.getCurrentItem())
						.append(":")
						.append(wv_mins.getCurrentItem() < 10 ? "0" + wv_mins.getCurrentItem() : "" + wv_mins
								.getCurrentItem());
				// A change on either wheel records the current values of both wheels, so the
				// stored hour and minute always come from the same state.
				if (view.getId() == R.id.layout_start) {
					mStartHour = wv_hours.getCurrentItem();
					mStartMinute = wv_mins.getCurrentItem();
					stimeContent.setText(sb.toString());
				} else {
					mEndHour = wv_hours.getCurrentItem();
					mEndMinute = wv_mins.getCurrentItem();
					etimeContent.setText(sb.toString());
				}
			}
		};
		OnWheelChangedListener wheelListener_min = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				sb.replace(0, sb.length(), "");
				sb.append(wv_hours.getCurrentItem() < 10 ? "0" + wv_hours.getCurrentItem() : "" + wv_hours.getCurrentItem())
						.append(":")
						.append(wv_mins.getCurrentItem() < 10 ? "0" + wv_mins.getCurrentItem() : "" + wv_mins
								.getCurrentItem());
				if (view.getId() == R.id.layout_start) {
					mStartHour = wv_hours.getCurrentItem();
					mStartMinute = wv_mins.getCurrentItem();
					stimeContent.setText(sb.toString());
				} else {
					mEndHour = wv_hours.getCurrentItem();
					mEndMinute = wv_mins.getCurrentItem();
					etimeContent.setText(sb.toString());
				}
			}
		};

		wv_hours.addChangingListener(wheelListener_hour);
		wv_mins.addChangingListener(wheelListener_min);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上一月
		case R.id.btn_last:
			if (null != adapter) {
				adapter.changeMonth(-1);
				dateText.setText(getStrFromCalendar(adapter.getShowCalendar()));
				getData();
			}
			break;
		// 下一月
		case R.id.btn_next:
			if (null != adapter) {
				// Moving forward stops at the current month; year and month are compared together,
				// so the same month number in an earlier year still advances.
				if (adapter.getShowCalendar().get(Calendar.YEAR) == adapter.getCurrentCalendar().get(Calendar.YEAR)
						&& adapter.getShowCalendar().get(Calendar.MONTH) == adapter.getCurrentCalendar().get(
								Calendar.MONTH)) {
					Toast.makeText(this, R.string.pb_next_month_no, Toast.LENGTH_SHORT).show();
				} else {
					adapter.changeMonth(1);
					dateText.setText(getStrFromCalendar(adapter.getShowCalendar()));
					getData();
				}
			}
			break;
		// 选择年月
		case R.id.rll_changeDate:
			if (calendarView.getVisibility() == View.GONE) {
				calendarView.setVisibility(View.VISIBLE);
				if (startLayout.getVisibility() != View.GONE)
					startLayout.setVisibility(View.GONE);
				if (endLayout.getVisibility() != View.GONE)
					endLayout.setVisibility(View.GONE);
				if (isFirstLoad) {
					getData();
				}
			} else {
				// The panel cannot be closed while a load is in progress, since the progress bar
				// is shown inside it.
				if (proLoading.getVisibility() != View.VISIBLE)
					calendarView.setVisibility(View.GONE);
			}
			break;
		// 开始时间
		case R.id.rll_startime:
			if (startLayout.getVisibility() == View.GONE) {
				startLayout.setVisibility(View.VISIBLE);
				// Opening the panel before touching the wheels takes the current time;
				// getCurrenTime also writes it into mStartHour and mStartMinute.
				if (mStartHour == -1) {
					stimeContent.setText(getCurrenTime(true));
				}
				if (endLayout.getVisibility() != View.GONE)
					endLayout.setVisibility(View.GONE);
				if (calendarView.getVisibility() != View.GONE)
					calendarView.setVisibility(View.GONE);
			} else {
				startLayout.setVisibility(View.GONE);
			}
			break;
		// 结束时间
		case R.id.rll_endtime:
			if (endLayout.getVisibility() == View.GONE) {
				endLayout.setVisibility(View.VISIBLE);
				if (mEndHour == -1) {
					etimeContent.setText(getCurrenTime(false));
				}
				if (startLayout.getVisibility() != View.GONE)
					startLayout.setVisibility(View.GONE);
				if (calendarView.getVisibility() != View.GONE)
					calendarView.setVisibility(View.GONE);
			} else {
				endLayout.setVisibility(View.GONE);
			}
			break;
		// 返回
		case R.id.title_left:
			finish();
			break;
		// 提交
		case R.id.title_right:
			// Checked in order: a day must be picked, then a start time, then an end time, and the
			// start must be strictly before the end. For example, 10:30 to 10:30 is rejected and
			// 10:30 to 10:31 is accepted.
			if (mYear == 0) {
				Toast.makeText(this, R.string.pb_pick_time, Toast.LENGTH_SHORT).show();
				break;

			} else if (mStartHour == -1) {
				Toast.makeText(this, R.string.pb_choice_start, Toast.LENGTH_SHORT).show();
				break;
			} else if (mEndHour == -1) {
				Toast.makeText(this, R.string.pb_choice_end, Toast.LENGTH_SHORT).show();
				break;
			} else if (mStartHour > mEndHour || (mStartHour == mEndHour && mStartMinute >= mEndMinute)) {
				Toast.makeText(this, R.string.pb_time_restrict, Toast.LENGTH_SHORT).show();
				break;

			} else {
				Intent intent = new Intent();
				// The caller receives the month 1-based, as stored by clickDateItem, and hours in
				// 0 to 23.
				intent.putExtra("year", mYear);
				intent.putExtra("month", mMonth);
				intent.putExtra("day", mDay);

				intent.putExtra("startHour", mStartHour);
				intent.putExtra("startMinute", mStartMinute);

				intent.putExtra("endHour", mEndHour);
				intent.putExtra("endMinute", mEndMinute);

				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}

		default:
			break;
		}
	}

	/**
	 * Writes the start or end fields as a side effect, which lets a time panel that was only
	 * opened pass the -1 checks on commit.
	 */
	private String getCurrenTime(boolean isStart) {
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);
		if (isStart) {
			mStartHour = hours;
			mStartMinute = mins;
		} else {
			mEndHour = hours;
			mEndMinute = mins;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(hours < 10 ? "0" + hours : hours).append(":").append(mins < 10 ? "0" + mins : mins);
		return sb.toString();
	}

	private void getData() {
		// The device record is looked up once and then cached; if it is missing, no load starts
		// and the progress bar stays hidden.
		if (info == null) {
			info = UserInfoHelper.getInstance().getDevice(deviceCode);
			if (info == null) {
				Toast.makeText(this, "no deviceInfo", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		proLoading.setVisibility(View.VISIBLE);
		final int seq = ++loadSeq;
		// Month and year are read on the UI thread before the thread starts, and the month is sent
		// 1-based.
		final String month = String.valueOf(adapter.getShowCalendar().get(Calendar.MONTH) + 1);
		final String year = String.valueOf(adapter.getShowCalendar().get(Calendar.YEAR));
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread and uses the month shown when the load was started. The
				// channel index comes from the launching intent and defaults to 0.
				String response = ProtocolHelper.GetRecordBitmap(info.DMSIp, info.DMSPort, info.deviceCode,
						String.valueOf(info.channelList[channelId].num),
						month,
						year);
				// stateCode stays -1 and data stays empty when the response is empty or cannot be
				// parsed, which the handler reports as a failed fetch.
				int stateCode = -1;
				String data = "";
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jo = new JSONObject(response);
						stateCode = jo.getInt("StateCode");
						if (stateCode == 200) {
							data = jo.getString("Bitmap");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				synchronized (clock) {
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(DATA_BACK, stateCode, seq, data));
				}
			}
		}).start();

	}

	/**
	 * Does nothing when no dialog was created or it is already closed.
	 */
	private void dismissDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

}
