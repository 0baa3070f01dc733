package com.dh.mm.android.avplatformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dh.mm.android.avplatformsdk.params.AVPHandle;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Login;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_OpenMedia;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_OpenPlayback;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Login;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_OpenMedia;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_OpenPlayBack;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Record;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_SnapLocalPicture;
import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.client.PlayPosInfo;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.host.MediaServer;
import com.mm.android.host.ShadowProtocolHelper;

import dh.android.protocol.rtsp.DHRTSPParser;
import dh.android.protocol.rtsp.IRTSPCommandListener;
import dh.android.protocol.rtsp.RTSPCommand;
import dh.android.protocol.rtsp.SequenceCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The media stack through AVPlatformSDK as the preview and playback screens call it, against the
 * relay (ShadowProtocolHelper), camera media (MediaServer) and decoder (ShadowDHPlayer) stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaStackTest {
	private static final String CAMERA = "CAM0001";
	/** relative: Player makes record directories relative to the working directory */
	private static final File DIR = new File("target/media-test");

	@Before
	public void login() {
		AVP_IN_Login in = new AVP_IN_Login();
		in.username = "user";
		in.password = "secret";
		assertTrue(AVPlatformSDK.login(in, new AVP_OUT_Login()));
		DIR.mkdirs();
	}

	/** Records what the platform listener hears. */
	static class Listener implements IAVPPlayListener, IPlayListener {
		volatile int width;
		volatile int height;
		volatile int start;
		volatile int end;
		volatile int cur;
		final CountDownLatch size = new CountDownLatch(1);
		final CountDownLatch finish = new CountDownLatch(1);

		public void onResolutionChanged(AVPHandle h, int w, int hgt) {
			width = w;
			height = hgt;
			size.countDown();
		}

		public void onPlayPosition(AVPHandle h, PlayPosInfo pos) {
			cur = (int) pos.currentTime.getSecondsTime();
		}

		public void onPlaybackFinish(AVPHandle h) {
			finish.countDown();
		}

		public void onPlaybackStart(AVPHandle h) {
		}

		public void onMediaData(AVPHandle h, byte[] data, int len, int type) {
		}

		public void onPlayDisConnect(AVPHandle h) {
		}

		public void onUnSupportSolution(AVPHandle h, int w, int hgt) {
		}

		public int onSolutionChanged(IPlayHandle h, int w, int hgt) {
			onResolutionChanged(null, w, hgt);
			return 0;
		}

		public int onPlayPosition(IPlayHandle h, int nStart, int nEnd, int nCur) {
			start = nStart;
			end = nEnd;
			cur = nCur;
			if (nCur == nEnd) {
				finish.countDown();
			}
			return 0;
		}

		public int onLostFrame(IPlayHandle h) {
			return 0;
		}

		public int onNotSupportStream(IPlayHandle h) {
			return 0;
		}

		public int onPlayStatus(PlayEvent event) {
			return 0;
		}
	}

	private AVPHandle openMedia(int nStreamType, Listener listener) {
		AVP_IN_OpenMedia in = new AVP_IN_OpenMedia();
		in.deviceID = CAMERA;
		in.serverAddr = "relay.invalid";
		in.serverPort = 9000;
		in.streamType = nStreamType;
		in.playView = new BasicGLSurfaceView(RuntimeEnvironment.getApplication());
		in.playListener = listener;
		AVP_OUT_OpenMedia out = new AVP_OUT_OpenMedia();
		assertTrue(AVPlatformSDK.openMedia(in, out));
		return out.mediaHandle;
	}

	@Test
	public void livePictureSnapshotAndRecordingThatPlaysBack() throws Exception {
		Listener live = new Listener();
		AVPHandle media = openMedia(0, live);
		assertTrue(live.size.await(5, TimeUnit.SECONDS));
		assertEquals(MediaServer.MAIN_WIDTH, live.width);
		assertEquals(MediaServer.MAIN_HEIGHT, live.height);

		AVP_IN_SnapLocalPicture snap = new AVP_IN_SnapLocalPicture();
		snap.savePath = new File(DIR, "snap.jpg").getPath();
		snap.quality = 100;
		assertTrue(AVPlatformSDK.snapLocalPicture(media, snap, new AVP_OUT_SnapLocalPicture()));
		assertEquals(MediaServer.MAIN_WIDTH, ImageIO.read(new File(snap.savePath)).getWidth());

		AVP_IN_Record record = new AVP_IN_Record();
		File file = new File(DIR, "rec.dav");
		record.savePath = file.getPath();
		int nFrom = (int) (System.currentTimeMillis() / 1000);
		assertTrue(AVPlatformSDK.startRecord(media, record, new AVP_OUT_Record()));
		Thread.sleep(700);
		long nFirst = file.length();
		Thread.sleep(1300);
		assertTrue(nFirst > 0 && file.length() > nFirst);
		assertTrue(AVPlatformSDK.stopRecord(media));
		assertTrue(AVPlatformSDK.closeMedia(media));

		// the recording plays back as a local file, with the live stream's size and time
		Listener played = new Listener();
		IPlayHandle handle = AVPlaySDK.openFile(file.getPath(), false);
		assertNotNull(handle);
		assertTrue(AVPlaySDK.play(handle, new BasicGLSurfaceView(RuntimeEnvironment.getApplication()), played));
		assertTrue(played.finish.await(5, TimeUnit.SECONDS));
		AVPlaySDK.stop(handle);
		AVPlaySDK.closeFile(handle);
		assertEquals(MediaServer.MAIN_WIDTH, played.width);
		assertTrue(played.start >= nFrom && played.end > played.start && played.cur == played.end);
	}

	@Test
	public void devicePlaybackPlaysTheRecordToItsEnd() throws Exception {
		long nBegin = System.currentTimeMillis() / 1000 - 3600;
		ShadowProtocolHelper.device(CAMERA).records.add(new ShadowProtocolHelper.Record(0, nBegin, nBegin + 2));
		Listener listener = new Listener();
		AVP_IN_OpenPlayback in = new AVP_IN_OpenPlayback();
		in.deviceID = CAMERA;
		in.startTime = new AVP_Time(new Date(nBegin * 1000));
		in.endTime = new AVP_Time(new Date((nBegin + 2) * 1000));
		in.playView = new BasicGLSurfaceView(RuntimeEnvironment.getApplication());
		in.playListener = listener;
		AVP_OUT_OpenPlayBack out = new AVP_OUT_OpenPlayBack();
		assertTrue(AVPlatformSDK.openPlayBack(in, out));
		assertTrue(listener.finish.await(8, TimeUnit.SECONDS));
		assertEquals(nBegin + 2, listener.cur);
		assertEquals(MediaServer.MAIN_WIDTH, listener.width);
		AVPlatformSDK.closePlayBack(out.playbackHandle);
	}

	/** A camera answers every keep-alive OPTIONS, all with one CSeq: the repeats pass and a later PAUSE reply is still heard. */
	@Test
	public void repeatedKeepAliveRepliesLeaveLaterRepliesReadable() {
		final int[] heard = {0};
		DHRTSPParser parser = new DHRTSPParser(new IRTSPCommandListener() {
			public int onRtspCommand(RTSPCommand command) {
				return ++heard[0];
			}
		});
		int nKeepAlive = SequenceCounter.getSequnceNum();
		SequenceCounter.putMethod(nKeepAlive, "OPTIONS");
		parser.parseStream("RTSP/1.0 200 OK\r\nCSeq: " + nKeepAlive + "\r\n\r\n");
		parser.parseStream("RTSP/1.0 200 OK\r\nCSeq: " + nKeepAlive + "\r\n\r\n");
		int nNext = SequenceCounter.getSequnceNum();
		SequenceCounter.putMethod(nNext, "PAUSE");
		parser.parseStream("RTSP/1.0 200 OK\r\nCSeq: " + nNext + "\r\n\r\n");
		assertEquals(1, heard[0]);
	}
}
