/*
 * Covers two flows, each on a cloud built from scratch with Host.cloud. The camera detail lists
 * the users a camera is authorised to. The demo cameras, reached from the login screen without
 * logging in, open to a live picture and write a snapshot of it.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.MediaServer;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;

/** Who a camera is authorised to, from its detail; the demo cameras from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizDemoTest {
	@Test
	public void theDetailListsTheUsersTheCameraIsAuthorisedTo() {
		CloudServer cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		cloud.addAccount("bob", "13800000002", "secret2");
		cloud.addDevice("alice", "SN0001", "Front door", 1);
		// bob gets two rights on alice's camera; the detail's list below shows him by phone
		// number, then his name in brackets.
		cloud.authorize("SN0001", "bob", "videoMonitor,videoRecord");
		User.startAndLogIn("alice", "secret1");
		User.openCameraDetail("Front door-1");
		User.tap(R.id.cam_detail_device_authoriz_layout);
		final DeviceAuthorizActivity authoriz = Phone.until(DeviceAuthorizActivity.class, 5000);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(authoriz).contains("13800000002 (bob)");
			}
		}, 5000));
	}

	@Test
	public void theLoginScreenShowsTheDemoCamerasAndOneOpensToItsLivePicture() throws Exception {
		CloudServer cloud = Host.cloud();
		// A demo device has no owner; its two channels appear as Harbour-1 and Harbour-2.
		cloud.addDevice(null, "DEMO01", "Harbour", 2).demo = true;
		Phone.launch();
		Phone.until(LoginActivity.class, 5000);
		Phone.click(R.id.login_show);
		final CameraDemoActivity demo = Phone.until(CameraDemoActivity.class, 5000);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(demo).contains("Harbour-1") && Phone.texts(demo).contains("Harbour-2");
			}
		}, 5000));
		ListView list = (ListView) demo.findViewById(R.id.common_list);
		// Row 2 of the list opens channel index 1, which the snapshot name below shows to be
		// Harbour-2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent preview = Phone.until(VideoPreviewActivity.class, 5000).getIntent();
		assertEquals("DEMO01", preview.getStringExtra("deviceId"));
		assertEquals(1, preview.getIntExtra("num", -1));
		assertTrue(preview.getBooleanExtra("isDemo", false));
		// the demo account reaches the relay: the picture plays and a snapshot of it is written
		File picture = User.tapUntilFile(R.id.preview_menu_snapshot, "_image_Harbour-2.jpg");
		// The snapshot must be as wide as the picture MediaServer serves under MAIN_WIDTH.
		assertEquals(MediaServer.MAIN_WIDTH, ImageIO.read(picture).getWidth());
	}
}
