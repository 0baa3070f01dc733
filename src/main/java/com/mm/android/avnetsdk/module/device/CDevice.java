/*
 * Owns one TCP connection to a device and turns it into blocking request-and-reply calls. login
 * connects and sends a LoginRequest. After that, pushOperate or pushAsSequenceOperate queue an
 * operation under m_lock and wait on its event in sendAndWait. The TCP client calls onData, which
 * cuts the stream into PDUs; onPDU then fills the matched operation's reply and wakes its sender.
 * logout and onDisconnect set m_bDisConnect and wake every waiter, so no call has to wait out its
 * full time.
 */
package com.mm.android.avnetsdk.module.device;

import com.dh.mm.android.client.ExtByte;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.LoginRequest;
import com.mm.android.avnetsdk.protocolstack.LoginResponse;
import com.mm.android.tplayer.Event;
import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPTCPClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A device logged in over TCP. Every PDU is a 32-byte header whose little-endian int at offset 4
 * is the length of the body that follows. A reply whose int at offset 8 is the sequence id of a
 * waiting sequence request goes to that request; any other reply goes to the oldest waiting
 * operation.
 */
public class CDevice implements AV_HANDLE, ITPListener {
	private String m_strIP;
	private int m_nPort;
	private String m_strUsername;
	private String m_strPassword;
	private ConnectStatusListener m_connStatusListener;

	private TPTCPClient m_tcpClient = null;
	private Afk_dvrdevice_info m_devInfo = null;
	/**
	 * Starts true so nothing is sent before login connects, and is volatile because senders poll
	 * it while other threads change it.
	 */
	private volatile boolean m_bDisConnect = true;

	private final Object m_lock = new Object();
	private LinkedList<COperate> m_lstOperate = new LinkedList<COperate>();
	/**
	 * A second operation put under the same id replaces the first, which then only ends by
	 * timeout.
	 */
	private Map<Integer, COperate> m_mapSequenceOperate = new HashMap<Integer, COperate>();

	public CDevice(String strIP, int nPort, String strUsername, String strPassword,
			ConnectStatusListener listener) {
		m_strIP = strIP;
		m_nPort = nPort;
		m_strUsername = strUsername;
		m_strPassword = strPassword;
		m_connStatusListener = listener;
	}

