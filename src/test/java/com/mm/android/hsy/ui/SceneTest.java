/*
 * Covers three scene features: arming an old-version camera from the camera tab and seeing it
 * still armed after a relaunch unlocked by gesture, the quick switch that sets normal mode and
 * shows a countdown, and the weekly schedule edited from the detail, saved to the camera and read
 * back. Camera state is set and read through ShadowProtocolHelper and the cloud double, and setUp
 * gives alice the camera SN0001.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowProtocolHelper;
import com.mm.android.hsy.User;
import com.mm.android.hsy.wheelview.WheelView;
import com.way.pattern.UnlockGesturePasswordActivity;

/** Arming, the scene quick switch on the camera tab and the weekly scene schedule. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	private CloudServer cloud;

	@Before
	public void setUp() {
		cloud = User.aliceWithACamera();
	}

	@Test
	public void theCameraTabArmsAnOldCameraAndALaterStartShowsItArmed() {
		// Marks the camera as an old version; arming it is expected to set both guard flags 0 and
		// 1 on the camera.
		cloud.device("SN0001").oldVersion = true;
		Phone.launch();
		Phone.until(LoginActivity.class, 5000);
		// Remember is ticked before the first login, so the relaunch below is expected to open the
		// gesture unlock instead of the login screen.
		Phone.click(R.id.login_remember);
		Activity tab = User.logInFirstTime("alice", "secret1").getLocalActivityManager().getActivity("0");
		// Lets the camera tab show the camera before the arm button is tapped.
		Phone.run(1000);
		tab.findViewById(R.id.device_defend_on).performClick();
		assertTrue(User.toasted(tab.getString(R.string.alarm_open_success), 5000));
		assertTrue(ShadowProtocolHelper.device("SN0001").guard[0]);
		assertTrue(ShadowProtocolHelper.device("SN0001").guard[1]);

		Phone.launch();
		// Drawing User.PATTERN unlocks the app to the main screen.
		User.draw(Phone.until(UnlockGesturePasswordActivity.class, 5000).findViewById(R.id.gesturepwd_unlock_lockview), User.PATTERN);
		final Activity later = Phone.until(MainActivity.class, 8000).getLocalActivityManager().getActivity("0");
		// Armed shows as the on button's sc_left_pressed background; the button may still be null
		// while the tab is being built.
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				View on = later.findViewById(R.id.device_defend_on);
				return on != null && Shadows.shadowOf(on.getBackground()).getCreatedFromResId() == R.drawable.sc_left_pressed;
			}
		}, 8000));
	}

	@Test
	public void theQuickSwitchSetsNormalForAMinuteAndCountsDown() throws Exception {
		// One everyday rule covering the whole day, so the tab first shows the text for every
		// period being in one status.
		ShadowProtocolHelper.setSceneRules("SN0001", new JSONArray().put(new JSONObject().put("Mode", "nervous")
				.put("Period", "everyday").put("BeginTime", "00:00:00").put("EndTime", "23:59:59")));
		final Activity tab = cameraTab();
		final TextView scene = (TextView) tab.findViewById(R.id.device_mode_time);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return tab.getString(R.string.tca_all_period_is_this_status).equals(scene.getText().toString());
			}
		}, 8000));
		// The quick switch; the scene text then has to start with the mode-time label followed by
		// the countdown text the test expects.
		tab.findViewById(R.id.btn_switch_mode).performClick();
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return scene.getText().toString().startsWith(tab.getString(R.string.device_mode_time) + "0天00小时00分");
			}
		}, 8000));
		// The camera's current mode is now normal, and the cloud's rule list has a once-only
		// normal rule at index 7.
		assertEquals("normal", new JSONObject(ShadowProtocolHelper.GetDeviceSceneNow("", 0, "SN0001", "")).getString("Mode"));
		JSONArray rules = new JSONObject(cloud.device("SN0001").sceneRule).getJSONArray("Rule");
		assertEquals("once", rules.getJSONObject(7).getString("Period"));
		assertEquals("normal", rules.getJSONObject(7).getString("Mode"));
	}

	@Test
	public void theScheduleFromTheCameraDetailIsSavedAndReadBack() throws Exception {
		User.startAndLogIn("alice", "secret1");
		User.openCameraDetail("Front door-1");
		Phone.click(R.id.cam_time_layout);
		final TimeSectionSettingActivity2 schedule = Phone.until(TimeSectionSettingActivity2.class, 5000);
		Phone.run(500);
		// The nervous tab; its first row is set to 20:00 to 22:30 and then given repeat days.
		Phone.click(R.id.nervious_btn);
		ListView rows = (ListView) schedule.findViewById(R.id.nervious_listview);
		pickTime(rows, R.id.nervious_begin_time, 20, 0);
		pickTime(rows, R.id.nervious_end_time, 22, 30);
		rows.getChildAt(0).findViewById(R.id.nervious_repeat).performClick();
		WeekDayChooseActivity days = Phone.until(WeekDayChooseActivity.class, 5000);
		ListView week = (ListView) days.findViewById(R.id.weekday_listView);
		Phone.run(100);
		// Items 0 and 2, which the saved rules below show as Monday and Wednesday.
		week.performItemClick(week.getChildAt(0), 0, 0);
		week.performItemClick(week.getChildAt(2), 2, 2);
		Phone.click(R.id.title_left);
		Phone.until(TimeSectionSettingActivity2.class, 5000);
		Phone.run(500); // the list is drawn again before the user taps save
		// Saving writes two rules, one for each chosen day, with the same mode and times.
		Phone.click(R.id.title_right);
		assertTrue(User.toasted(schedule.getString(R.string.tssa_set_success), 8000));
		JSONArray rules = ShadowProtocolHelper.device("SN0001").sceneRules;
		assertEquals(2, rules.length());
		for (int i = 0; i < 2; i++) {
			assertEquals("nervous", rules.getJSONObject(i).getString("Mode"));
			assertEquals("20:00:00", rules.getJSONObject(i).getString("BeginTime"));
			assertEquals("22:30:00", rules.getJSONObject(i).getString("EndTime"));
		}
		assertEquals("Monday", rules.getJSONObject(0).getString("Period"));
		assertEquals("Wednesday", rules.getJSONObject(1).getString("Period"));
		// read back from the camera: one row for both days
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(schedule).contains("Mon Wed");
			}
		}, 5000));
	}

	/** Taps the row's time and turns the picker's wheels to hour:minute. */
	private static void pickTime(ListView rows, int id, int hour, int minute) {
		// Waits for the rows to be drawn and works on the first one; wheel indexes equal the
		// values, so hour 20 and minute 0 are saved as 20:00:00.
		Phone.run(600);
		rows.getChildAt(0).findViewById(id).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hours)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(minute);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		Phone.run(100);
	}

	/** Logs in; the camera tab once its first camera is shown. */
	private static Activity cameraTab() {
		// Phone.run gives the tab time to show the camera; the tab is the main screen's activity
		// "0".
		MainActivity main = User.startAndLogIn("alice", "secret1");
		Activity tab = main.getLocalActivityManager().getActivity("0");
		Phone.run(1000);
		return tab;
	}
}
