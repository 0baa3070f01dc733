package com.mm.android.hsy.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Hls;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowProtocolHelper;
import com.mm.android.hsy.User;
import com.mm.android.hsy.ui.MainActivity;
import com.mm.android.hsy.ui.VideoPlayBackWithCloudActivity;
import com.mm.android.hsy.widget.PushSeekBar;

/** Playback from the camera tab: the calendar, the day's camera or cloud recordings, playing one. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private CloudServer cloud;

	@Before
	public void setUp() {
		cloud = User.aliceWithACamera();
	}

	@Test
	public void aDayWithCameraRecordingsListsThemAndOnePlaysToItsEnd() {
		// Without markBought the playback button only shows the not-bought toast (see
		// anUnboughtCamera...).
		cloud.markBought("SN0001");
		// Record(channel, start, end), in seconds. Here 10..14 past midnight lists as starting
		// 00:00:10 and lasting 00:00:04.
		ShadowProtocolHelper.device("SN0001").records.add(new ShadowProtocolHelper.Record(0, today() + 10, today() + 14));
		ShadowProtocolHelper.device("SN0001").records.add(new ShadowProtocolHelper.Record(0, today() + 60, today() + 68));
		// recordings waits for exactly 2 rows, so getChildAt(0) and (1) exist.
		GridView list = recordings(openToday(User.startAndLogIn("alice", "secret1")), 2);
		assertEquals("00:00:10", text(list.getChildAt(0), R.id.txt_video_start_time));
		assertEquals("00:00:04", text(list.getChildAt(0), R.id.txt_video_duration));
		assertEquals("00:01:00", text(list.getChildAt(1), R.id.txt_video_start_time));
		assertEquals("00:00:08", text(list.getChildAt(1), R.id.txt_video_duration));

		// the first plays: its progress runs to its end and the screen closes it
		assertEquals(4, playToEnd(play(list, 0)), 1);
	}

	/** Pause holds the picture; a camera recording seeks by reopening it at the chosen time. */
	@Test
	public void pauseHoldsAndTheSeekBarMovesACameraRecording() {
		cloud.markBought("SN0001");
		ShadowProtocolHelper.device("SN0001").records.add(new ShadowProtocolHelper.Record(0, today() + 10, today() + 30));
		Activity player = play(recordings(openToday(User.startAndLogIn("alice", "secret1")), 1), 0);
		final PushSeekBar bar = (PushSeekBar) player.findViewById(R.id.push_pd_seekbar);
		Phone.click(R.id.push_pd_menu_control);
		// The 500 ms let the pause take effect before the held progress is read.
		Phone.run(500);
		float nHeld = bar.getProgress();
		Phone.run(1500);
		// The delta is 0: after 1.5 s more the bar must not have moved at all.
		assertEquals(nHeld, bar.getProgress(), 0);
		// Playback resumes before the seek, so the seek acts on a playing recording.
		Phone.click(R.id.push_pd_menu_control);

		// a drag to three quarters: 15 s into the 20 s
		seekToThreeQuarters(bar);
	}

	/** A camera of another make gives its recording's time in steps: after a seek they count from the chosen time. */
	@Test
	public void aSeekInAnotherMakesRecordingCountsFromTheChosenTime() {
		// 22 characters without the maker's mark "01" at 4..5
		String code = "SN00020000000000000000";
		cloud.addAccount("bob", "13800000002", "secret2");
		cloud.addDevice("bob", code, "Garden", 1);
		cloud.markBought(code);
		ShadowProtocolHelper.device(code).records.add(new ShadowProtocolHelper.Record(0, today() + 10, today() + 30));
		Activity player = play(recordings(openToday(User.startAndLogIn("bob", "secret2")), 1), 0);
		final PushSeekBar bar = (PushSeekBar) player.findViewById(R.id.push_pd_seekbar);
		// The recording plays for a while first, so its stepped time has started counting before
		// the seek.
		Phone.run(1500);
		seekToThreeQuarters(bar);
		// If counting restarted from the recording's start, 1.5 s after the seek would read about
		// 3 s. Counting from the chosen 15 s keeps it within 14 to under 19.
		Phone.run(1500);
		assertTrue(bar.getProgress() >= 14 && bar.getProgress() < 19);
	}

	@Test
	public void aCloudRecordingReportsItsLengthAndPlays() {
		cloud.markBought("SN0001");
		// A 6 s recording on channel 0 starting 30 s past midnight. The list later shows 00:00:06
		// for it.
		String m3u8 = Hls.put(cloud, "SN0001-0", today() + 30, 6);
		// The date is formatted in the default time zone, like today(), so the list shows
		// 00:00:30.
		cloud.addRecord("SN0001", 0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((today() + 30) * 1000)), "", m3u8);
		// the list has no end for it; its length comes from the recording's playlist
		final GridView list = recordings(openToday(User.startAndLogIn("alice", "secret1")), 1);
		assertEquals("00:00:30", text(list.getChildAt(0), R.id.txt_video_start_time));
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return "00:00:06".equals(text(list.getChildAt(0), R.id.txt_video_duration));
			}
		}, 8000));
		assertEquals(6, playToEnd(play(list, 0)), 1);
	}

	@Test
	public void anUnboughtCameraShowsNotBoughtInsteadOfItsRecordings() {
		ShadowProtocolHelper.device("SN0001").records.add(new ShadowProtocolHelper.Record(0, today() + 10, today() + 14));
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		tapPlayback(main);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return main.getString(R.string.oder_remote_nobuy_toast).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 8000));
		// After the toast, half a second more proves no recordings screen opened on top.
		Phone.run(500);
		assertTrue(Phone.top() instanceof MainActivity);
	}

	/** Today 00:00:00, seconds since 1970. */
	public static long today() {
		Calendar c = Calendar.getInstance();
		// Midnight in the default time zone. Milliseconds are left as they are, and the division
		// by 1000 drops them.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * On the camera tab: the first camera's playback button, then today in the calendar once it
	 * is marked; the recordings screen.
	 */
	public static Activity openToday(MainActivity main) {
		tapPlayback(main);
		Activity recorder = Phone.until(RecorderManagerActivity.class, 8000);
		Calendar date = Calendar.getInstance();
		Calendar first = (Calendar) date.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// 7 cells come before the first day, then one blank per weekday before the 1st, with
		// Sunday = 1. A month starting on Wednesday (4), today the 10th: 7 + 3 + 9 = 19.
		final int nPosition = 7 + first.get(Calendar.DAY_OF_WEEK) - 1 + date.get(Calendar.DAY_OF_MONTH) - 1;
		final GridView grid = (GridView) recorder.findViewById(R.id.grid_date);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// The day's mark is visible only once the app knows it has recordings. Tapping
				// earlier would open an empty day.
				return grid.getChildAt(nPosition).findViewById(R.id.img_pic).getVisibility() == View.VISIBLE;
			}
		}, 8000));
		grid.getChildAt(nPosition).findViewById(R.id.btn_backgroud).performClick();
		return recorder;
	}

	private static void tapPlayback(MainActivity main) {
		final Activity cameras = main.getLocalActivityManager().getActivity("0");
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return cameras.findViewById(R.id.camera_playback) != null;
			}
		}, 8000));
		cameras.findViewById(R.id.camera_playback).performClick();
	}

	/** The recordings list once it shows n recordings. */
	public static GridView recordings(Activity recorder, final int n) {
		final GridView list = (GridView) recorder.findViewById(R.id.grid_video_playback);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter's count alone is not enough: the rows must also be laid out, since
				// callers use getChildAt.
				return list.getAdapter().getCount() == n && list.getChildCount() == n;
			}
		}, 8000));
		return list;
	}

	/** Taps the i-th recording; the player screen once it plays. */
	public static Activity play(GridView list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
		Activity player = Phone.until(VideoPlayBackWithCloudActivity.class, 5000);
		final PushSeekBar bar = (PushSeekBar) player.findViewById(R.id.push_pd_seekbar);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// Progress above 0 is taken as the sign that playback really started.
				return bar.getProgress() > 0;
			}
		}, 8000));
		return player;
	}

	/** A drag to three quarters of a 20 s recording: the bar then shows about 15 s. */
	private static void seekToThreeQuarters(final PushSeekBar bar) {
		long t = SystemClock.uptimeMillis();
		// A tap at 75% of the bar's width: down and up at the same x, 10 ms apart. 0.75 of 20 s =
		// 15 s. The range 14 to under 19 allows for play continuing meanwhile.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.75f, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth() * 0.75f, 5, 0));
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() >= 14 && bar.getProgress() < 19;
			}
		}, 5000));
	}

	/** The most progress (seconds) the seek bar showed before the screen closed the playback. */
	public static float playToEnd(final Activity player) {
		final PushSeekBar bar = (PushSeekBar) player.findViewById(R.id.push_pd_seekbar);
		final TextView control = (TextView) player.findViewById(R.id.push_pd_menu_control);
		// The array lets the callback keep a running maximum.
		final float[] most = {0};
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// Kept as a maximum, so a progress reset when playback closes does not lower the
				// result.
				most[0] = Math.max(most[0], bar.getProgress());
				// The end is reached when the control's label is back to "play".
				return player.getString(R.string.video_menu_play).equals(control.getText().toString());
			}
		}, 15000));
		return most[0];
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}
}
