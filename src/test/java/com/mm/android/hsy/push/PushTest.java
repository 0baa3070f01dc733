/*
 * Feeds push messages into the app the way the JPush and GCM services broadcast them, then checks
 * what the app does with each: the notification it posts, the camera and message lists it
 * refreshes, the tab badge, and the screen a tapped notification opens. Each test first changes
 * the fake cloud to match the push, such as an offline device, a new alarm or a system message. It
 * then sends the push through jpush or gcm and polls with waitFor until the app shows the result.
 * payload builds the JSON body, and notification reads back whatever the app last posted under its
 * app_name id.
 */
package com.mm.android.hsy.push;

import static com.mm.android.hsy.ui.MessagesTest.badge;
import static com.mm.android.hsy.ui.MessagesTest.list;
import static com.mm.android.hsy.ui.MessagesTest.messages;
import static com.mm.android.hsy.ui.MessagesTest.rows;
import static com.mm.android.hsy.ui.MessagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.ui.MainActivity;
import com.mm.android.hsy.ui.PushPlayBackActivity;
import com.mm.android.hsy.webservice.UserInfoHelper;

import cn.jpush.android.api.JPushInterface;

/** Pushes as the push service delivers them to the phone, and what the app makes of them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * A fresh fake cloud for each test, holding alice and her camera SN0001; the tests change its
	 * devices, alarms and messages, and read her phone registrations back from it.
	 */
	private CloudServer cloud;

	@Before
	public void setUp() {
		cloud = User.aliceWithACamera();
	}

	/**
	 * The three JPush tests run under the zh-rCN resource qualifier; the GCM test further down
	 * runs without it.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void aStatusPushUpdatesTheCameraAndItsList() throws Exception {
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		// Waits for the camera list to show the channel, so the device is loaded before the push
		// changes it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(main).contains("Front door-1");
			}
		});
		// Marks the device offline at the cloud first, so the cloud agrees with the push that
		// follows.
		cloud.device("SN0001").online = 0;
		// did and cid name the device and the channel (0) that the push is about.
		jpush(payload(-1, 12).put("did", "SN0001").put("cid", 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserInfoHelper.getInstance().getDevice("SN0001").channelList[0].isOnline == 0;
			}
		});
		// The wait above saw the channel go offline; this checks that the device's own flag
		// followed.
		assertEquals(0, UserInfoHelper.getInstance().getDevice("SN0001").isOnline);
		Notification n = notification();
		assertEquals("Camera offline", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("SN0001 went offline", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Resolved from the activity's resources, so the expected text matches the qualifier the
		// test runs under.
		final String offline = main.getString(R.string.device_offline);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(main).contains(offline);
			}
		});
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aSystemPushRaisesItsNotificationAndRefreshesTheList() throws Exception {
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		ListView list = list(messages(main, 2));
		// Starts from an empty list, so the one-row wait below can only pass once the push's
		// message arrives.
		waitFor(rows(list, 0));
		cloud.addSystemMessage("Maintenance", "Down tonight");
		jpush(payload(-1, 20).put("msg", "Down tonight"));
		waitFor(rows(list, 1));
		Notification n = notification();
		assertEquals("System message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Down tonight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the content intent acts as a tap on the notification; it must open a new
		// MainActivity, not bring back main.
		n.contentIntent.send();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.top() instanceof MainActivity && Phone.top() != main;
			}
		});
		final MainActivity opened = (MainActivity) Phone.top();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ExpandableListView) opened.findViewById(R.id.menu_deviceList)).getExpandableListAdapter()
						.getGroupCount() == 1;
			}
		});
		// The reopened screen lands on tab 1, not the first tab.
		assertEquals(1, opened.getTabHost().getCurrentTab());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void anAlarmPushRaisesItsNotificationUpdatesBadgeAndListAndOpensTheAlarm() throws Exception {
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		ListView list = list(messages(main, 0));
		// The alarm list starts empty, so a single row after the push means the pushed alarm was
		// added.
		waitFor(rows(list, 0));
		int id = cloud.addAlarm("SN0001", 0, "0", "");
		jpush(payload(id, 0).put("did", "SN0001").put("cid", 0).put("cname", "Front door-1"));
		waitFor(rows(list, 1));
		waitFor(badge(main, "1"));
		// The newest alarm is at index 0 and carries the pushed id as a string.
		assertEquals(String.valueOf(id), App.getAlarmList().get(0).id);
		Notification n = notification();
		assertEquals("Motion alarm", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The channel name, two spaces, then the alarm's title.
		assertEquals("Front door-1  Motion alarm", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		n.contentIntent.send();
		Activity play = Phone.until(PushPlayBackActivity.class, 10000);
		// The playback screen gets id + 1, not the pushed id: an alarm added as 5 opens with "6".
		assertEquals(String.valueOf(id + 1), play.getIntent().getStringExtra("id"));
		assertEquals("SN0001", play.getIntent().getStringExtra("deviceId"));
	}

	@Test
	public void onAnEnglishPhoneGcmRegistersThePhoneAndDeliversAnAlarm() throws Exception {
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		// The registration broadcast hands the app the id "gcm-1"; the wait below finds the
		// cloud's record under that key, marked subscribed "1".
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-1");
		gcm(registration);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JSONObject reg = cloud.account("alice").phones.get("gcm-1");
				return reg != null && "1".equals(reg.optString("subscribed"));
			}
		});

		int id = cloud.addAlarm("SN0001", 0, "1", "");
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
				payload(id, 1).put("did", "SN0001").put("cid", 0).put("cname", "Front door-1").toString()));
		waitFor(badge(main, "1"));
		Notification n = notification();
		// A GCM-delivered alarm is told apart by the "GCM:" prefix on its ticker text.
		assertEquals("GCM:Area alarm", n.tickerText.toString());
		assertEquals("Front door-1  Area alarm", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void thePushSwitchTurnsPushOffAndOnAtTheCloud() {
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		main.getTabWidget().getChildTabViewAt(3).performClick();
		Phone.run(100);
		Activity more = main.getLocalActivityManager().getActivity("3");
		final CompoundButton push = (CompoundButton) more.findViewById(R.id.config_push_btn_new);
		assertTrue(push.isChecked());
		// The waits below read this object again, so they pass only if the cloud updates this same
		// registration in place.
		final JSONObject reg = cloud.account("alice").phones.values().iterator().next();
		assertEquals("1", reg.optString("subscribed"));

		push.performClick();
		waitFor(subscribed(reg, "0"));
		// Gives the app time to settle between the two taps.
		Phone.run(200);
		push.performClick();
		waitFor(subscribed(reg, "1"));
		assertTrue(push.isChecked());
	}

	private static Callable<Boolean> subscribed(final JSONObject reg, final String state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(reg.optString("subscribed"));
			}
		};
	}

	/** The push's JSON as the cloud sends it. */
	private static JSONObject payload(int id, int type) throws Exception {
		// The time is in whole seconds: 1700000000123 ms becomes 1700000000.
		return new JSONObject().put("id", id).put("type", type).put("time", System.currentTimeMillis() / 1000);
	}

	/** The JPush service hands the app's receiver a custom message. */
	private static void jpush(JSONObject payload) {
		Application app = RuntimeEnvironment.getApplication();
		// The package name as category lets the broadcast reach the app's receiver, and the body
		// travels as a string extra.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, payload.toString()));
	}

	/** The GCM service's broadcast; the phone then runs the intent service the app's receiver starts. */
	private static void gcm(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Grants the app the c2dm SEND permission before the broadcast is sent.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		Phone.run(100);
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks up the notification by this id, so only the latest one the app posted under it is
		// seen.
		return shadowOf(nm).getNotification(com.dh.mm.android.R.string.app_name);
	}
}
