/*
 * Walks each way of adding a camera to an account: by typed serial, LAN search, scanned QR code,
 * the camera's own hotspot and the QR-plus-Wi-Fi step screens. Each test seeds the test cloud, and
 * sometimes the simulated camera and phone Wi-Fi. It then taps through the screens via the helpers
 * and asserts that the cloud records alice as owner. The helpers share one pattern: poll a
 * condition with Phone.until under a timeout, assert it held, then return the view or dialog
 * found. The camera server is static, so stopCamera clears it after every test.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.mm.android.gzyd.R;
import com.mm.android.host.CameraServer;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.host.ShadowPhoneWifi;
import com.mm.android.host.ShadowSleepingSystemClock;
import com.mm.android.hsy.User;
import com.mm.android.hsy.smartconfig.AddDevice4V102000;
import com.mm.android.hsy.smartconfig.AddDeviceStep4Fragment;
import com.mm.android.hsy.widget.WifiSettingDialogActivity;
import com.zxing.activity.CaptureActivity;

/** Adding a camera: by serial, LAN search, QR code, the camera's hotspot, and the QR + Wi-Fi steps. */
@RunWith(RobolectricTestRunner.class)
public class CameraAddTest {
	/**
	 * The home network's name and key. They are put in the air and remembered on the phone, and
	 * the hotspot test checks that the camera ends up with exactly this pair.
	 */
	private static final String HOME = "HomeNet", HOME_KEY = "home-secret1";
	private CloudServer cloud;

	@Before
	public void setUp() {
		// Alice starts without cameras, which openAdd depends on because it taps the empty camera
		// list's add button.
		cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
	}

	@After
	public void stopCamera() {
		// The camera server and its listener are static, so they are stopped, cleared and reset to
		// keep one test's camera out of the next.
		CameraServer.stop();
		CameraServer.setWifiListener(null);
		CameraServer.reset();
	}

	@Test
	public void aSerialNumberAddsTheCameraAndTheCameraTabListsIt() {
		// A null owner leaves the serial unowned, so alice can claim it.
		cloud.addDevice(null, "SN0042", "IPC", 1);
		cloud.markBought("SN0042");
		MainActivity main = User.startAndLogIn("alice", "secret1");
		CameraAddActivity add = openAdd(main);
		// Typed in lower case. The owner assertion on SN0042 below shows the entry still matches
		// the upper-case serial.
		User.type(add, R.id.camera_add_serial_edit, "sn0042");
		Phone.click(R.id.btn_input);
		goOn();
		assertSame(cloud.account("alice"), cloud.device("SN0042").owner);

		Phone.until(CameraOrderDetailActivity.class, 5000);
		// The rename dialog is recognised by its commit button and may take up to 5 s to appear.
		Dialog rename = dialog(R.id.btn_commit, 5000);
		((EditText) rename.findViewById(R.id.edit_name)).setText("Porch");
		rename.findViewById(R.id.btn_commit).performClick();
		Phone.until(MainActivity.class, 8000);
		// The new name must appear on the main screen's cameras within 8 s.
		assertTrue(shows(main, "Porch"));
	}

	@Test
	public void aSerialTheServerRefusesShowsItsMessage() {
		// The serial already belongs to bob, so adding it must show the camera_add_device_exsit
		// toast, keep bob as owner and stay on the add screen.
		cloud.addAccount("bob", "13800000002", "secret2");
		cloud.addDevice("bob", "SN0043", "Bob's", 1);
		MainActivity main = User.startAndLogIn("alice", "secret1");
		CameraAddActivity add = openAdd(main);
		User.type(add, R.id.camera_add_serial_edit, "SN0043");
		Phone.click(R.id.btn_input);
		assertTrue(User.toasted(add.getString(R.string.camera_add_device_exsit), 5000));
		assertSame(cloud.account("bob"), cloud.device("SN0043").owner);
		assertTrue(Phone.top() instanceof CameraAddActivity);
	}

	@Test
	@Config(shadows = ShadowSleepingSystemClock.class)
	public void aLanSearchListsTheCameraAndAddsIt() throws Exception {
		// The camera server answers the LAN search with this serial, and the cloud knows the same
		// serial as unowned.
		CameraServer.setSerialNo("1C0000000051");
		CameraServer.start();
		cloud.addDevice(null, "1C0000000051", "IPC", 1);
		MainActivity main = User.startAndLogIn("alice", "secret1");
		openAdd(main);
		Phone.click(R.id.btn_search);
		// Waits up to 15 s for the search result list to hold exactly one row.
		ViewGroup found = rows(R.id.camera_add_search_result, 1, 15000);
		assertTrue(Phone.texts(Phone.top()).contains("1C0000000051"));
		found.getChildAt(0).findViewById(R.id.search_item_btn).performClick();
		goOn();
		assertSame(cloud.account("alice"), cloud.device("1C0000000051").owner);
		Phone.until(CameraOrderDetailActivity.class, 5000);
	}

