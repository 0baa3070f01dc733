/*
 * Shows a countdown of the time left on a device's one-time scene and lets the user pick a new end
 * time. On creation, a worker thread calls getDeviceScene with the fixed IP, Port and DeviceID. On
 * success it loads the remaining count into mlCount and starts the timer. A daemon Timer posts
 * TIME_RECORD every second to the main-thread handler, which decrements mlCount and shows it as
 * three colon-separated fields. The picker's confirm button calls setOnceDeviceScene from now
 * until the chosen time, then reloads the count the same way. mlCount is written by workers and
 * decremented on the main thread.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.wheelview.ScreenInfo;
import com.mm.android.hsy.wheelview.WheelMain;
import com.mm.android.hsy.widget.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TestTimeRecordActivity extends BaseFragmentActivity {
	private ProgressDialog mProgressDialog;
	private Thread mNetThread;
	private DialogHelper mDialogHelper;
	private WheelMain wheelMain;
	private AlertDialog dialog;
	private String IP = "203.0.113.246";
	private int Port = 9202;
	private String DeviceID = "YZC3CW06400008";
	private Timer timer = null;
	private TimerTask task = null;
	private TimeHandler mTimeHandler = new TimeHandler();
	TextView timeTextView;
	/**
	 * -1 means no count has been loaded yet. StartRecordTime only runs the timer when the count is
	 * above 0.
	 */
	int mlCount = -1;
	private static final int TIME_RECORD = 1000;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_RECORD:

				// Each tick lowers the count by one. At 0 or below, the timeout toast shows, the
				// timer stops and the count is clamped to 0, so the display ends at 00:00:00.
				if ((--mlCount) <= 0) {
					Toast.makeText(getApplicationContext(),
							R.string.ttra_timeout, 3000).show();
					// countdown finished, stop ticking
					StopRecordTime();
					mlCount = 0;
				}
				// Splits the count into three fields, each padded to two digits when below 10. For
				// mlCount 3725: iSec = 62, which is at least 60, so iHour = 1 and iSec = 2. iMin =
				// 3725 % 60 = 5, giving "01:02:05".
				int iSec = (mlCount / 60);
				int iHour = 0;
				if (iSec >= 60) {
					iHour = iSec / 60;
					iSec = iSec % 60;
				}
				int iMin = mlCount % 60;
				String strTime = ((iHour < 10) ? ("0" + iHour) : iHour) + ":"
						+ ((iSec < 10) ? ("0" + iSec) : iSec) + ":"
						+ ((iMin < 10) ? ("0" + iMin) : iMin);
				timeTextView.setText(strTime);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_record);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initUI();

		if (mNetThread == null || mNetThread.isAlive() == false) {
			cancelThread();
			DialogHelper.instance().showProgressDialog(this, false);
			mNetThread = new Thread() {
				@Override
				public void run() {
					try {
						boolean bSucceed = mTimeHandler.getDeviceScene(IP,
								Port, DeviceID);
						if (bSucceed) {
							// get the time left
							mlCount = mTimeHandler.getTimeRecord_New();
							// A count of 0 or less leaves the timer stopped. Stop is called before
							// start because StartRecordTime does nothing while a timer already
							// exists.
							if (mlCount > 0) {
								StopRecordTime();
								StartRecordTime();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					DialogHelper.instance().dismissProgressDialog();

				}
			};
			mNetThread.start();
		}

	}

	@Override
	protected void onDestroy() {
		// Waits for any running worker to end, then stops the timer and removes queued ticks so
		// the text is not updated after destroy.
		cancelThread();
		StopRecordTime();
		handler.removeMessages(TIME_RECORD);
		super.onDestroy();
	}

	private void initUI() {
		initTitle();

		timeTextView = (TextView) findViewById(R.id.time_txt);
		TextView selectTime = (TextView) findViewById(R.id.select_time);
		selectTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimePicker(0);
			}
		});

	}

	private void initTitle() {
		View left = findViewById(R.id.title_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});
		TextView textView = (TextView) findViewById(R.id.title_center);
		textView.setText(R.string.about_title);

	}

	/**
	 * join blocks the calling thread until the worker ends. If interrupted, the reference is kept.
	 * Callers that first check isAlive() == false get an immediate return; onDestroy and exit may
	 * wait.
	 */
	private void cancelThread() {
		if (null != mNetThread) {
			try {
				mNetThread.join();
				mNetThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only when no timer exists and the count is positive. The first tick comes after 1 s,
	 * then one follows every 1 s.
	 */
	private void StartRecordTime() {
		if ((null == timer) && (mlCount != -1) && (mlCount > 0)) {
			if (null == task) {
				task = new TimerTask() {
					@Override
					public void run() {
						// the task will be executed on the background thread
						handler.sendEmptyMessage(TIME_RECORD);
					}
				};
			}
			timer = new Timer(true); // request the task executed daemon thread
			timer.schedule(task, 1000, 1000);
		}
	}

	private void StopRecordTime() {
		// A cancelled TimerTask cannot be scheduled again, so both the task and the timer are
		// nulled and the next StartRecordTime builds fresh ones. With nothing running, this does
		// nothing.
		if (null != task) {
			task.cancel();
			task = null;
		}

		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	private void exit() {
		cancelThread();
		finish();
	}

	public void showDateTimePicker(int buttonID) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.main_activity_daytime_select_layout, null);
		timepickerview.setMinimumWidth(getWindowManager().getDefaultDisplay()
				.getWidth());
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true, this);
		wheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// The wheel starts at the current hour and minute.
		wheelMain.setTime(hour, minute);

		// show() runs before setContentView, so the picker view replaces the alert's own layout.
		dialog = new AlertDialog.Builder(this).show();
		dialog.setContentView(timepickerview);
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		Button btn = (Button) timepickerview.findViewById(R.id.btn_sure);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The begin time is now, formatted "yyyy-MM-dd HH:mm:ss", and the end time comes
				// from the wheel. If a worker is still alive, nothing is sent and the dialog stays
				// open.
				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				final String beginTime = dateformat.format(new Date());
				final String endTime = wheelMain.getCustomTime();

				if (mNetThread == null || mNetThread.isAlive() == false) {
					cancelThread();
					DialogHelper.instance().showProgressDialog(
							TestTimeRecordActivity.this, false);
					mNetThread = new Thread() {
						@Override
						public void run() {
							try {
								// The result of setOnceDeviceScene is not checked, and the count
								// is reloaded from getDeviceScene either way. An exception in any
								// step skips the rest, but the progress dialog is still dismissed.
								mTimeHandler.setOnceDeviceScene(IP, Port,
										DeviceID, beginTime, endTime, "private");
								boolean bSucceed = mTimeHandler.getDeviceScene(IP,
										Port, DeviceID);
								if (bSucceed) {
									// get the time left
									mlCount = mTimeHandler
											.getTimeRecord_New();
									if (mlCount > 0) {
										StopRecordTime();
										StartRecordTime();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							DialogHelper.instance().dismissProgressDialog();

						}
					};
					mNetThread.start();
					dialog.dismiss();
				}

			}

		});
		Button btn_cancle = (Button) timepickerview
				.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}
}
