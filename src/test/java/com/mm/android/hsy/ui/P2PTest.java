/*
 * Checks that a bought camera with the DHP2P ability is bound through the proxy-client double
 * after login, and that opening its live view makes at least one connection through that binding.
 * Both stages are polled as combined conditions, and the test ends by returning to the main
 * screen.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.Gallery;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowDHProxyClient;
import com.mm.android.hsy.User;

/** A camera reached over P2P: bound in the background after login, live video through its port. */
@RunWith(RobolectricTestRunner.class)
public class P2PTest {
	@Test
	public void openingVideoGoesThroughTheP2PPortWhenBound() {
		CloudServer cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		cloud.addDevice("alice", "SN0001", "Front door", 1).ability = "DHP2P";
		// Bought, so the live view opens instead of the not-bought toast.
		cloud.markBought("SN0001");
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDHProxyClient.bound("SN0001") && Phone.texts(main).contains("Front door-1");
			}
		}, 10000));

		Gallery channels = (Gallery) User.tab(main, 0).findViewById(R.id.camera_gallery);
		// The preview button on the gallery's first channel.
		channels.getChildAt(0).findViewById(R.id.camera_preview).performClick();
		final VideoPreviewActivity preview = Phone.until(VideoPreviewActivity.class, 8000);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDHProxyClient.connections("SN0001") > 0 && Phone.texts(preview).contains("Front door-1");
			}
		}, 15000));
		Phone.click(R.id.title_left);
		Phone.until(MainActivity.class, 8000);
	}
}