	@Test
	public void aScannedCodeAddsACameraAndFindsOne() {
		cloud.addDevice(null, "SN0044", "IPC", 1);
		MainActivity main = User.startAndLogIn("alice", "secret1");
		openAdd(main);
		Phone.click(R.id.btn_scan);
		scan("SN0044");
		goOn();
		assertSame(cloud.account("alice"), cloud.device("SN0044").owner);
		Phone.until(CameraOrderDetailActivity.class, 5000);
		Phone.click(R.id.title_left);
		Phone.until(MainActivity.class, 5000);

		// More tab: "find device" scans the camera's code and offers its Wi-Fi setting
		main.getTabWidget().getChildTabViewAt(3).performClick();
		Phone.run(300);
		main.getLocalActivityManager().getActivity("3").findViewById(R.id.config_find_device).performClick();
		scan("SN0044");
		Activity found = Phone.until(WifiSettingDialogActivity.class, 5000);
		assertEquals("SN0044", found.getIntent().getStringExtra("deviceCode"));
		Phone.click(R.id.camera_add_wifi_cancel);
		Phone.until(MainActivity.class, 5000);
	}

	@Test
	@Config(shadows = {ShadowSleepingSystemClock.class, ShadowPhoneWifi.class})
	public void theHotspotFlowLeavesTheCameraOnTheHomeWifiAndOnlineOnTheAccount() throws Exception {
		final String sn = "1C0000000052";
		CameraServer.setSerialNo(sn);
		CameraServer.start();
		// Starts offline, so online being 1 at the end proves the listener below ran with the
		// right network and key.
		cloud.addDevice(null, sn, "IPC", 1).online = 0;
		// the camera comes online at the cloud once it is on the home Wi-Fi with its key
		CameraServer.setWifiListener(new CameraServer.WifiListener() {
			public void onWifiSet(String serialNo, String ssid) {
				JSONObject wifi = CameraServer.getWifi();
				// Only the home SSID with the home key as first entry of Keys brings the camera
				// online. A wrong network or key leaves it offline.
				if (HOME.equals(ssid) && HOME_KEY.equals(wifi.optJSONArray("Keys").optString(0))) {
					// The cloud's device is changed while holding the cloud's own monitor.
					synchronized (cloud) {
						cloud.device(serialNo).online = 1;
					}
				}
			}
		});
		ShadowPhoneWifi.inAir(HOME, "[WPA2-PSK-CCMP][ESS]", HOME_KEY);
		// The camera's open hotspot, named with its serial at the end, sits beside the home
		// network, which the phone has joined before.
		ShadowPhoneWifi.inAir("Dahua_IPC-KW12W_" + sn, "[ESS]", null);
		ShadowPhoneWifi.joinedBefore(HOME, HOME_KEY);

		MainActivity main = User.startAndLogIn("alice", "secret1");
		openAdd(main);
		// The simulated scan is announced only once the add screen is up.
		ShadowPhoneWifi.announce();
		Phone.click(R.id.camera_add_tab_wireless);
		waitFor(R.id.btn_next);
		Phone.click(R.id.btn_next);
		// The hotspot grid must list the one camera, and its add button starts the hotspot setup.
		rows(R.id.ap_manager_grid, 1, 10000).getChildAt(0).findViewById(R.id.ap_manager_grid_item_button_add).performClick();
		AbsListView networks = (AbsListView) rows(R.id.list_wifi, 1, 8000);
		// a refresh whose scan gives nothing empties the list, and the next one fills it again
		Shadows.shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setScanResults(null);
		Phone.run(900);
		Phone.click(R.id.btn_update);
		Phone.run(600);
		main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		rows(R.id.list_wifi, 0, 8000);
		// With the home network back in the air, the next refresh must show exactly one row again.
		ShadowPhoneWifi.inAir(HOME, "[WPA2-PSK-CCMP][ESS]", HOME_KEY);
		Phone.run(900);
		Phone.click(R.id.btn_update);
		networks = (AbsListView) rows(R.id.list_wifi, 1, 8000);
		networks.performItemClick(networks.getChildAt(0), 0, 0);
		waitFor(R.id.edit_ps);
		User.type(Phone.top(), R.id.edit_ps, HOME_KEY);
		Phone.click(R.id.btn_connect);

		// Up to 60 s for the camera to take the Wi-Fi and for the "camera added" dialog to appear.
		dialog(R.id.btn_next, 60000);
		// The camera server holds what the app sent it: the home SSID and the key as first entry
		// of Keys.
		JSONObject wifi = CameraServer.getWifi();
		assertEquals(HOME, wifi.getString("SSID"));
		assertEquals(HOME_KEY, wifi.getJSONArray("Keys").getString(0));
		assertSame(cloud.account("alice"), cloud.device(sn).owner);
		assertEquals(1, cloud.device(sn).online);
		goOn();
		Phone.until(CameraOrderDetailActivity.class, 5000);
	}

