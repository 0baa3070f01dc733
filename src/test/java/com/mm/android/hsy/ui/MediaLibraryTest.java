/*
 * Tests the media tab on files the app itself saved. Before each test, setUp plays a recorded
 * camera clip, records at least 2.5 s of it to a .dav file with a .jpg thumbnail, and opens the
 * media tab. One test plays that file and measures the shown start and end times. Another saves it
 * as MP4 and compares the MP4's sample count with the DHAV picture headers in the .dav. The last
 * fills a folder with 2000 pictures and checks that logging out does not wait for every thumbnail.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowProtocolHelper;
import com.mm.android.hsy.User;
import com.mm.android.hsy.recorder.PlaybackTest;
import com.mm.android.hsy.recorder.RecorderManagerActivity;
import com.way.pattern.UnlockGesturePasswordActivity;

/** The media tab: what the app saved on the phone, played back or saved as MP4. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
	/**
	 * The logged-in main screen from setUp. Tab "2" of its local activity manager is the media tab
	 * that every test uses.
	 */
	private MainActivity main;
	/** the recording the app saved, .dav */
	private File saved;

	/** While a camera recording plays, the record button saves 2.5 s or more of it on the phone. */
	@Before
	public void recordFromPlayback() {
		CloudServer cloud = User.aliceWithACamera();
		cloud.markBought("SN0001");
		long today = PlaybackTest.today();
		// Gives SN0001 one stored record of today, from today + 10 to today + 20, for playback to
		// find.
		ShadowProtocolHelper.device("SN0001").records.add(new ShadowProtocolHelper.Record(0, today + 10, today + 20));
		main = User.startAndLogIn("alice", "secret1");
		// Opens today's list, expects exactly one recording and plays the first.
		PlaybackTest.play(PlaybackTest.recordings(PlaybackTest.openToday(main), 1), 0);
		Phone.click(R.id.preview_menu_record);
		Phone.run(2500);
		Phone.click(R.id.preview_menu_record);
		// Two backs leave playback and the recorder list and return to the main screen.
		Phone.click(R.id.title_left);
		Phone.until(RecorderManagerActivity.class, 5000);
		Phone.click(R.id.title_left);
		Phone.until(MainActivity.class, 5000);

		// Recordings are stored under HSWX/record/<user>/<today as yyyy-MM-dd>.
		File day = new File(Environment.getExternalStorageDirectory(), "HSWX/record/alice/"
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		File[] davs = day.listFiles();
		for (File f : davs) {
			// The saved clip is the file ending _video_Front door-1.dav, named after the camera.
			// If several match, the last one listed wins.
			if (f.getName().endsWith("_video_Front door-1.dav")) {
				saved = f;
			}
		}
		// The recording and its same-named .jpg thumbnail must both be non-empty.
		assertTrue(saved.length() > 0 && new File(saved.getPath().replace(".dav", ".jpg")).length() > 0);
		main.getTabWidget().getChildTabViewAt(2).performClick();
	}

	@Test
	public void aSavedRecordingPlaysFromTheLibrary() {
		thumbnail().performClick();
		final Activity file = Phone.until(VideoPlayBackFileActivity.class, 5000);
		Phone.click(R.id.playback_play);
		final TextView at = (TextView) file.findViewById(R.id.playback_startTime);
		final TextView end = (TextView) file.findViewById(R.id.playback_endTime);
		// A one-element array, so the anonymous Callable can record a value across polls.
		final String[] first = {null};
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				// Remembers the first start time other than 00:00:00, then waits until the start
				// time reaches the end time, meaning the whole file has played.
				if (first[0] == null && !"00:00:00".equals(at.getText().toString())) {
					first[0] = at.getText().toString();
				}
				return first[0] != null && at.getText().toString().equals(end.getText().toString());
			}
		}, 10000));
		// it ran from where the recording began to where it stopped, at least the 2.5 s between the taps
		int nLength = seconds(end.getText().toString()) - seconds(first[0]);
		assertTrue("length " + nLength, nLength >= 2 && nLength < 10);
	}

	@Test
	public void savingAsMp4WritesTheFile() throws Exception {
		// edit, "Select", tick the recording, save
		Activity media = main.getLocalActivityManager().getActivity("2");
		media.findViewById(R.id.title_right).performClick();
		AdapterView<?> menu = (AdapterView<?>) shadowOf(media.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dropdown_lv);
		menu.performItemClick(null, 1, 1);
		Phone.run(200);
		thumbnail().performClick();
		Phone.run(200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_saveVideo).getVisibility());
		main.findViewById(R.id.btn_saveVideo).performClick();
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return main.getString(R.string.media_save_finish).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 8000));

		// an MP4 of the recording's pictures: ftyp first, one sample per picture
		File mp4 = new File(Environment.getExternalStorageDirectory(), "SJKP/" + saved.getName().replace(".dav", ".mp4"));
		byte[] b = Files.readAllBytes(mp4.toPath());
		// Bytes 4 to 7 of an MP4 hold the type of its first box, which must be ftyp.
		assertEquals("ftyp", new String(b, 4, 4, "US-ASCII"));
		int nPictures = 0;
		byte[] dav = Files.readAllBytes(saved.toPath());
		for (int i = 0; i + 4 < dav.length; i++) {
			// Counts each DHAV tag whose following byte has the high nibble 0xE, which the test
			// takes as one picture.
			if (dav[i] == 'D' && dav[i + 1] == 'H' && dav[i + 2] == 'A' && dav[i + 3] == 'V' && (dav[i + 4] & 0xF0) == 0xE0) {
				nPictures++;
			}
		}
		// ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of the stsz
		// type.
		String text = new String(b, "ISO-8859-1");
		int nStsz = text.indexOf("stsz");
		assertTrue(nPictures > 25);
		// In the stsz box, the type is followed by 4 bytes of version and flags and 4 of sample
		// size, so bytes +12 to +15 hold the big-endian sample count. For example, 00 00 00 1E
		// gives 30.
		assertEquals(nPictures, ((b[nStsz + 12] & 0xFF) << 24) | ((b[nStsz + 13] & 0xFF) << 16) | ((b[nStsz + 14] & 0xFF) << 8)
				| (b[nStsz + 15] & 0xFF));
	}

	/** Logging out while the media tab still makes thumbnails of many pictures does not wait for them all. */
	@Test
	public void loggingOutDoesNotWaitForEveryThumbnail() throws Exception {
		// A sibling day folder next to today's, in the same user's record folder.
		File pictures = new File(saved.getParentFile().getParentFile(), "2020-01-01");
		pictures.mkdirs();
		byte[] jpg = Files.readAllBytes(new File(saved.getPath().replace(".dav", ".jpg")).toPath());
		// 2000 copies of the saved thumbnail give the media tab far more pictures than it can
		// process before logout.
		for (int i = 0; i < 2000; i++) {
			Files.write(new File(pictures, i + ".jpg").toPath(), jpg);
		}
		// Relaunching goes through the gesture unlock and then the login screen.
		Phone.launch();
		UnlockGesturePasswordActivity unlock = Phone.until(UnlockGesturePasswordActivity.class, 5000);
		User.draw(unlock.findViewById(R.id.gesturepwd_unlock_lockview), User.PATTERN);
		Phone.until(LoginActivity.class, 5000);
		User.logIn("alice", "secret1");
		MainActivity again = Phone.until(MainActivity.class, 8000);
		// Opens the media tab, then logs out straight away from the settings tab.
		User.tab(again, 2);
		User.tab(again, 3).findViewById(R.id.config_logout).performClick();
		Phone.until(LoginActivity.class, 8000);
		// a thumbnail takes some ms, so the tab had stopped long before making all 2000
		assertTrue(new File(pictures, "thumbnails").list().length < 2000);
	}

	/** The media tab's first thumbnail. */
	private View thumbnail() {
		final Activity media = main.getLocalActivityManager().getActivity("2");
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return media.findViewById(R.id.local_grid_photo) != null;
			}
		}, 5000));
		return media.findViewById(R.id.local_grid_photo);
	}

	/**
	 * Parses h:m:s text into seconds, for example 01:02:03 gives 3723. Text without three numeric
	 * parts throws.
	 */
	private static int seconds(String hms) {
		String[] p = hms.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}
}
