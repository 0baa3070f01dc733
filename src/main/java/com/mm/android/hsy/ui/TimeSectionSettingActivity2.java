/*
 * Lets the user edit a device's two kinds of daily time periods, the "nervious" list (stored as
 * Mode "nervous") and the "private" list, and shows the week's schedule in a DetectView. onCreate
 * builds the views, then initData reads the connection extras and starts getDeviceScene. Its
 * worker thread fills the temporary lists from mTimeHandler and posts GET_SCENE_SUCCESS or
 * GET_SCENE_FAILED to mHandler, which rebuilds the lists the adapters show on the UI thread. Rows
 * are edited through a time-picker dialog and a weekday chooser activity. The title's OK button
 * validates every row, splits the periods into seven per-weekday buckets to check for overlaps,
 * and only then calls setDeviceScene to write and re-read the device.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.util.TimeUtil;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.wheelview.ScreenInfo;
import com.mm.android.hsy.wheelview.WheelMain;
import com.mm.android.hsy.widget.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Activity and click listener for the schedule/nervous tab buttons; all shared state below is
 * touched on the UI thread, except the temporary lists and mTimeHandler, which the worker thread
 * fills.
 */
public class TimeSectionSettingActivity2 extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Three pages stacked in the layout, shown or hidden by visibility; initData starts on the
	 * schedule page.
	 */
	private View schedulePage, nerviousPage, privatePage;
	private View scheduleBtn, nerviousBtn;
	private ListView nerviousListview;
	private ListView privateListview;
	private TimeSectionAdapter mAdapter;
	private TimeSectionAdapter privateAdapter;
	/**
	 * Time of the last picker dialog opened, in milliseconds; showDateTimePicker ignores calls
	 * made within 500 ms of it.
	 */
	private long mCurrentTime;
	private WheelMain wheelMain;
	private AlertDialog dialog;
	/**
	 * Which list the weekday chooser is editing; set by the repeat click handler and read back in
	 * onActivityResult.
	 */
	private String timeSectionType;
	/**
	 * Request code used with startActivityForResult for the weekday chooser.
	 */
	private final int SELECTED_DAYS = 200;
	/**
	 * Row index the weekday chooser result is written to; -1 until a repeat cell is clicked.
	 */
	private int mPosition = -1;
	private DialogHelper mDialogHelper;
	/**
	 * The single network worker; getDeviceScene and setDeviceScene start a new one only when it is
	 * null or has finished.
	 */
	private Thread mThread;
	/**
	 * Lists bound to the two adapters; only the UI thread changes them, in handlers and mHandler.
	 */
	private List<TimeSectionEntity> nerviousListData = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> privateListData = new ArrayList<TimeSectionEntity>();
	/**
	 * Worker-side buffers: the thread fills and sorts these, then mHandler merges them into the
	 * displayed lists.
	 */
	private List<TimeSectionEntity> tempNerviousListData = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> tempPrivateListData = new ArrayList<TimeSectionEntity>();
	/**
	 * Weekday label to that day's SetTime list, handed to the DetectView by SetScheduleData.
	 */
	private LinkedHashMap<String, List<SetTime>> mTimeMap;
	private ArrayList<String> mTimeList;
	private DetectView mDetectView;
	/**
	 * Per-weekday buckets for the overlap check: oneDay holds day number 1 and sevenDay day number
	 * 7, as returned by TimeUtil.getIntegerDays.
	 */
	private List<TimeSectionEntity> oneDay = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> twoDay = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> threeDay = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> fourDay = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> fiveDay = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> sixDay = new ArrayList<TimeSectionEntity>();
	private List<TimeSectionEntity> sevenDay = new ArrayList<TimeSectionEntity>();
	/**
	 * The seven buckets in day order, rebuilt on every validTimeSection call.
	 */
	private List<List<TimeSectionEntity>> AllTimeSection = new ArrayList<List<TimeSectionEntity>>();
	/**
	 * Holds the device data read by getDeviceScene (AllTimeSections, WeekDayList) and performs the
	 * reads and writes.
	 */
	private TimeHandler mTimeHandler = new TimeHandler();
	private final static int GET_SCENE_SUCCESS = 1000;// 获取模式成功
	private final static int GET_SCENE_FAILED = 1001;// 获取模式失败
	private final static int SET_SCENE_SUCCESS= 1002;// 设置模式成功

	/**
	 * Connection defaults that initData overwrites from the launching intent; Port becomes -1 if
	 * the extra is missing.
	 */
	private String IP = "203.0.113.246";
	private int Port = 9202;
	private String DeviceID = "YZC3CW06400008";
	private boolean isSetSuccess = false;
	private Resources mRes = null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 星期选择页面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chooser returns a space-separated day string. The full seven-day string is shown as
		// the every-day label, the Monday-to-Friday string as the workday label, and an empty
		// string as "-", which marks an unset repeat. putTimeSectionToLists expands the two labels
		// back.
		if (requestCode == SELECTED_DAYS && data != null) {
			String days = data.getExtras().getString("selectedString");
			if (days.equals("周一 周二 周三 周四 周五 周六 周日")) {
				days = "每天";
			} else if (days.equals("周一 周二 周三 周四 周五")) {
				days = "工作日";
			} else if (days == null || days.equals("")) {
				days = "-";
			}
			// Writes into the row recorded by the repeat click handler, then refreshes only the
			// adapter for that list.
			if (timeSectionType.equals("nervious")) {
				nerviousListData.get(mPosition).TimeSection_Repeat = days;
				mAdapter.notifyDataSetChanged();
			} else if (timeSectionType.equals("private")) {
				privateListData.get(mPosition).TimeSection_Repeat = days;
				privateAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must run first: initData sets backgrounds on views it finds, and the load result
		// refreshes the adapters it creates.
		setContentView(R.layout.time_section_setting2);
		mRes = getResources();
		initUI();
		initData();
	}

	private void initData() {
		// The connection values come only from these extras; every later read and write uses them.
		IP = getIntent().getStringExtra("IP");
		Port = getIntent().getIntExtra("Port", -1);
		DeviceID = getIntent().getStringExtra("DeviceCode");
		mDialogHelper = DialogHelper.instance();
		scheduleBtn.setBackgroundResource(R.drawable.sc_left_pressed);
		schedulePage.setVisibility(View.VISIBLE);
		nerviousPage.setVisibility(View.GONE);
		privatePage.setVisibility(View.GONE);
		getDeviceScene(false);
	}

	/**
	 * Only one network thread runs at a time. If a thread is still alive the request is dropped.
	 * Otherwise the finished thread is joined and replaced. The worker reads the scene into the
	 * temporary lists; the lists that the adapters show are rebuilt in mHandler, on the UI thread.
	 */
	private void getDeviceScene(boolean isSet) {
		if (mThread == null || !mThread.isAlive()) {
			cancelThread();
			// The progress dialog stays up until the worker dismisses it, whether the read
			// succeeds or throws.
			mDialogHelper.showProgressDialog(this, false);
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// A failed read leaves only the placeholder rows added by defaultListData.
						tempNerviousListData.clear();
						tempPrivateListData.clear();
						// On a successful read, entries with Mode "nervous" go to the nervous
						// buffer and "private" to the private buffer; any other mode is dropped.
						if (mTimeHandler.getDeviceScene(IP, Port, DeviceID)) {
							// 将mTimeHandler中的数据分成两类
							for (int i = 0; i < mTimeHandler.AllTimeSections.size(); i++) {
								TimeSectionEntity entity = mTimeHandler.AllTimeSections.get(i).clone();
								if (entity.Mode.equals("nervous")) {
									tempNerviousListData.add(entity);
								} else if (entity.Mode.equals("private")) {
									tempPrivateListData.add(entity);
								}
							}
							// 排序
							tempNerviousListData = TimeUtil.sortOneDayTimeSection(tempNerviousListData);
							tempPrivateListData = TimeUtil.sortOneDayTimeSection(tempPrivateListData);
							mDialogHelper.showToast(TimeSectionSettingActivity2.this, mRes.getString(R.string.tssa_get_success));
							// The message carries no data; mHandler reads the buffers, which this
							// thread has finished writing before sending it.
							mHandler.sendEmptyMessage(GET_SCENE_SUCCESS);
						} else {
							mDialogHelper.showToast(TimeSectionSettingActivity2.this, mRes.getString(R.string.tssa_get_fail));
							mHandler.sendEmptyMessage(GET_SCENE_FAILED);
						}
					} catch (Exception e) {
						mDialogHelper.dismissProgressDialog();
						e.printStackTrace();
					}
					mDialogHelper.dismissProgressDialog();

				};
			};
			mThread.start();
		}
	}

	/**
	 * Guarantees each list has at least one row, with every field "-" as a placeholder, so each
	 * ListView always offers an editable period even when the device has none.
	 */
	private void defaultListData() {
		if (nerviousListData.size() == 0) {
			TimeSectionEntity time = new TimeSectionEntity();
			time.TimeSection_BeginTime = "-";
			time.TimeSection_EndTime = "-";
			time.TimeSection_Repeat = "-";
			nerviousListData.add(time);
		}
		if (privateListData.size() == 0) {
			TimeSectionEntity time = new TimeSectionEntity();
			time.TimeSection_BeginTime = "-";
			time.TimeSection_EndTime = "-";
			time.TimeSection_Repeat = "-";
			privateListData.add(time);
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch the adapters' lists.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SCENE_SUCCESS:// 获取模式成功
				// Both lists are cleared before merging so repeated loads do not pile up rows;
				// placeholders are added only where a merge left a list empty.
				nerviousListData.clear();
				privateListData.clear();
				// 合并
				mTimeHandler.mergeTimeSection(tempNerviousListData, nerviousListData);
				mTimeHandler.mergeTimeSection(tempPrivateListData, privateListData);
				defaultListData();
				// The week chart is refreshed only on success, since WeekDayList comes from a
				// completed read.
				SetScheduleData();
				mAdapter.notifyDataSetChanged();
				privateAdapter.notifyDataSetChanged();
				break;
			
			// On failure the user sees a single placeholder row in each list.
			case GET_SCENE_FAILED:// 获取模式失败
				nerviousListData.clear();
				privateListData.clear();
				defaultListData();
				mAdapter.notifyDataSetChanged();
				privateAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * 设置设备模式
	 */
	private void setDeviceScene() {
		// Writes both displayed lists to the device. Result 1 means success: the device is then
		// read back, the handler is stored in App under DeviceID with isGet 1, and a
		// "device_scene" broadcast carrying the device code is sent. The fresh data goes through
		// the same split, sort and merge path as a plain load. Any other result only shows a toast
		// and leaves the lists as the user edited them.
		if (mThread == null || !mThread.isAlive()) {
			cancelThread();
			mDialogHelper.showProgressDialog(this, false);
			mThread = new Thread() {
				@Override
				public void run() {
					int flg = mTimeHandler.setDeviceScene(IP, Port, DeviceID, nerviousListData, privateListData);
					if (flg == 1) {
						tempNerviousListData.clear();
						tempPrivateListData.clear();
						if (mTimeHandler.getDeviceScene(IP, Port, DeviceID)) {
							mTimeHandler.isGet = 1;
							App.setDeviceScene(DeviceID, mTimeHandler);
							Intent intent = new Intent("device_scene");
							intent.putExtra("deviceCode", DeviceID);
							sendBroadcast(intent);

							// 将mTimeHandler中的数据分成两类
							for (int i = 0; i < mTimeHandler.AllTimeSections.size(); i++) {
								TimeSectionEntity entity = mTimeHandler.AllTimeSections.get(i).clone();
								if (entity.Mode.equals("nervous")) {
									tempNerviousListData.add(entity);
								} else if (entity.Mode.equals("private")) {
									tempPrivateListData.add(entity);
								}
							}
							// 排序
							tempNerviousListData = TimeUtil.sortOneDayTimeSection(tempNerviousListData);
							tempPrivateListData = TimeUtil.sortOneDayTimeSection(tempPrivateListData);
							mDialogHelper.showToast(TimeSectionSettingActivity2.this, mRes.getString(R.string.tssa_set_success));
							mHandler.sendEmptyMessage(GET_SCENE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(GET_SCENE_FAILED);
						}
					} else {
						mDialogHelper.showToast(TimeSectionSettingActivity2.this, R.string.realplay_failed);
					}
					mDialogHelper.dismissProgressDialog();
				};
			};
			mThread.start();
		}
	}

	/**
	 * Joins the previous worker and clears the reference. Both callers reach it only after
	 * isAlive() is false, so the join returns at once. On interruption the old reference is kept.
	 */
	private void cancelThread() {
		if (mThread != null) {
			try {
				mThread.join();
				mThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void initUI() {
		initTitle();
		scheduleBtn = findViewById(R.id.schedule_btn);
		nerviousBtn = findViewById(R.id.nervious_btn);

		schedulePage = findViewById(R.id.schedule_page);
		// English labels are narrowed to three quarters of their width to fit the period captions.
		if (Utils.isEnglishLanguage(this)) {
			TextView tv = (TextView) findViewById(R.id.sche_nervious_period);
			tv.setTextScaleX(0.75f);
			tv = (TextView) findViewById(R.id.sche_normal_period);
			tv.setTextScaleX(0.75f);
			tv = (TextView) findViewById(R.id.sche_private_period);
			tv.setTextScaleX(0.75f);
		}
		nerviousPage = findViewById(R.id.nervious_page);
		privatePage = findViewById(R.id.private_page);
		nerviousListview = (ListView) findViewById(R.id.nervious_listview);
		// One adapter class serves both lists; the type string picks which list, and the layout
		// resource picks which row views it reads.
		mAdapter = new TimeSectionAdapter(getApplicationContext(),
				R.layout.nervious_time_setting_item, "nervious");
		nerviousListview.setAdapter(mAdapter);

		privateListview = (ListView) findViewById(R.id.private_listview);
		privateAdapter = new TimeSectionAdapter(getApplicationContext(),
				R.layout.private_time_setting_item, "private");
		privateListview.setAdapter(privateAdapter);

		setListener();

	}

	/**
	 * The right title button is the save action. It checks each row of the nervous list, then each
	 * row of the private list. A row fails if exactly one of its times is set, if
	 * TimeUtil.isStartAfterEnd reports the start after the end, or if both times are set but the
	 * repeat is "-". The first failure shows its toast and stops the save.
	 */
	private void initTitle() {
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeSectionSettingActivity2.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.common_title_add_formtted);
		ImageView right = (ImageView) findViewById(R.id.title_right);
		right.setImageResource(R.drawable.title_ok);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < nerviousListData.size(); i++) {
					if (nerviousListData.get(i).TimeSection_BeginTime.equals("-")
							&& !nerviousListData.get(i).TimeSection_EndTime.equals("-")) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_nervous_mode_has_endtime_starttime_not_null));
						return;
					}
					if (!nerviousListData.get(i).TimeSection_BeginTime.equals("-")
							&& nerviousListData.get(i).TimeSection_EndTime.equals("-")) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_nervous_mode_has_starttime_endtime_not_null));
						return;
					}
					if (TimeUtil.isStartAfterEnd(nerviousListData.get(i).TimeSection_BeginTime,nerviousListData.get(i).TimeSection_EndTime)) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_nervous_mode_endtime_must_after_starttime));
						return;
					}
					if (!nerviousListData.get(i).TimeSection_BeginTime.equals("-") && !nerviousListData.get(i).TimeSection_EndTime.equals("-") && nerviousListData.get(i).TimeSection_Repeat.equals("-")) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_nervous_mode_must_set_repeat));
						return;
					}
				}
				for (int j = 0; j < privateListData.size(); j++) {
					if (privateListData.get(j).TimeSection_BeginTime.equals("-")
							&& !privateListData.get(j).TimeSection_EndTime.equals("-")) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_private_mode_has_endtime_starttime_not_null));
						return;
					}
					if (!privateListData.get(j).TimeSection_BeginTime.equals("-")
							&& privateListData.get(j).TimeSection_EndTime.equals("-")) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_private_mode_has_starttime_endtime_not_null));
						return;
					}
					if (TimeUtil.isStartAfterEnd(privateListData.get(j).TimeSection_BeginTime,privateListData.get(j).TimeSection_EndTime)) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_private_mode_endtime_must_after_starttime));
						return;
					}
					if (!privateListData.get(j).TimeSection_BeginTime.equals("-") && !privateListData.get(j).TimeSection_EndTime.equals("-") && privateListData.get(j).TimeSection_Repeat.equals("-")) {
						DialogHelper.instance().showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_private_mode_must_set_repeat));
						return;
					}
				}

				// Only with no overlap on any weekday is the write started.
				if (validTimeSection()) {
					setDeviceScene();
					return;
				}
				Log.e("时间段是否重叠",
						validTimeSection() + "");
			}
		});
		mDetectView = (DetectView) findViewById(R.id.detect_view);
	}

	/**
	 * The week_short labels become map keys in index order, from 0 to 6; the map keeps that order.
	 * If WeekDayList is not exactly seven entries, the chart is left as it was.
	 */
	private void SetScheduleData() {
		String[] week = getResources().getStringArray(R.array.week_short);
		mTimeMap = new LinkedHashMap<String, List<SetTime>>();
		if (mTimeHandler.WeekDayList == null || mTimeHandler.WeekDayList.size() != 7)
			return;
		for (int i = 0; i < 7; i++) {
			mTimeMap.put(week[i], mTimeHandler.WeekDayList.get(i));
		}
		mDetectView.setTimes(mTimeMap);
	}

	private void setListener() {
		scheduleBtn.setOnClickListener(this);
		nerviousBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Segmented tab control: each button highlights itself, dims the other and shows its own
		// page; the private page stays hidden in both cases.
		switch (v.getId()) {

		case R.id.schedule_btn:
			scheduleBtn.setBackgroundResource(R.drawable.sc_left_pressed);
			nerviousBtn.setBackgroundResource(R.drawable.sc_right);
			schedulePage.setVisibility(View.VISIBLE);
			nerviousPage.setVisibility(View.GONE);
			privatePage.setVisibility(View.GONE);
			scheduleBtn.setSelected(true);
			nerviousBtn.setSelected(false);
			break;
		case R.id.nervious_btn:
			scheduleBtn.setBackgroundResource(R.drawable.sc_left);
			nerviousBtn.setBackgroundResource(R.drawable.sc_right_pressed);
			schedulePage.setVisibility(View.GONE);
			nerviousPage.setVisibility(View.VISIBLE);
			privatePage.setVisibility(View.GONE);
			scheduleBtn.setSelected(false);
			nerviousBtn.setSelected(true);
			break;
		default:
			break;
		}

	}

	/**
	 * Clears all bucket fields first because they are reused between saves. Each row is then
	 * turned into dated segments per weekday, and every day is checked on its own. The first day
	 * with an overlap shows a toast and returns false.
	 */
	private boolean validTimeSection() {
		AllTimeSection.clear();
		oneDay.clear();
		twoDay.clear();
		threeDay.clear();
		fourDay.clear();
		fiveDay.clear();
		sixDay.clear();
		sevenDay.clear();
		// This call leaves the lists unchanged.
		validTextView(nerviousListData, privateListData);
		putTimeSectionToLists(nerviousListData, "nervous");
		putTimeSectionToLists(privateListData, "private");
		AllTimeSection.add(oneDay);
		AllTimeSection.add(twoDay);
		AllTimeSection.add(threeDay);
		AllTimeSection.add(fourDay);
		AllTimeSection.add(fiveDay);
		AllTimeSection.add(sixDay);
		AllTimeSection.add(sevenDay);
		for (int i = 0; i < AllTimeSection.size(); i++) {
			boolean flag = isTimeOverLap(AllTimeSection.get(i));
			if (flag) {
				mDialogHelper.showToast(
						TimeSectionSettingActivity2.this,
						mRes.getString(R.string.tssa_time_period_double));
				return false;
			}
		}
		return true;

	}

	/**
	 * Compares every pair (i, j) with i < j in the day's list. The two begin times and the two end
	 * times are parsed as HH:mm:ss and reduced by TimeUtil, with flag true for the starts and
	 * false for the ends. TimeUtil.isTimeOverLap then judges the pair. Both loops stop at the
	 * first overlapping pair. A parse failure leaves the previous result in place for that pair.
	 */
	private boolean isTimeOverLap(List<TimeSectionEntity> list) {
		boolean isOverLap = false;
		for (int i = 0; i < list.size(); i++) {
			for (int j = i + 1; j < list.size(); j++) {
				Date mStartTimeArray[] = new Date[2];
				Date mEndTimeArray[] = new Date[2];
				try {
					mStartTimeArray[0] = new SimpleDateFormat("HH:mm:ss").parse(list.get(i).BeginTime);
					mStartTimeArray[1] = new SimpleDateFormat("HH:mm:ss").parse(list.get(j).BeginTime);
					mEndTimeArray[0] = new SimpleDateFormat("HH:mm:ss").parse(list.get(i).EndTime);
					mEndTimeArray[1] = new SimpleDateFormat("HH:mm:ss").parse(list.get(j).EndTime);
					Date d1 = TimeUtil.GetMaxOrMinTime(mStartTimeArray, true);
					Date d2 = TimeUtil.GetMaxOrMinTime(mEndTimeArray, false);
					isOverLap = TimeUtil.isTimeOverLap(d1, d2); 
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (isOverLap)
					break;
			}
			if (isOverLap)
				break;
		}
		return isOverLap;
	}

	/**
	 * Marks two periods as overlapping when they share a start or an end, or when the second's
	 * start or end falls strictly inside the first. For example, 08:00:00-10:00:00 against
	 * 09:00:00-11:00:00 is true because 09:00 lies between 08:00 and 10:00.
	 */
	private boolean isChongDie(TimeSectionEntity time1, TimeSectionEntity time2) {
		boolean flag = false;
		try {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			Date startTime1 = format.parse(time1.BeginTime);
			Date endTime1 = format.parse(time1.EndTime);
			Date startTime2 = format.parse(time2.BeginTime);
			Date endTime2 = format.parse(time2.EndTime);

			if (startTime1.equals(startTime2) || endTime1.equals(endTime2)) {
				flag = true;
			} else if (startTime1.before(startTime2)
					&& startTime2.before(endTime1)) {
				flag = true;
			} else if (startTime1.before(endTime2) && endTime2.before(endTime1)) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	private void validTextView(List<TimeSectionEntity> nerviousList,
			List<TimeSectionEntity> privateList) {
	}

	/**
	 * Turns each row into entities with seconds added and drops them into the weekday buckets.
	 * Begin times get ":00" and end times ":59", so an end minute covers the whole minute: 08:00
	 * to 09:30 becomes 08:00:00 to 09:30:59. The every-day and workday labels are first expanded
	 * to their day strings, which TimeUtil.getIntegerDays turns into day numbers.
	 */
	private void putTimeSectionToLists(List<TimeSectionEntity> list,
			String mode) {
		for (int i = 0; i < list.size(); i++) {
			List<TimeSectionEntity> timeSectionList = new ArrayList<TimeSectionEntity>();
			String repeat = list.get(i).TimeSection_Repeat;
			if (repeat.equals("每天")) {
				repeat = "周一 周二 周三 周四 周五 周六 周日";
			}
			if (repeat.equals("工作日")) {
				repeat = "周一 周二 周三 周四 周五";
			}
			String beginTime = list.get(i).TimeSection_BeginTime;
			String endTime = list.get(i).TimeSection_EndTime;
			List<Integer> days = TimeUtil.getIntegerDays(repeat);
			// A start after the end is treated as crossing midnight: one segment runs to 23:59:59
			// on the chosen day and a second runs from 00:00:00 on the next day.
			if (TimeUtil.isStartAfterEnd(beginTime, endTime)) {// 开始晚于结束时跨天，拆成当天和次日两段
				String time1 = beginTime + ":00-23:59:59";
				String time2 = "00: 00:00-" + endTime + ":00";
				TimeSectionEntity item1 = new TimeSectionEntity();
				item1.BeginTime = time1 + ":00";
				item1.EndTime = "23:59:59";
				item1.Period = repeat;
				item1.Mode = mode;

				TimeSectionEntity item2 = new TimeSectionEntity();
				item2.BeginTime = "00:00:00";
				item2.EndTime = endTime + ":59";
				item2.Period = repeat;
				item2.Mode = mode;
				timeSectionList.add(item1);
				timeSectionList.add(item2);
				getTimeOfWeekDay(days, timeSectionList, null, true);
			} else {// 正常的判断
				TimeSectionEntity item = new TimeSectionEntity();
				item.BeginTime = beginTime + ":00";
				item.EndTime = endTime + ":59";
				item.Period = repeat;
				item.Mode = mode;
				getTimeOfWeekDay(days, null, item, false);
			}
		}
	}

	/**
	 * Fills the seven buckets from day numbers 1 to 7; any other number matches no case and is
	 * ignored. In the midnight-crossing case, the first segment goes to the chosen day and the
	 * second to the day after, with day 7 wrapping to day 1. For example, a Sunday period from
	 * 22:00 to 06:00 puts the first segment in sevenDay and the second in oneDay.
	 */
	private void getTimeOfWeekDay(List<Integer> days,
			List<TimeSectionEntity> timeSectionList,
			TimeSectionEntity timeSection, boolean isOverDay) {
		if (isOverDay && timeSectionList != null) {
			for (int j = 0; j < days.size(); j++) { // 这一天是星期几
				switch (days.get(j)) {
				case 1:
					oneDay.add(timeSectionList.get(0));
					twoDay.add(timeSectionList.get(1));
					break;
				case 2:
					twoDay.add(timeSectionList.get(0));
					threeDay.add(timeSectionList.get(1));
					break;
				case 3:
					threeDay.add(timeSectionList.get(0));
					fourDay.add(timeSectionList.get(1));
					break;
				case 4:
					fourDay.add(timeSectionList.get(0));
					fiveDay.add(timeSectionList.get(1));
					break;
				case 5:
					fiveDay.add(timeSectionList.get(0));
					sixDay.add(timeSectionList.get(1));
					break;
				case 6:
					sixDay.add(timeSectionList.get(0));
					sevenDay.add(timeSectionList.get(1));
					break;
				case 7:
					sevenDay.add(timeSectionList.get(0));
					oneDay.add(timeSectionList.get(1));
					break;
				}
			}
		} else if (!isOverDay && timeSection != null) {
			for (int j = 0; j < days.size(); j++) { // 这一天是星期几
				switch (days.get(j)) {
				case 1:
					oneDay.add(timeSection);
					break;
				case 2:
					twoDay.add(timeSection);
					break;
				case 3:
					threeDay.add(timeSection);
					break;
				case 4:
					fourDay.add(timeSection);
					break;
				case 5:
					fiveDay.add(timeSection);
					break;
				case 6:
					sixDay.add(timeSection);
					break;
				case 7:
					sevenDay.add(timeSection);
					break;
				}
			}
		}
	}

	// 初始化时间/日期选择器
	public void showDateTimePicker(final String type, final int position,
			final int flag, boolean isShowTime, String timeText) {
		// The 500 ms guard keeps a quick second tap from opening two picker dialogs.
		long time = System.currentTimeMillis();
		if (time - mCurrentTime < 500)
			return;
		int mHour = 0;
		int mMinute = 0;
		int year = 0;
		int month = 0;
		int day = 0;
		String[] arr;
		// Splits "HH:mm" into hour and minute. A single leading zero is removed before parsing,
		// and "00" becomes 0, so "08:05" gives hour 8 and minute 5. "-" means unset and skips
		// parsing.
		if (!timeText.equals("-")) {
			arr = timeText.split(":");
			if (arr[0].contains("0") && !arr[0].equals("00")) {
				mHour = Integer.parseInt(arr[0].replaceFirst("^0", ""));
			} else {
				mHour = Integer.parseInt(arr[0]);
			}
			if (arr[1].contains("0") && !arr[1].equals("00")) {
				mMinute = Integer.parseInt(arr[1].replaceFirst("^0", ""));
			} else {
				mMinute = Integer.parseInt(arr[1]);
			}
			if (arr[0].equals("00")) {
				mHour = 0;
			}
			if (arr[1].equals("00")) {
				mMinute = 0;
			}
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(
				R.layout.daytime_select_layout, null);
		timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay()
				.getWidth());
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, false, this);
		wheelMain.screenheight = screenInfo.getHeight();
		// An unset field opens the picker at the current hour and minute. Every call site passes
		// isShowTime true, so only the time wheels are set here.
		if (timeText.equals("-")) {// 没有设置过的，默认当前时间
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			if (isShowTime) {
				wheelMain.setTime(hour, minute);
			} else {
				wheelMain.setDate(year, month, day);
			}
		} else {
			if (isShowTime) {
				wheelMain.setTime(mHour, mMinute);
			} else {
				wheelMain.setDate(year, month, day);
			}

		}
		// The dialog is shown first and its content then replaced with the picker view; it cannot
		// be dismissed by back or an outside tap, only by its two buttons.
		dialog = new AlertDialog.Builder(this).show();
		dialog.setContentView(timepickerview);
		dialog.setCancelable(false);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);

		// The debounce clock starts when the dialog actually appears, not when the tap arrived.
		mCurrentTime = System.currentTimeMillis();
		Button btn = (Button) timepickerview
				.findViewById(R.id.btn_datetime_sure);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 0 writes the begin time and any other value the end time, into the row
				// captured when the picker was opened.
				if (type.equals("nervious")) {
					if (flag == 0) {// 开始时间
						nerviousListData.get(position).TimeSection_BeginTime = wheelMain.getTime();
					} else {
						nerviousListData.get(position).TimeSection_EndTime = wheelMain.getTime();
					}
					mAdapter.notifyDataSetChanged();
				} else if (type.equals("private")) {
					if (flag == 0) {// 开始时间
						privateListData.get(position).TimeSection_BeginTime = wheelMain.getTime();
					} else {
						privateListData.get(position).TimeSection_EndTime = wheelMain.getTime();
					}
					privateAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});

		Button btnCancle = (Button) timepickerview
				.findViewById(R.id.btn_datetime_cancle);
		// Refreshing both adapters makes getView re-enable the begin and end cells that were
		// disabled when the picker opened.
		btnCancle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mAdapter.notifyDataSetChanged();
				privateAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Translates a repeat value for display. The two group labels map to whole phrases, "-" stays
	 * "-", and any other value is split on spaces and translated day by day. A two-day string
	 * gives "Mon Wed " with a trailing space, and an unknown token adds only a space.
	 */
	private String transRepeatToEng(String repeat) {
		String ret = "";
		if (repeat.equals("工作日")) {
			ret += "Weekday";
		} else if (repeat.equals("每天")) {
			ret += "Every day";
		} else if (repeat.equals("-")) {
			ret += "-";
		} else {
			String[] repeatArray = repeat.trim().split(" ");
			for (int i = 0; i < repeatArray.length; i++) {
				ret += transDayToEng(repeatArray[i]) + " ";
			}
		}
		return ret;
	}

	private String transDayToEng(String day) {
		return day.equals("周一") ? "Mon" : day.equals("周二") ? "Tue"
				: day.equals("周三") ? "Wed" : day.equals("周四") ? "Thu"
						: day.equals("周五") ? "Fri" : day.equals("周六") ? "Sat"
								: day.equals("周日") ? "Sun" : "";
	}

	/**
	 * Binds one of the two period lists to its ListView. Type "nervious" reads nerviousListData,
	 * and any other type reads privateListData.
	 */
	private class TimeSectionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mResouce;
		private String type;

		public TimeSectionAdapter(Context context, int textViewResourceId,
				String type) {
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
			this.type = type;
		}

		@Override
		public int getCount() {
			// Returns the live size of the chosen list, so rows added or removed by the handlers
			// show up after notifyDataSetChanged.
			int i = 0;
			if (type.equals("nervious")) {
				if (nerviousListData != null)
					i = nerviousListData.size();
			} else {
				if (privateListData != null)
					i = privateListData.size();
			}
			return i;
		}

		@Override
		public Object getItem(int arg0) {
			return type.equals("nervious") ? nerviousListData.get(arg0)
					: privateListData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled through a ViewHolder stored as the view tag. Every click listener
			// is set again on each bind so it captures the current position and not that of a
			// recycled row.
			if (type.equals("nervious")) {
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(mResouce, null);

					// 根据ID找相应的控件
					holder.timeSectionTitle = (TextView) convertView
							.findViewById(R.id.nervious_title);
					holder.nextTimeSectionTitle = (TextView) convertView
							.findViewById(R.id.nervious_add_flag_txt);
					holder.beginTimeTxt = (TextView) convertView
							.findViewById(R.id.nervious_begin_time_txt);
					holder.endTimeTxt = (TextView) convertView
							.findViewById(R.id.nervious_end_time_txt);
					holder.repeatTimeTxt = (TextView) convertView
							.findViewById(R.id.nervious_repeat_txt);
					holder.beginTime = convertView
							.findViewById(R.id.nervious_begin_time);
					holder.endTime = convertView
							.findViewById(R.id.nervious_end_time);
					holder.repeatTime = convertView
							.findViewById(R.id.nervious_repeat);
					holder.timeSectionDelete = convertView
							.findViewById(R.id.nervious_delete);

					holder.nextFlag = (TextView) convertView
							.findViewById(R.id.nervious_add_flag_txt);
					holder.addNext = convertView.findViewById(R.id.nervious_add);
					holder.nextLayout = convertView
							.findViewById(R.id.nervious_add_flag);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Titles number rows from 1; the add area under a row is labelled with the next
				// number, position + 2.
				holder.timeSectionTitle.setText(mRes.getString(R.string.tssa_nervous_period)
						+ (position + 1));// 周期1,2,3
				holder.nextTimeSectionTitle.setText(mRes.getString(R.string.tssa_nervous_period)
						+ (position + 2));// 周期1,2,3

				holder.beginTimeTxt
						.setText(nerviousListData.get(position).TimeSection_BeginTime);
				// Re-enabled on every bind; the click below disables it while its picker is open,
				// so the next adapter refresh enables it again.
				holder.beginTime.setEnabled(true);
				holder.beginTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDateTimePicker("nervious", position, 0, true,
								holder.beginTimeTxt.getText().toString());
						holder.beginTime.setEnabled(false);
					}
				});

				holder.endTimeTxt
						.setText(nerviousListData.get(position).TimeSection_EndTime);
				holder.endTime.setEnabled(true);
				holder.endTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDateTimePicker("nervious", position, 1, true,
								holder.endTimeTxt.getText().toString());
						holder.endTime.setEnabled(false);
					}
				});
				holder.repeatTimeTxt
						.setText(nerviousListData.get(position).TimeSection_Repeat);
				// In English the stored repeat value is shown translated, while the list keeps the
				// original value for saving and validation.
				if (Utils.isEnglishLanguage(TimeSectionSettingActivity2.this)) {
					holder.repeatTimeTxt
							.setText(transRepeatToEng(nerviousListData.get(
									position).TimeSection_Repeat));
				}

				holder.repeatTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The row and list are recorded before the chooser starts because
						// onActivityResult receives only the chosen days.
						mPosition = position;
						timeSectionType = "nervious";
						Intent i = new Intent();
						i.setClass(getApplicationContext(),
								WeekDayChooseActivity.class);

						i.putExtra(
								"selectedDays",
								nerviousListData.get(position).TimeSection_Repeat);
						startActivityForResult(i, SELECTED_DAYS);

					}
				});

				holder.addNext.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// At most three periods per list; the add is refused at three rows.
						if (mAdapter.getCount() == 3) {
							mDialogHelper.showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_nervous_most_3));
						} else {
							TimeSectionEntity item = new TimeSectionEntity();
							item.TimeSection_BeginTime = "-";
							item.TimeSection_EndTime = "-";
							item.TimeSection_Repeat = "-";
							nerviousListData.add(item);
							mAdapter.notifyDataSetChanged();
						}

					}
				});
				// The add area shows only under the last row, while there are fewer than three
				// rows and that row has begin, end and repeat all set. With two rows and the
				// second complete, it appears under row 2.
				if (position == mAdapter.getCount() - 1
						&& mAdapter.getCount() < 3
						&& !nerviousListData.get(position).TimeSection_BeginTime
								.equals("-")
						&& !nerviousListData.get(position).TimeSection_EndTime
								.equals("-")
						&& !nerviousListData.get(position).TimeSection_Repeat
								.equals("-")) {
					holder.nextLayout.setVisibility(View.VISIBLE);
				} else {
					holder.nextLayout.setVisibility(View.GONE);
				}

				holder.timeSectionDelete.setOnClickListener(new OnClickListener() {// 如果只有一个，给个空的，不能删除了

							@Override
							public void onClick(View arg0) {
								// Deleting the only row resets it to a placeholder instead of
								// emptying the list. Otherwise the row at this bind's position is
								// removed.
								if (mAdapter.getCount() == 1) {// 若只有一个周期，单击删除后就成“空”
									nerviousListData.clear();
									TimeSectionEntity item = new TimeSectionEntity();
									item.TimeSection_BeginTime = "-";
									item.TimeSection_EndTime = "-";
									item.TimeSection_Repeat = "-";
									nerviousListData.add(item);
									mAdapter.notifyDataSetChanged();
								} else {
									nerviousListData.remove(position);
									mAdapter.notifyDataSetChanged();
								}

							}
						});

			} else {
				// The private list follows the same binding rules as the nervous branch, with
				// private view IDs and privateListData.
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(mResouce, null);

					// 根据ID找相应的控件
					holder.timeSectionTitle = (TextView) convertView
							.findViewById(R.id.private_title);
					holder.nextTimeSectionTitle = (TextView) convertView
							.findViewById(R.id.private_add_flag_txt);
					holder.beginTimeTxt = (TextView) convertView
							.findViewById(R.id.private_begin_time_txt);
					holder.endTimeTxt = (TextView) convertView
							.findViewById(R.id.private_end_time_txt);
					holder.repeatTimeTxt = (TextView) convertView
							.findViewById(R.id.private_repeat_txt);
					holder.beginTime = convertView
							.findViewById(R.id.private_begin_time);
					holder.endTime = convertView
							.findViewById(R.id.private_end_time);
					holder.repeatTime = convertView
							.findViewById(R.id.private_repeat);
					holder.timeSectionDelete = convertView
							.findViewById(R.id.private_delete);
					holder.nextFlag = (TextView) convertView
							.findViewById(R.id.private_add_flag_txt);
					holder.addNext = convertView.findViewById(R.id.private_add);
					holder.nextLayout = convertView
							.findViewById(R.id.private_add_flag);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.timeSectionTitle.setText(mRes.getString(R.string.tssa_private_period)
						+ (position + 1));// 周期1,2,3
				holder.nextTimeSectionTitle.setText(mRes.getString(R.string.tssa_private_period)
						+ (position + 2));// 周期1,2,3

				holder.beginTimeTxt
						.setText(privateListData.get(position).TimeSection_BeginTime);
				holder.beginTime.setEnabled(true);
				holder.beginTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDateTimePicker("private", position, 0, true,
								holder.beginTimeTxt.getText().toString());
						holder.beginTime.setEnabled(false);
					}
				});

				holder.endTimeTxt
						.setText(privateListData.get(position).TimeSection_EndTime);
				holder.endTime.setEnabled(true);
				holder.endTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDateTimePicker("private", position, 1, true,
								holder.endTimeTxt.getText().toString());
						holder.endTime.setEnabled(false);
					}
				});

				holder.repeatTimeTxt
						.setText(privateListData.get(position).TimeSection_Repeat);
				if (Utils.isEnglishLanguage(TimeSectionSettingActivity2.this)) {
					holder.repeatTimeTxt
							.setText(transRepeatToEng(privateListData.get(
									position).TimeSection_Repeat));
				}
				holder.repeatTime.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mPosition = position;
						timeSectionType = "private";
						Intent i = new Intent();
						i.setClass(getApplicationContext(),
								WeekDayChooseActivity.class);

						i.putExtra(
								"selectedDays",
								privateListData.get(position).TimeSection_Repeat);
						startActivityForResult(i, SELECTED_DAYS);
					}
				});

				holder.addNext.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (privateAdapter.getCount() == 3) {
							mDialogHelper.showToast(TimeSectionSettingActivity2.this,mRes.getString(R.string.tssa_private_most_3));
						} else {
							TimeSectionEntity item = new TimeSectionEntity();
							item.TimeSection_BeginTime = "-";
							item.TimeSection_EndTime = "-";
							item.TimeSection_Repeat = "-";
							privateListData.add(item);
							privateAdapter.notifyDataSetChanged();
						}

					}
				});
				if (position == privateAdapter.getCount() - 1
						&& privateAdapter.getCount() < 3
						&& !privateListData.get(position).TimeSection_BeginTime
								.equals("-")
						&& !privateListData.get(position).TimeSection_EndTime
								.equals("-")
						&& !privateListData.get(position).TimeSection_Repeat
								.equals("-")) {
					holder.nextLayout.setVisibility(View.VISIBLE);
				} else {
					holder.nextLayout.setVisibility(View.GONE);
				}
				// Deleting the last remaining private row resets it to the "-" placeholder so the
				// list is never empty.
				holder.timeSectionDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (privateAdapter.getCount() == 1) {
							privateListData.clear();
							TimeSectionEntity item = new TimeSectionEntity();
							item.TimeSection_BeginTime = "-";
							item.TimeSection_EndTime = "-";
							item.TimeSection_Repeat = "-";
							privateListData.add(item);
							privateAdapter.notifyDataSetChanged();
						} else {
							privateListData.remove(position);
							privateAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches a row's views; nextTimeSectionTitle and nextFlag are found by the same view ID in
		 * both layouts.
		 */
		class ViewHolder {
			TextView timeSectionTitle;
			TextView nextTimeSectionTitle;
			TextView beginTimeTxt;
			TextView endTimeTxt;
			TextView repeatTimeTxt;
			View beginTime;
			View endTime;
			View repeatTime;
			View timeSectionDelete;
			TextView nextFlag;
			View addNext;
			View nextLayout;
		}
	}


}