	@Test
	@Config(shadows = ShadowPhoneWifi.class)
	public void theQrAndWifiStepsReachTheirLastStep() {
		cloud.addDevice(null, "SN0045", "IPC", 1);
		ShadowPhoneWifi.inAir(HOME, "[WPA2-PSK-CCMP][ESS]", HOME_KEY);
		ShadowPhoneWifi.joinedBefore(HOME, HOME_KEY);
		MainActivity main = User.startAndLogIn("alice", "secret1");
		// nothing in the app starts this screen: it is started as its manifest entry allows
		main.startActivity(new Intent(main, AddDevice4V102000.class));
		AddDevice4V102000 steps = Phone.until(AddDevice4V102000.class, 5000);
		// The preview's first child takes the code as text, and its second child submits it, the
		// same layout that scan uses.
		ViewGroup preview = (ViewGroup) waitFor(R.id.capture_preview);
		((EditText) preview.getChildAt(0)).setText("SN0045");
		preview.getChildAt(1).performClick();
		waitFor(R.id.next);
		Phone.click(R.id.next);
		// The dialog holding an ok button is answered before the Wi-Fi password step.
		dialog(R.id.ok, 5000).findViewById(R.id.ok).performClick();
		waitFor(R.id.wifi_pwd);
		User.type(steps, R.id.wifi_pwd, HOME_KEY);
		Phone.click(R.id.next);
		// Waits up to 15 s until the step screen is in front and showing the last step's fragment
		// in its fragment container.
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.top().getClass() == AddDevice4V102000.class && ((AddDevice4V102000) Phone.top())
						.getSupportFragmentManager().findFragmentById(R.id.fragment_comment) instanceof AddDeviceStep4Fragment;
			}
		}, 15000));
		assertSame(cloud.account("alice"), cloud.device("SN0045").owner);
		Phone.click(R.id.done);
		Phone.until(MainActivity.class, 5000);
		assertTrue(shows(main, "IPC-1"));
	}

	/** The camera tab's "add" on an account without cameras. */
	private static CameraAddActivity openAdd(MainActivity main) {
		// Tab "0" holds the cameras screen. The 500 ms run lets it finish showing the empty list.
		Activity cameras = main.getLocalActivityManager().getActivity("0");
		Phone.run(500);
		cameras.findViewById(R.id.camera_null_add).performClick();
		CameraAddActivity add = Phone.until(CameraAddActivity.class, 5000);
		// The 900 ms pause keeps the next tap from being taken as a double tap, as in waitFor.
		Phone.run(900);
		return add;
	}

	/** The scanner in front "sees" this code. */
	private static void scan(String code) {
		CaptureActivity scanner = Phone.until(CaptureActivity.class, 5000);
		// The content frame's first child is the preview group that the code is typed into.
		ViewGroup preview = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) preview.getChildAt(0)).setText(code);
		preview.getChildAt(1).performClick();
	}

	/** "Next" on the "camera added" dialog. */
	private static void goOn() {
		dialog(R.id.btn_next, 8000).findViewById(R.id.btn_next).performClick();
	}

	/** The dialog in front once it holds this view. */
	private static Dialog dialog(final int id, long ms) {
		// Polls until the latest dialog is showing and contains this view, and fails the test on
		// timeout.
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(id) != null;
			}
		}, ms));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until this view of the screen in front is shown (and a tap on it is not a double tap). */
	private static View waitFor(final int id) {
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				View v = Phone.top().findViewById(id);
				return v != null && v.isShown();
			}
		}, 8000));
		// Pauses so that a tap right after this is not a double tap.
		Phone.run(900);
		return Phone.top().findViewById(id);
	}

	/** The list or grid in front once it shows this many rows. */
	private static ViewGroup rows(final int id, final int count, long ms) {
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup list = (ViewGroup) Phone.top().findViewById(id);
				// The count must match exactly, so asking for 0 waits until the list is empty.
				return list.isShown() && list.getChildCount() == count;
			}
		}, ms));
		return (ViewGroup) Phone.top().findViewById(id);
	}

	private static boolean shows(final Activity main, final String text) {
		// Returns false on timeout instead of failing, so callers assert it themselves.
		return Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return Phone.texts(main).contains(text);
			}
		}, 8000);
	}
}
