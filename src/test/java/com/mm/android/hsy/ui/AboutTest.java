/*
 * Drives the app's update check, from start-up and from the About screen, and its feedback form,
 * against the test cloud that serves a fake APK. Each update test offers a newer version, answers
 * the offer dialog, and checks the downloaded bytes. It then confirms that the install step ends
 * in the download-failure toast, deletes the file and opens nothing else. The `dialog` helper
 * polls Robolectric's latest alert dialog until one with the wanted title shows. `toastedFailure`
 * waits for the failure toast that each path expects.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;

/** The update check at start and on the About screen, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * Bytes the cloud serves as the new version. The downloaded file must equal them byte for
	 * byte, and installing them is expected to fail.
	 */
	private static final byte[] APK = "a new version, not signed like the app".getBytes();

	private CloudServer cloud;

	@Before
	public void setUp() {
		// setUp puts the APK at the path that the URL built in offerNewVersion points to, so every
		// download reaches these bytes.
		cloud = User.aliceWithACamera();
		cloud.putFile("/apk/gzyd.apk", APK);
	}

	/** The service lists a newer version than the installed 1.0.0. */
	private void offerNewVersion() {
		// The URL is built from cloud.address(), so the download goes to the test cloud and
		// fetches the file placed in setUp.
		cloud.setAppVersion("1.0.0", "1.0.1", "Faster video", "http://" + cloud.address() + "/apk/gzyd.apk");
	}

	@Test
	public void theStartOffersTheNewVersionDownloadsItButKeepsAnApkNotSignedLikeTheAppFromTheInstaller() throws Exception {
		// The offer is set before launch, so the check at start-up already sees the newer version.
		offerNewVersion();
		Phone.launch();
		AlertDialog offer = dialog(R.string.abta_update_title);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog install = dialog(R.string.abta_download_finish);
		// The start-up download is saved as apk.temp in external storage. The About screen's
		// download uses HHY.apk instead.
		File apk = new File(Environment.getExternalStorageDirectory(), "apk.temp");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(toastedFailure());
		assertFalse(apk.exists());
		assertTrue(Phone.others().isEmpty());
	}

	@Test
	public void aboutDownloadsTheNewVersionButKeepsAnApkNotSignedLikeTheAppFromTheInstaller() throws Exception {
		MainActivity main = User.startAndLogIn("alice", "secret1");
		// The offer is set only after logging in, so the update dialog answered below comes from
		// the About screen's check.
		offerNewVersion();
		User.tab(main, 3).findViewById(R.id.config_about).performClick();
		Phone.until(AboutActivity.class, 5000);
		Phone.click(R.id.about_upadte);
		dialog(R.string.abta_update_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog install = dialog(R.string.abta_download_finish);
		File apk = new File(Environment.getExternalStorageDirectory(), "HHY.apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(toastedFailure());
		assertFalse(apk.exists());
		assertTrue(Phone.others().isEmpty());
	}

	@Test
	public void aboutClosesTheSpinnerAndSaysSoWhenTheDownloadCannotConnect() throws Exception {
		MainActivity main = User.startAndLogIn("alice", "secret1");
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening, so
		// the download URL is refused on connect.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		cloud.setAppVersion("1.0.0", "1.0.1", "Faster video", "http://localhost:" + gone.getLocalPort() + "/apk/gzyd.apk");
		User.tab(main, 3).findViewById(R.id.config_about).performClick();
		Phone.until(AboutActivity.class, 5000);
		Phone.click(R.id.about_upadte);
		dialog(R.string.abta_update_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(toastedFailure());
		// The latest dialog is the download spinner, which must be dismissed once the failure is
		// shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackReachesTheService() {
		MainActivity main = User.startAndLogIn("alice", "secret1");
		User.tab(main, 3).findViewById(R.id.config_about).performClick();
		Phone.until(AboutActivity.class, 5000);
		Phone.click(R.id.about_option);
		Activity feedback = Phone.until(FeedbackActivity.class, 5000);
		User.type(feedback, R.id.feedback_edit, "The night picture is too dark");
		Phone.click(R.id.title_right);
		Phone.until(AboutActivity.class, 8000);
		// cloud.feedback keeps received texts in order, and this test sends exactly one.
		assertEquals("The night picture is too dark", cloud.feedback.get(0));
	}

	private static boolean toastedFailure() {
		return User.toasted(RuntimeEnvironment.getApplication().getString(R.string.abta_download_fail), 5000);
	}

	/** Waits for the alert dialog with this title and returns it. */
	private static AlertDialog dialog(int title) {
		// The title id is resolved on the activity in front, so the comparison uses the text the
		// dialog actually displays.
		final String text = Phone.top().getString(title);
		assertTrue(text, Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && text.equals(org.robolectric.Shadows.shadowOf(d).getTitle().toString());
			}
		}, 8000));
		// Fetches the latest dialog again after the poll. It is the one matched unless another
		// dialog opened in between.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
