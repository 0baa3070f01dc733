/*
 * Drives the camera screens end to end against the cloud and camera doubles: the manager's batch
 * firmware upgrade, and from a camera's detail its rename, delete, single upgrade and Wi-Fi join.
 * setUp gives alice two one-channel cameras, and only SN0001 is offered firmware 2.0.0, so the
 * batch test can check that SN0002 stays at 1.0.0. Each test logs in, taps through the screens and
 * then polls with Phone.until, because the app's work finishes in the background. Only after a
 * poll succeeds does it assert on the cloud record or on the device state held by
 * ShadowProtocolHelper.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowProtocolHelper;
import com.mm.android.hsy.User;
import com.mm.android.hsy.widget.WifiPdDialog;

/** The camera manager: its grid, the batch firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class CameraManageTest {
	/**
	 * The cloud double, filled in setUp; tests read device records back from it after acting in
	 * the app.
	 */
	private CloudServer cloud;
	/**
	 * Main screen saved by openDetail, so the rename and delete tests can poll the camera tab's
	 * texts; it stays null in the batch test, which does not call openDetail.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		// One channel, so the screens label it "Front door-1".
		CloudServer.Device door = cloud.addDevice("alice", "SN0001", "Front door", 1);
		door.version = "1.0.0";
		door.upgradeVersion = "2.0.0";
		door.upgradeUrl = "http://127.0.0.1/firmware/2.0.0.bin";
		// SN0002 gets no upgrade fields; the batch test expects it to stay at 1.0.0.
		cloud.addDevice("alice", "SN0002", "Garden", 1);
	}

	@Test
	public void theManagerUpgradesEveryCameraThatHasNewFirmware() {
		User.startAndLogIn("alice", "secret1");
		// The main title's right button opens the camera manager.
		Phone.click(R.id.title_right);
		CameraManagerActivity manager = Phone.until(CameraManagerActivity.class, 5000);
		assertTrue(Phone.texts(manager).contains("Front door-1"));
		assertTrue(Phone.texts(manager).contains("Garden-1"));
		Phone.click(R.id.camera_manager_update);
		// Confirming starts the batch upgrade, which reports its end only by a toast, hence the
		// 30-second poll.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_updatedevice_ok).performClick();
		final String done = manager.getString(R.string.dev_manager_update_finish);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// Versions are read from the protocol double rather than the cloud record, so the check is
		// on the camera side.
		assertEquals("2.0.0", ShadowProtocolHelper.device("SN0001").version);
		assertEquals("1.0.0", ShadowProtocolHelper.device("SN0002").version);
	}

	@Test
	public void theDetailRenamesACamera() {
		openDetail("Garden-1");
		User.tap(R.id.cam_name_layout);
		CamreaReNameActivity rename = Phone.until(CamreaReNameActivity.class, 5000);
		User.type(rename, R.id.camera_rename_text, "Back yard");
		User.tap(R.id.camera_rename_btn);
		// The new name must reach both the cloud's channel 0 and the detail screen.
		CameraDetailActivity detail = Phone.until(CameraDetailActivity.class, 5000);
		assertEquals("Back yard", cloud.device("SN0002").channels.get(0).name);
		assertTrue(Phone.texts(detail).contains("Back yard"));
		// the camera tab follows
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(main).contains("Back yard");
			}
		}, 5000));
	}

	@Test
	public void theDetailDeletesACamera() {
		openDetail("Garden-1");
		User.tap(R.id.title_right);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting returns to the manager, whose grid drops the row later, hence the poll.
		final CameraManagerActivity manager = Phone.until(CameraManagerActivity.class, 5000);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return !Phone.texts(manager).contains("Garden-1");
			}
		}, 5000));
		// The cloud keeps the device record but with no owner.
		assertNull(cloud.device("SN0002").owner);
		assertTrue(Phone.texts(manager).contains("Front door-1"));
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return !Phone.texts(main).contains("Garden-1");
			}
		}, 5000));
	}

	@Test
	public void theDetailUpgradesACamera() {
		final CameraDetailActivity detail = openDetail("Front door-1");
		User.tap(R.id.cam_version_update_icon);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_updatedevice_ok).performClick();
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(detail).contains("2.0.0");
			}
		}, 20000));
		assertEquals("2.0.0", ShadowProtocolHelper.device("SN0001").version);
	}

	@Test
	public void theWifiScreenTurnsWifiOnAndJoinsANetworkWithItsPassword() {
		// The camera is WLAN-capable and its Wi-Fi starts off, so the screen has to switch it on
		// before any network can be listed.
		cloud.device("SN0001").ability = "WLAN";
		ShadowProtocolHelper.device("SN0001").wifiEnabled = false;
		openDetail("Front door-1");
		User.tap(R.id.cam_wifi_layout);
		final CameraWifiActivity wifi = Phone.until(CameraWifiActivity.class, 5000);
		final ListView list = (ListView) wifi.findViewById(R.id.cam_wifi_result);
		// Half a second with no refresh must leave the result list empty: opening the screen alone
		// lists nothing.
		Phone.run(500);
		assertEquals(0, list.getAdapter().getCount());
		// The refresh is what gets Wi-Fi switched on, as the wifiEnabled check below shows.
		Phone.click(R.id.cam_wifi_refresh);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(wifi).contains("home");
			}
		}, 5000));
		assertTrue(ShadowProtocolHelper.device("SN0001").wifiEnabled);
		// "home" (WPA2, signal 4 of 5) shows the great, locked icon
		ImageView signal = (ImageView) list.getChildAt(0).findViewById(R.id.search_item_icon);
		assertEquals(R.drawable.wifi_great_locked, Shadows.shadowOf(signal.getDrawable()).getCreatedFromResId());
		// Tapping the first row opens the password dialog for "home".
		list.performItemClick(list.getChildAt(0), 0, 0);
		WifiPdDialog password = Phone.until(WifiPdDialog.class, 5000);
		User.type(password, R.id.scan_dia_result, "12345678");
		Phone.click(R.id.scan_dia_go_on);
		final String set = wifi.getString(R.string.cwa_set_success);
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return set.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 8000));
		assertEquals("home", ShadowProtocolHelper.device("SN0001").wifiConnected);
	}

	private CameraDetailActivity openDetail(String name) {
		// Keeps the main screen in the field for later camera-tab checks, then opens the named
		// channel's detail.
		main = User.startAndLogIn("alice", "secret1");
		return User.openCameraDetail(name);
	}
}
