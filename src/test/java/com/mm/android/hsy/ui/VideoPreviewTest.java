/*
 * Opens live view on a one-channel camera with the PTZ and AudioTalk abilities and runs one
 * session through snapshot, HD, PTZ gestures, picture zoom, talk and recording, checking each
 * result at the media server, the protocol double or the saved file. Gestures are built as raw
 * MotionEvents by touch, swipe, pinch and two and are sent straight to the GL surface found by
 * surface(). The steps depend on their order: the snapshot is taken before HD, and awaitPtz counts
 * 1 to 4 index one growing command list. Two shorter tests cover an unbought camera and the second
 * channel.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Dhav;
import com.mm.android.host.Host;
import com.mm.android.host.MediaServer;
import com.mm.android.host.Microphone;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowProtocolHelper;
import com.mm.android.hsy.User;

/** Live video as a user opens it from the camera tab: picture, HD/SD, PTZ and zoom, talk, snapshot, record. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {
	/**
	 * The serial used for the cloud, the protocol double and the PTZ lookups.
	 */
	private static final String CAMERA = "SN0001";

	@Before
	public void setUp() {
		CloudServer cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		cloud.addDevice("alice", CAMERA, "Front door", 1).ability = "PTZ,AudioTalk";
	}

	@Test
	public void liveViewSession() throws Exception {
		Host.cloud().markBought(CAMERA);
		// Seconds since the epoch at the start, used as the lower bound for recorded frame times.
		int nFrom = (int) (System.currentTimeMillis() / 1000);
		final VideoPreviewActivity preview = openLiveView();

		// SD first: a snapshot of the sub stream's picture into the picture folder
		File picture = User.tapUntilFile(R.id.preview_menu_snapshot, "_image_Front door-1.jpg");
		assertEquals(MediaServer.SUB_WIDTH, ImageIO.read(picture).getWidth());
		assertEquals(MediaServer.SUB_HEIGHT, ImageIO.read(picture).getHeight());

		// HD
		Phone.click(R.id.preview_menu_mode);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(preview).contains(preview.getString(R.string.video_menu_mode_high));
			}
		}, 8000));

		// PTZ: a fling left, a long press on the right third and its release, a pinch
		final BasicGLSurfaceView surface = surface(preview);
		// Taps until the PTZ-on toast confirms PTZ mode.
		User.tapUntil(R.id.preview_cloud, new Callable<Boolean>() {
			public Boolean call() {
				return preview.getString(R.string.vpa_open_ptz).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		float w = surface.getWidth();
		float h = surface.getHeight();
		// A right-to-left swipe across the middle, from 80% to 20% of the width, gives the first
		// command: horizontal -4 with duration 500.
		swipe(surface, w * 0.8f, h / 2, w * 0.2f, h / 2);
		ShadowProtocolHelper.Ptz move = awaitPtz(1);
		assertEquals(-4, move.horizontal);
		assertEquals(500, move.duration);
		long t = SystemClock.uptimeMillis();
		// Press and hold at 90% of the width; after 1.5 seconds the second command has horizontal
		// 2 and duration -1.
		touch(surface, t, MotionEvent.ACTION_DOWN, w * 0.9f, h / 2);
		Phone.run(1500);
		move = awaitPtz(2);
		assertEquals(2, move.horizontal);
		assertEquals(-1, move.duration);
		// Same down time as the press, so the release ends that gesture and sends a third command
		// with horizontal 0.
		touch(surface, t, MotionEvent.ACTION_UP, w * 0.9f, h / 2);
		move = awaitPtz(3);
		assertEquals(0, move.horizontal);
		// Fingers closing from 200 to 20 apart give the fourth command, zoom 0.5.
		pinch(surface, 200, 20);
		move = awaitPtz(4);
		assertEquals(0.5, move.zoom, 0.001);

		// off PTZ, a pinch zooms the picture
		Phone.click(R.id.preview_cloud);
		// With PTZ off, fingers opening from 20 to 60 apart scale the picture itself past 1.5.
		pinch(surface, 20, 60);
		assertTrue(surface.getScale() > 1.5f);

		// talk: the microphone reaches the camera while the button is held
		Microphone.install();
		MediaServer.clearTalk();
		Phone.click(R.id.preview_menu_talk);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return preview.findViewById(R.id.talk_layout).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		View hold = preview.findViewById(R.id.record_open);
		t = SystemClock.uptimeMillis();
		// Holding the button must deliver at least 2000 bytes of talk audio before it is released
		// 100 ms later.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return MediaServer.talkAudio().length >= 2000;
			}
		}, 10000));
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(MediaServer.talkMarks().contains("AudioTalk.PressDown"));
		// G.711 A-law of the microphone's tone, not of silence (0xD5, 0x55)
		int nLoud = 0;
		for (byte b : MediaServer.talkAudio()) {
			nLoud += (b & 0xFF) != 0xD5 && (b & 0xFF) != 0x55 ? 1 : 0;
		}
		assertTrue(nLoud > 1000);

		// record: the file grows, with the camera's HD frames of now
		File record = User.tapUntilFile(R.id.preview_menu_record, "_video_Front door-1.dav");
		// The file length is read after one and two seconds, and it must have grown.
		Phone.run(1000);
		long nFirst = record.length();
		Phone.run(1000);
		assertTrue(nFirst > 0 && record.length() > nFirst);
		// Parses the whole file; each video frame must have the main stream's size and a time
		// between the start and now, with more than ten of them.
		Dhav.Parser parser = new Dhav.Parser();
		byte[] data = Files.readAllBytes(record.toPath());
		parser.append(data, 0, data.length);
		int nNow = (int) (System.currentTimeMillis() / 1000);
		int nVideo = 0;
		for (Dhav.Frame f = parser.next(); f != null; f = parser.next()) {
			if (f.isVideo()) {
				nVideo++;
				assertEquals(MediaServer.MAIN_WIDTH, f.width());
				assertEquals(MediaServer.MAIN_HEIGHT, f.height());
				assertTrue(f.time() >= nFrom && f.time() <= nNow);
			}
		}
		assertTrue(nVideo > 10);

		// back to the camera tab: the picture closes and the recording ends
		Phone.click(R.id.title_left);
		Phone.until(MainActivity.class, 5000);
		// An unchanged length one second after leaving shows the recording stopped.
		long nLength = record.length();
		Phone.run(1000);
		assertEquals(nLength, record.length());
	}

	@Test
	public void anUnboughtCameraShowsNotBought() {
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		tapLiveView(main);
		final String nobuy = main.getString(R.string.oder_remote_nobuy_toast);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return nobuy.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		// The not-bought toast leaves the user on the main screen.
		assertTrue(Phone.top() instanceof MainActivity);
	}

	@Test
	public void theSecondChannelOpensItsOwnLiveView() {
		// SN0001 is added again with two channels before login, so the gallery has a second
		// channel.
		Host.cloud().addDevice("alice", CAMERA, "Front door", 2);
		Host.cloud().markBought(CAMERA);
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(main).contains("Front door-1");
			}
		}, 5000));
		AdapterView<?> channels = (AdapterView<?>) main.getLocalActivityManager().getActivity("0").findViewById(R.id.camera_gallery);
		// The adapter builds the second item's view even if it is not on screen; the live view
		// receives channel index 1 as "num".
		channels.getAdapter().getView(1, null, channels).findViewById(R.id.camera_preview).performClick();
		assertEquals(1, Phone.until(VideoPreviewActivity.class, 8000).getIntent().getIntExtra("num", -1));
	}

	private static VideoPreviewActivity openLiveView() {
		MainActivity main = User.startAndLogIn("alice", "secret1");
		tapLiveView(main);
		return Phone.until(VideoPreviewActivity.class, 8000);
	}

	/** On the camera tab, waits for the camera's channel and taps its "Live view". */
	private static void tapLiveView(final MainActivity main) {
		// Taps the first camera_preview found in tab "0".
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(main).contains("Front door-1");
			}
		}, 5000));
		main.getLocalActivityManager().getActivity("0").findViewById(R.id.camera_preview).performClick();
	}

	private static BasicGLSurfaceView surface(VideoPreviewActivity preview) {
		// Only the pager's direct children are searched; if none is the GL view, the test fails
		// with "no picture".
		ViewGroup pager = (ViewGroup) preview.findViewById(R.id.preview_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof BasicGLSurfaceView) {
				return (BasicGLSurfaceView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no picture");
	}

	private static ShadowProtocolHelper.Ptz awaitPtz(final int count) {
		// The count is 1-based and covers the whole session, since recorded commands are never
		// cleared; it waits for that many and returns the last of them.
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProtocolHelper.device(CAMERA).ptz.size() >= count;
			}
		}, 5000));
		return ShadowProtocolHelper.device(CAMERA).ptz.get(count - 1);
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// Shares the gesture's down time while stamping the event with the current time.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void swipe(View v, float x1, float y1, float x2, float y2) {
		// Down, four evenly spaced moves 20 ms apart, then up at 100 ms: a swipe from 0.8w to 0.2w
		// moves 0.15w per step.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Two fingers about the centre, from one spacing to another. */
	private static void pinch(View v, float from, float to) {
		// The first finger goes down, then the second as pointer index 1, followed by four spacing
		// steps and both lifts in reverse order.
		float cx = v.getWidth() / 2f;
		float cy = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(two(t, t, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
		v.dispatchTouchEvent(two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(two(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * i / 4));
		}
		v.dispatchTouchEvent(two(t, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
		v.dispatchTouchEvent(two(t, t + 130, MotionEvent.ACTION_UP, 1, cx, cy, to));
	}

	private static MotionEvent two(long down, long time, int action, int count, float cx, float cy, float spacing) {
		// Pointer i has id i; finger 0 sits at cx - spacing/2 and finger 1 at cx + spacing/2 on
		// one row, so cx 100 with spacing 20 puts them at 90 and 110, and a one-pointer event uses
		// only the left finger.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -spacing / 2 : spacing / 2);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Meta and button states 0, precision 1 on both axes, then device id, edge flags, source
		// and flags all 0.
		return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