	/**
	 * Connects and sends the login request; true when the device accepts the user.
	 */
	public boolean login() {
		int nWaitTime = CManager.instance().getNetWorkParam().nWaitTime;
		m_tcpClient = new TPTCPClient();
		m_tcpClient.setListener(this);
		if (m_tcpClient.connect(m_strIP, m_nPort, nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// Cleared only once connected, because pushOperate refuses to send while it is set.
		m_bDisConnect = false;

		LoginRequest request = new LoginRequest();
		request.setUsername(m_strUsername);
		request.setPassword(m_strPassword);
		LoginResponse response = new LoginResponse();
		// The login request is a plain operation, so it gets the first reply that carries no
		// waiting sequence id.
		COperate op = new COperate(OpType.NULL);
		op.setSRPDU(request, response);
		if (pushOperate(op, nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			logout();
			return false;
		}
		if (!response.isLoginSuccess()) {
			CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
			logout();
			return false;
		}
		// getDevInfo stays null until here, and the config modules read the sessionId and counts
		// from it.
		m_devInfo = response.getM_stuDevInfo();
		return true;
	}

	public void logout() {
		m_bDisConnect = true;
		if (m_tcpClient != null) {
			m_tcpClient.close();
		}
		wakeAll();
	}

	public boolean isDisConnect() {
		return m_bDisConnect;
	}

	public Afk_dvrdevice_info getDevInfo() {
		return m_devInfo;
	}

	public String getDevIp() {
		return m_strIP;
	}

	public int getDevPort() {
		return m_nPort;
	}

	public String getUsername() {
		return m_strUsername;
	}

	/**
	 * Sends the operation's request and waits up to nWaitTime ms for its reply, which is read
	 * into the operation's receive PDU. 0 when the reply came, -1 otherwise.
	 */
	public int pushOperate(COperate operate, int nWaitTime) {
		byte[] data = operate.getSendPDU() == null ? null : operate.getSendPDU().Serialize();
		if (data == null || m_bDisConnect) {
			return -1;
		}
		// Queued before the write, so a reply that arrives at once still finds its operation.
		synchronized (m_lock) {
			m_lstOperate.add(operate);
		}
		return sendAndWait(operate, data, nWaitTime);
	}

	/**
	 * As pushOperate, for a request whose reply carries nSequenceID at offset 8.
	 */
	public int pushAsSequenceOperate(IPDU request, IPDU response, int nSequenceID, int nWaitTime) {
		byte[] data = request.Serialize();
		if (data == null || m_bDisConnect) {
			return -1;
		}
		COperate operate = new COperate(OpType.NULL);
		operate.setSRPDU(request, response);
		synchronized (m_lock) {
			m_mapSequenceOperate.put(nSequenceID, operate);
		}
		return sendAndWait(operate, data, nWaitTime);
	}

	private int sendAndWait(COperate operate, byte[] data, int nWaitTime) {
		Event event = operate.getWaitEvent();
		// The event's monitor is held from the write to the wait, so onPDU cannot notify in
		// between and the wake-up cannot be lost.
		synchronized (event) {
			if (m_tcpClient.write(-1, data) == 0) {
				long end = System.currentTimeMillis() + nWaitTime;
				long left = nWaitTime;
				// Loops on spurious and wakeAll wake-ups: with 5000 ms and a wake after 1200 ms
				// without a reply, it waits 3800 ms more.
				while (!event.bSet && !m_bDisConnect && left > 0) {
					try {
						event.wait(left);
					} catch (InterruptedException e) {
						break;
					}
					left = end - System.currentTimeMillis();
				}
			}
		}
		// The operation is removed from both containers because it may sit in either one, and a
		// later reply no longer finds it.
		synchronized (m_lock) {
			m_lstOperate.remove(operate);
			m_mapSequenceOperate.values().remove(operate);
		}
		return event.bSet ? 0 : -1;
	}

	@Override
	public int onData(int nConnID, byte[] buf, int nLen) {
		int offset = 0;
		while (nLen - offset >= 32) {
			int nBodyLen = ExtByte.DINT(buf, offset + 4);
			// A negative length, or a body not yet fully in buf, stops parsing.
			if (nBodyLen < 0 || nLen - offset - 32 < nBodyLen) {
				break;
			}
			byte[] pdu = new byte[32 + nBodyLen];
			System.arraycopy(buf, offset, pdu, 0, pdu.length);
			offset += pdu.length;
			onPDU(pdu);
		}
		// Example: nLen 100 with a 40-byte body consumes 72 bytes and returns 28 for the
		// incomplete rest.
		return nLen - offset;
	}

	private void onPDU(byte[] pdu) {
		COperate operate;
		synchronized (m_lock) {
			operate = m_mapSequenceOperate.remove(ExtByte.DINT(pdu, 8));
			if (operate == null) {
				operate = m_lstOperate.poll();
			}
		}
		if (operate == null) {
			return;
		}
		if (operate.getRecvPDU() != null) {
			operate.getRecvPDU().Deserialize(pdu);
		}
		Event event = operate.getWaitEvent();
		synchronized (event) {
			event.setEvent();
			event.notifyAll();
		}
	}

	private void wakeAll() {
		LinkedList<COperate> operates = new LinkedList<COperate>();
		// Operations are copied under m_lock and notified outside it, so m_lock is never held
		// together with an event monitor.
		synchronized (m_lock) {
			operates.addAll(m_lstOperate);
			operates.addAll(m_mapSequenceOperate.values());
		}
		for (COperate operate : operates) {
			Event event = operate.getWaitEvent();
			synchronized (event) {
				// The event is not set, so woken senders end on m_bDisConnect and return -1.
				event.notifyAll();
			}
		}
	}

	@Override
	public int onSendDataAck(int nConnID, int nSendID) {
		return 0;
	}

	@Override
	public int onDisconnect(int nConnID) {
		m_bDisConnect = true;
		wakeAll();
		if (m_connStatusListener != null) {
			m_connStatusListener.onConnectStatus(this, false, m_strIP, m_nPort, null);
		}
		return 0;
	}

	@Override
	public int onReconnect(int nConnID) {
		return 0;
	}
}
