/*
 * Checks the mobile-data traffic feature. A monthly limit set in the settings tab is stored in the
 * "shadow_traffic" preferences. Byte counts supplied through ShadowPhoneTrafficStats cross that
 * limit and raise a system-alert dialog. The tests also check that a new month keeps the limit and
 * that the usage chart survives a one-day month. statisticsWithALimitOf2MB does the shared login
 * and limit setup, and alert finds the alarm dialog by its confirm button.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Process;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mm.android.gzyd.R;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowPhoneTrafficStats;
import com.mm.android.hsy.User;
import com.mm.android.hsy.widget.TrafficAnalysis;

/** Traffic on mobile data: counted against the monthly limit the user sets, with its alert. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
	/**
	 * One megabyte in bytes, for setting traffic counts and checking the stored limit.
	 */
	private static final long MB = 1024 * 1024;

	@Test
	public void trafficOverTheLimitRaisesTheAlert() {
		Host.cloud().addAccount("alice", "13800000001", "secret1");
		Host.cloud().addDevice("alice", "SN0001", "Front door", 1);
		MainActivity main = User.startAndLogIn("alice", "secret1");
		// no limit yet: the setting opens over the statistics
		User.tab(main, 3).findViewById(R.id.config_traffic).performClick();
		Activity setting = Phone.until(TrafficSettingActivity.class, 5000);
		// The 2 entered is in megabytes: aNewMonthKeepsTheLimit reads the stored max as 2 * MB.
		User.type(setting, R.id.traffic_setting_text, "2");
		Phone.click(R.id.traffic_setting_btn);
		Phone.until(TrafficShowActivity.class, 5000);

		// the phone counts 1.5 MB, then 2.5 MB for the app on mobile data
		ShadowPhoneTrafficStats.setUidBytes(Process.myUid(), MB / 2, MB);
		// Gives the app 3.5 s of running at 1.5 MB, during which no alert may show.
		Phone.run(3500);
		assertFalse(alert());
		ShadowPhoneTrafficStats.setUidBytes(Process.myUid(), MB, 3 * MB / 2);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return alert();
			}
		}, 12000));
		Dialog alert = ShadowDialog.getLatestDialog();
		// The alert uses the system-alert window type, not an activity dialog.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, alert.getWindow().getAttributes().type);
		alert.findViewById(R.id.traffic_alarm_confirm).performClick();
		assertFalse(alert.isShowing());
		// Confirming clears firstAlarm, whose default of true means it was never set.
		assertFalse(main.getSharedPreferences("shadow_traffic", 0).getBoolean("firstAlarm", true));
	}

	@Test
	public void aNewMonthKeepsTheLimit() {
		MainActivity main = statisticsWithALimitOf2MB();
		SharedPreferences traffic = main.getSharedPreferences("shadow_traffic", 0);
		// A stale month makes the app see a new month on its next run.
		traffic.edit().putString("month", "2000-01").commit();
		Phone.run(3500);
		// The default is the stale month itself, so a removed key also fails this check.
		assertFalse("2000-01".equals(traffic.getString("month", "2000-01")));
		assertEquals(2 * MB, traffic.getLong("max", 0));
	}

	/** On the first of a month the chart has one day, and pressing its right handle redraws it. */
	@Test
	public void theChartOfTheFirstDayOfAMonthTakesAPressOnItsRightHandle() {
		statisticsWithALimitOf2MB();
		Phone.click(R.id.traffic_analysis);
		TrafficAnalysis chart = (TrafficAnalysis) Phone.until(TrafficAnalysisActivity.class, 5000).findViewById(R.id.traffic_analysis);
		Phone.run(200);
		// A single day of usage, as on the first of a month. Drawing first lays out the handle
		// rectangles.
		chart.setDayUsed(new ArrayList<Integer>(Arrays.asList(3)));
		Bitmap screen = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(screen));
		// The handle's bounds are read from the private field mRightRectF. The test passes if the
		// press and the redraw throw nothing.
		RectF handle = ReflectionHelpers.getField(chart, "mRightRectF");
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY(), 0));
		chart.draw(new Canvas(screen));
	}

	/** Logs in and sets a 2 MB monthly limit, which opens the statistics. */
	private static MainActivity statisticsWithALimitOf2MB() {
		Host.cloud().addAccount("alice", "13800000001", "secret1");
		MainActivity main = User.startAndLogIn("alice", "secret1");
		User.tab(main, 3).findViewById(R.id.config_traffic).performClick();
		User.type(Phone.until(TrafficSettingActivity.class, 5000), R.id.traffic_setting_text, "2");
		Phone.click(R.id.traffic_setting_btn);
		Phone.until(TrafficShowActivity.class, 5000);
		return main;
	}

	private static boolean alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The traffic alarm dialog is recognised by its confirm button, whichever dialog came
		// latest.
		return d != null && d.isShowing() && d.findViewById(R.id.traffic_alarm_confirm) != null;
	}
}
