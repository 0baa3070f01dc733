/*
 * Checks a camera's order screen: it lists the cloud's two plans and offers remote monitoring, and
 * confirming hands off to an SMS intent rather than paying in the app. The test collects the
 * activities started on Robolectric's shadow application to find that intent, then checks that the
 * cloud device is still unbought and has no plan.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;

/** A camera's order screen: the cloud plans are loaded, remote monitoring is ordered by SMS and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Test
	public void remoteMonitoringIsOrderedBySmsAndStaysUnpaid() {
		CloudServer cloud = User.aliceWithACamera();
		cloud.addStrategy(1, "Week", "7 days of recordings", 10);
		cloud.addStrategy(2, "Month", "30 days of recordings", 30);
		User.startAndLogIn("alice", "secret1");
		User.openCameraDetail("Front door-1");
		User.tap(R.id.cam_order_layout);
		CameraOrderDetailActivity order = Phone.until(CameraOrderDetailActivity.class, 5000);
		final ListView plans = (ListView) order.findViewById(R.id.list_order);
		// The plans load in the background; wait until both are in the adapter.
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return plans.getAdapter().getCount() == 2;
			}
		}, 5000));

		// not ordered yet: the button offers the order, not its cancelling
		assertEquals(order.getString(R.string.oder_remote_buy), ((Button) order.findViewById(R.id.btn_remote_orderisbuy)).getText().toString());
		Phone.click(R.id.btn_remote_orderisbuy);
		// Wait until the pay dialog is up with its OK button.
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.btn_paycloud_ok) != null;
			}
		}, 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_paycloud_ok).performClick();
		Intent sms = null;
		// Drains every started intent and keeps the last ACTION_VIEW one, since other screens were
		// started earlier in the test.
		for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			sms = Intent.ACTION_VIEW.equals(i.getAction()) ? i : sms;
		}
		assertEquals("smsto://10658284", sms.getDataString());
		assertEquals("ORDER SN0001", sms.getStringExtra("sms_body"));
		// Only the SMS is prepared, so the cloud records no purchase: bought stays false and
		// strategy stays -1.
		assertFalse(cloud.device("SN0001").bought);
		assertEquals(-1, cloud.device("SN0001").strategy);
	}
}
