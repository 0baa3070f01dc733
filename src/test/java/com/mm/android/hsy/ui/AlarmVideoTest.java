package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.client.ProtocolDefine;
import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowProtocolHelper;
import com.mm.android.hsy.User;
import com.mm.android.hsy.recorder.PlaybackTest;

/** An alarm in the message list opens the camera's recording around the alarm's time. */
@RunWith(RobolectricTestRunner.class)
public class AlarmVideoTest {
	@Test
	public void anAlarmOpensTheVideoRecordedAroundIt() throws Exception {
		CloudServer cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		cloud.addDevice("alice", "SN0001", "Front door", 2);
		cloud.markBought("SN0001");
		// an alarm of the second channel: only that channel recorded then
		cloud.addAlarm("SN0001", 1, "0", "");
		// The alarm's date is parsed in the default time zone, in seconds like the records.
		long alarm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cloud.account("alice").alarms.get(0).date).getTime() / 1000;
		// Only channel 1 recorded, from 2 s before the alarm to 4 s after: 6 s, which playToEnd
		// must reach.
		ShadowProtocolHelper.device("SN0001").records.add(new ShadowProtocolHelper.Record(1, alarm - 2, alarm + 4));

		MainActivity main = User.startAndLogIn("alice", "secret1");
		// Tab 1 is the messages tab. Its inner activity "0" lists the alarms.
		main.getTabWidget().getChildTabViewAt(1).performClick();
		Activity messages = ((TabMessageActivity) main.getLocalActivityManager().getActivity("1"))
				.getLocalActivityManager().getActivity("0");
		final ListView alarms = (ListView) messages.findViewById(R.id.list_view);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a real alarm row, one with a date view, not just any child.
				return alarms.getChildCount() > 0 && alarms.getChildAt(0).findViewById(R.id.message_alarm_date) != null;
			}
		}, 8000));
		assertTrue(Phone.texts(messages).contains("Front door-2"));
		alarms.performItemClick(alarms.getChildAt(0), 0, 0);

		// the alarm's picture first; its video button plays the recording that holds the alarm
		Activity alarmScreen = Phone.until(PushPlayBackActivity.class, 5000);
		Phone.click(R.id.title_right);
		assertEquals(6, PlaybackTest.playToEnd(alarmScreen), 1);
	}

	/** The alarm window's length in seconds, also across the turn of a month. */
	@Test
	public void theAlarmWindowSpansTheTurnOfAMonth() {
		// The later time comes first. From 23:59:53 on Jan 31 to midnight is 7 s, plus 58 s into
		// Feb 1: 65.
		assertEquals(65, ProtocolDefine.getDifSeconds(new AVP_Time(2015, 2, 1, 0, 0, 58, 0), new AVP_Time(2015, 1, 31, 23, 59, 53, 0)));
	}
}
