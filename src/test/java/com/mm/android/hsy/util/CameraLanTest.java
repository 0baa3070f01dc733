package com.mm.android.hsy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.host.CameraServer;
import com.mm.android.host.ShadowSleepingSystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The add-camera wizard's device side against the camera stand-in: LAN search, login, Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowSleepingSystemClock.class)
public class CameraLanTest {

	@BeforeClass
	public static void startCamera() throws Exception {
		CameraServer.start();
	}

	@AfterClass
	public static void stopCamera() {
		// Closes the UDP and TCP sockets and any open connections, so the ports are free again.
		CameraServer.stop();
	}

	@Test
	public void searchFindsTheCamera() throws Exception {
		CameraServer.setSerialNo("2D0123456789");
		// a reply text of 256 bytes or more, whose length takes two bytes
		CameraServer.setName("Camera over the garage door at the back of the house");
		// Keyed by search type, so each type is recorded once whatever number of replies arrive.
		final Map<Integer, LanDevice> found = new ConcurrentHashMap<Integer, LanDevice>();
		// One count per search type: the await below fails unless both types find the camera.
		final CountDownLatch latch = new CountDownLatch(2);
		Handler handler = new Handler(Looper.getMainLooper());
		for (final int type : new int[] { SearchDeviceHelper.SEARCH_DEVICE_TYPE_DH, SearchDeviceHelper.SEARCH_DEVICE_TYPE_GB }) {
			final SearchDeviceHelper helper = new SearchDeviceHelper();
			helper.setCurrentSearchType(type);
			helper.startSearchLanDevice(handler, new SearchLanDeviceListener() {
				public void onFindDevice(int id, LanDevice lanDevice) {
					helper.setFound(true);
					// put returns null only for a type's first device, so later replies of the
					// same type replace the entry without counting down again.
					if (found.put(type, lanDevice) == null) {
						latch.countDown();
					}
				}

				public void onSearchFinish(int result) {
				}
			}, 4000);
		}
		// Waits up to 6 seconds for both types.
		assertTrue(latch.await(6, TimeUnit.SECONDS));
		for (LanDevice device : found.values()) {
			assertEquals("2D0123456789", device.serialNo);
			assertEquals("127.0.0.1", device.IPV4.IPAddress);
			assertEquals(37777, device.port);
		}
	}

	@Test
	public void loginAndWifiConfigLeaveTheCameraOnTheGivenWifi() throws Exception {
		// Clears the networks and the Wi-Fi, so the scan sees exactly the two networks added here
		// and the camera starts with Wi-Fi off.
		CameraServer.reset();
		CameraServer.addNetwork("Neighbour", 0, 0);
		CameraServer.addNetwork("HomeNet", 5, 3);
		// The password "admin" matches CameraServer's default admin password.
		AV_HANDLE device = AVNetSDK.AV_Login(login("admin"), new AV_OUT_Login());
		assertNotNull(device);
		DHDeviceWifiHelper wifiHelper = new DHDeviceWifiHelper(device);

		JSONArray networks = wifiHelper.getWifiList();
		assertEquals(2, networks.length());
		JSONObject home = networks.getJSONObject(1);
		assertEquals("WPA2-PSK-AES", wifiHelper.getCapabilities(home));
		assertTrue(wifiHelper.setWifi(home, "secret1234"));
		// The server keeps its Wi-Fi after the session ends, so it can be read back after logout.
		AVNetSDK.AV_Logout(device);

		JSONObject wifi = CameraServer.getWifi();
		assertEquals("HomeNet", wifi.getString("SSID"));
		// The password is stored as the first entry of the Keys array.
		assertEquals("secret1234", wifi.getJSONArray("Keys").getString(0));
		assertEquals("WPA2-PSK-AES", wifi.getString("Encryption"));
		assertTrue(wifi.getBoolean("Enable"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		// A password that does not match makes the server set its failure bytes in the login
		// reply, and AV_Login then gives null.
		assertNull(AVNetSDK.AV_Login(login("nimda"), new AV_OUT_Login()));
	}

	private static AV_IN_Login login(String password) {
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = CameraServer.HOST;
		in.nDevPort = CameraServer.TCP_PORT;
		in.strUsername = "admin";
		in.strPassword = password;
		return in;
	}
}
