package com.mm.android.hsy.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.android.host.CloudServer;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.webservice.entity.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account and device rules the jobs rest on, through WebServiceHelper against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceHelperTest {
	private CloudServer server;
	private WebServiceHelper ws;
	private UserInfoHelper user;

	@Before
	public void setUp() throws Exception {
		server = new CloudServer();
		// Points the helper at this test's own server before any call is made.
		WebServiceHelper.setURL(server.start());
		server.addAccount("alice", "13800000001", "pa&ss");
		ws = WebServiceHelper.getInstance();
		user = UserInfoHelper.getInstance();
		// Clears the session and devices left in UserInfoHelper by an earlier test, so they can't
		// satisfy these asserts.
		user.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneGivesASession() {
		// 1011 is the refusal for a wrong password and 1 is success.
		assertEquals(1011, ws.login("alice", "pass", "phone-1").errorCode);
		LoginResult result = ws.login("alice", "pa&ss", "phone-1");
		assertEquals(1, result.errorCode);
		// A successful login stores the session in UserInfoHelper.
		assertEquals(result.session, user.mSession);
	}

	/** The session ends on the server: the call logs in again with the kept name and password (one with
	 * an "&", which login kept XML-escaped, so the next login escaped it twice). */
	@Test
	public void expiredSessionLogsInAgain() {
		// A device with no owner, so that it can be added.
		server.addDevice(null, "SN2", "Yard", 1);
		ws.login("alice", "pa&ss", "phone-1");
		String old = user.mSession;
		server.expireSessions();
		// The stale session is answered with 1003, and the helper logs in again while handling it.
		assertEquals(1003, ws.addDevice(old, "SN2"));
		assertNotEquals(old, user.mSession);
		// The renewed session is accepted.
		assertEquals(1, ws.addDevice(user.mSession, "SN2"));
	}

	@Test
	public void deviceListParsesIntoUserInfo() {
		// The last argument is the channel count, and two channels are asserted below.
		CloudServer.Device door = server.addDevice("alice", "SN1", "Door", 2);
		// The asserts expect WLAN and PTZ to set hasWifi and hasPTZ, DHP2P to give p2pType 1,
		// online 3 to set isUpdate, and "MANY" to give type 1.
		door.ability = "WLAN,PTZ,DHP2P";
		door.dmsPort = 9100;
		door.type = "MANY";
		door.online = 3;
		ws.login("alice", "pa&ss", "phone-1");
		assertEquals(1, ws.addDevice(user.mSession, server.addDevice(null, "SN2", "Yard", 1).code));
		assertEquals(1, ws.getDeviceList(user.mSession).getErrorCode());
		DeviceInfo info = user.getDevice("SN1");
		assertEquals("Door", info.name);
		assertEquals(9100, info.DMSPort);
		assertEquals(1, info.type);
		assertTrue(info.isUpdate && info.hasPTZ && info.hasWifi);
		assertEquals(1, info.p2pType);
		assertEquals(2, info.channelList.length);
		assertEquals(1, info.channelList[1].num);
		assertEquals("Yard", user.getDevice("SN2").name);
	}

	/** Live video is a purchase: an order placed is not a purchase, only the test's own mark is. */
	@Test
	public void videoAuthSaysNotBoughtUntilMarkedBought() {
		server.addDevice("alice", "SN1", "Door", 1);
		// Id 7 must match the id in the order placed below.
		server.addStrategy(7, "month", "30 days", 10.0);
		ws.login("alice", "pa&ss", "phone-1");
		assertEquals(0, ws.getVideoAuth(user.mSession, "SN1"));
		// The order is accepted with 1, yet video auth stays at 0.
		assertEquals(1, ws.payForStrategy(user.mSession, "{\"deviceCode\":\"SN1\",\"strageyId\":7}"));
		assertEquals(0, ws.getVideoAuth(user.mSession, "SN1"));
		server.markBought("SN1");
		assertEquals(1, ws.getVideoAuth(user.mSession, "SN1"));
	}
}
