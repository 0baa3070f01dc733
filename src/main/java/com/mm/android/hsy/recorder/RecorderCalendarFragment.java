/*
 * Shows a month calendar of days that have recordings for one device channel, inside
 * RecorderManagerActivity. Each month shown starts a worker thread. The thread fetches a cloud
 * marker string when the channel supports cloud storage and the device's local bitmap when the
 * device is online, then merges them with combineMarkers. It posts the result to the handler,
 * which drops replies from outdated requests by sequence number. Tapping a day or the background
 * hands control back to the activity, and onDestroy clears the handler under a lock so late
 * threads post nothing.
 */
package com.mm.android.hsy.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.mm.android.client.ProtocolHelper;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.adapter.CalendarAdapter;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RecorderCalendarFragment extends Fragment implements OnClickListener {
	private View mainView;
	private GridView gridView_calendar;
	private CalendarAdapter adapter;
	private TextView dateText;
	private Button lastMonth, btn_bg, nextMonth;
	private ProgressBar proLoading;
	private String deviceCode;
	private DeviceInfo info;
	private RecorderManagerActivity baseActivity;
	private String channelId = "";
	private int channelNum = 0;
	/**
	 * Lock shared by the worker threads and onDestroy; it guards the handler reference.
	 */
	private Object clock = new Object();
	private Handler handler;
	private final int INITADAPTER = 1000;
	private final int DATA_BACK = 1001;
	/**
	 * Incremented on each request and echoed back in arg2, so only the newest month's reply
	 * updates the view.
	 */
	private int requestSeq = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a RecorderManagerActivity or this cast throws ClassCastException.
		baseActivity = (RecorderManagerActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments with "deviceCode"; "channelId" defaults to 0.
		deviceCode = (String) getArguments().getString("deviceCode");
		info = UserInfoHelper.getInstance().getDevice(deviceCode);
		// For an unknown device the handler stays null, and getData returns at once, so the grid
		// never receives an adapter or markers.
		if (info != null) {
			channelNum = getArguments().getInt("channelId", 0);
			channelId = String.valueOf(channelNum);
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case INITADAPTER:
						gridView_calendar.setAdapter(adapter);
						break;
					case DATA_BACK:
						// Rapid month taps start overlapping threads; a reply whose seq is not the
						// latest is ignored and leaves the spinner visible for the newer request.
						if (msg.arg2 != requestSeq) {
							break;
						}
						proLoading.setVisibility(View.GONE);
						int code = msg.arg1;
						// A marker string with no "1" means no day has a recording, so a toast is
						// shown instead of markers.
						if (!msg.obj.toString().contains("1")) {
							Toast.makeText(getActivity(), R.string.pb_no_record, Toast.LENGTH_SHORT).show();
						} else {
							adapter.setMarkers(msg.obj.toString());
						}
						break;
					}
				}
			};
		}
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.view_calendar_recorder, container, false);
		btn_bg = (Button) mainView.findViewById(R.id.btn_bg);
		gridView_calendar = (GridView) mainView.findViewById(R.id.grid_date);
		lastMonth = (Button) mainView.findViewById(R.id.btn_last);
		nextMonth = (Button) mainView.findViewById(R.id.btn_next);
		dateText = (TextView) mainView.findViewById(R.id.txt_date);
		proLoading = (ProgressBar) mainView.findViewById(R.id.pro_loading);
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new CalendarAdapter(getActivity());
		dateText.setText(getStrFromCalendar(adapter.getShowCalendar()));
		setListener();
		getData();
		if (handler != null) {
			// The adapter is attached to the grid 80 ms later through the handler rather than
			// right away.
			handler.sendEmptyMessageDelayed(INITADAPTER, 80);
		}
	}

	private void getData() {
		if (info == null) {
			return;
		}
		proLoading.setVisibility(View.VISIBLE);
		// The sequence number is captured before the thread starts, so the reply identifies its
		// own request.
		final int seq = ++requestSeq;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String localData = null;
				String cloudData = "";
				String localBitmap = "";
				int code = -1;
				// channelNum must be a valid index into channelList.
				if (Utils.isSupportCloud(info.channelList[channelNum])) {
					// Calendar.MONTH is zero-based, so January (0) is sent as 1.
					cloudData = RecorderManager.getInstance().getCloudRecordBitmap(deviceCode, channelId, adapter.getShowCalendar().get(Calendar.YEAR), adapter.getShowCalendar().get(Calendar.MONTH)+1);
					Log.d("25845", "cloud recorders: " + cloudData);
				}
				if (info.isOnline == 1) {
					// The local bitmap is asked for only when the device is online; otherwise
					// localData stays null and is skipped.
					localData = getRecordBitmap(deviceCode, channelId);
				}
				if (!TextUtils.isEmpty(localData)) {
					try {
						JSONObject jo = new JSONObject(localData);
						code = jo.getInt("StateCode");
						// Only StateCode 200 yields a bitmap; any other code leaves localBitmap
						// empty, so only cloud markers are merged.
						if (code == 200) {
							localBitmap = jo.getString("Bitmap");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				cloudData = RecorderManager.combineMarkers(cloudData, localBitmap);
				// Holding the lock means onDestroy cannot clear the handler between the null check
				// and sendMessage.
				synchronized (clock) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(DATA_BACK, code, seq, cloudData));
					}
				}
			}
		}).start();
	}

	private String getRecordBitmap(String deviceId, String channelId) {
		// The month is sent before the year, both as strings, with the month one-based.
		return ProtocolHelper.GetRecordBitmap(info.DMSIp, info.DMSPort, deviceId, channelId, adapter.getShowCalendar().get(Calendar.MONTH) + 1 + "", adapter.getShowCalendar().get(Calendar.YEAR) + "");
	}

	private void setListener() {
		btn_bg.setOnClickListener(this);
		lastMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		adapter.setOnClickDateListener(new CalendarAdapter.OnClickDateListener() {

			@Override
			public void clickDateItem(int position) {
				// Null items are ignored, so only real dates close the calendar.
				Object object = adapter.getItem(position);
				if (object != null) {
					Calendar calendar = (Calendar) object;
					baseActivity.closeCalendarFragment(calendar);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (adapter != null) {
				// Moving forward stops at the current month, so a future month is never requested.
				if (adapter.getShowCalendar().get(Calendar.YEAR) == adapter.getCurrentCalendar().get(Calendar.YEAR) && adapter.getShowCalendar().get(Calendar.MONTH) == adapter.getCurrentCalendar().get(Calendar.MONTH)) {
					Toast.makeText(getActivity(), R.string.pb_next_month_no, Toast.LENGTH_SHORT).show();
					break;
				}
				adapter.changeMonth(1);
				dateText.setText(getStrFromCalendar(adapter.getShowCalendar()));
				getData();
			}
			break;
		case R.id.btn_last:
			if (adapter != null) {
				adapter.changeMonth(-1);
				dateText.setText(getStrFromCalendar(adapter.getShowCalendar()));
				getData();
			}
			break;
		case R.id.btn_bg:
			// Passing null closes the calendar without choosing a date.
			baseActivity.closeCalendarFragment(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the year, the year label, the one-based month and the month label; MONTH 0 is shown as
	 * 1.
	 */
	private StringBuffer getStrFromCalendar(Calendar calendar) {
		StringBuffer sb = new StringBuffer();
		sb.append(calendar.get(Calendar.YEAR));
		sb.append(getString(R.string.common_title_year));
		sb.append(calendar.get(Calendar.MONTH) + 1);
		sb.append(getString(R.string.common_title_month));
		return sb;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (clock) {
			handler = null;
		}
	}
}
