/*
 * Shares alice's camera with bob by typing his user name in the share screen and checks that the
 * cloud gives bob the right "videoMonitor". It then reopens the screen, finds bob listed by phone
 * number and name, deletes the row and saves, leaving the camera with no shares. The same success
 * toast confirms both saves.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.LinearLayout;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;

/** Sharing a camera with another user from its detail, the shared list, removing the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void aCameraIsSharedByUserNameListedAndUnshared() {
		final CloudServer cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		cloud.addAccount("bob", "13800000002", "secret2");
		cloud.addDevice("alice", "SN0001", "Front door", 1);
		User.startAndLogIn("alice", "secret1");
		User.openCameraDetail("Front door-1");

		User.tap(R.id.cam_detail_device_share_layout);
		DeviceSharedActivity share = Phone.until(DeviceSharedActivity.class, 5000);
		Phone.run(500);
		// Adds an input row; the first row's field is focused before typing.
		Phone.click(R.id.textview);
		View row = rows(share).getChildAt(0);
		row.findViewById(R.id.auto_tv).requestFocus();
		User.type(share, R.id.auto_tv, "bob");
		Phone.click(R.id.title_right);
		assertTrue(User.toasted(share.getString(R.string.device_share_success), 5000));
		// The camera's shares map bob's account to the granted right.
		assertEquals("videoMonitor", cloud.device("SN0001").shares.get(cloud.account("bob")));

		// the shared list, then the share taken back
		Phone.click(R.id.title_left);
		User.tap(R.id.cam_detail_device_share_layout);
		final DeviceSharedActivity again = Phone.until(DeviceSharedActivity.class, 5000);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(again).contains("13800000002 (bob)");
			}
		}, 5000));
		row = rows(again).getChildAt(0);
		// Long-pressing the listed entry comes before tapping its delete button.
		row.findViewById(R.id.helper_textview).performLongClick();
		row.findViewById(R.id.delete_phone).performClick();
		// Clears toasts so the first save's toast cannot satisfy the second wait.
		ShadowToast.reset();
		Phone.click(R.id.title_right);
		assertTrue(User.toasted(again.getString(R.string.device_share_success), 5000));
		assertTrue(cloud.device("SN0001").shares.isEmpty());
	}

	private static LinearLayout rows(DeviceSharedActivity share) {
		return (LinearLayout) share.findViewById(R.id.auto_textview_layout);
	}
}
