package com.mm.android.stream.client;

import dh.android.protocol.rtp.IRTPListener;
import dh.android.protocol.rtp.RTPPacket;
import dh.android.protocol.rtsp.MediaSession3_0;

/**
 * RTSP client of one media session (live 0, playback 1, talk 2) on the Java RTSP stack:
 * MediaSession3_0 runs DESCRIBE/SETUP/PLAY over TCP with interleaved RTP, whose payloads go to the
 * listener; talk audio goes back as RTP on the same connection.
 */
public class RtspClient implements IRTPListener {
	private RtspClientListener m_listener;
	private Session m_session = null;
	private String m_strUrl = null;
	private volatile boolean m_bClosed = false;

	/**
	 * nType names the session (0 live, 1 playback, 2 talk); all three run the same way here.
	 */
	public RtspClient(RtspClientListener listener, int nType) {
		m_listener = listener;
	}

	/**
	 * The Java stack needs no process-wide set-up; kept for the start-up sequence.
	 */
	public static int nativeStartUP() {
		return 0;
	}

	public static int nativeCleanUP() {
		return 0;
	}

	/**
	 * Connects and starts the stream; returns 0 once PLAY is sent, negative on failure. The
	 * address already names the stream, so nReserved, the device ID and bEncrypt are not used.
	 */
	public int start(String strUrl, int nReserved, String deviceID, boolean bEncrypt) {
		if (strUrl == null || m_session != null) {
			return -1;
		}
		m_strUrl = stripUserInfo(strUrl);
		m_bClosed = false;
		m_session = new Session(this);
		int nRet = m_session.Play(m_strUrl, null);
		if (nRet != 0) {
			m_bClosed = true;
			// a refused SETUP leaves the connection open
			if (nRet == -2) {
				m_session.Stop(m_strUrl);
			}
			m_session = null;
		}
		return nRet;
	}

	/**
	 * Sends TEARDOWN and closes the connection.
	 */
	public boolean close() {
		m_bClosed = true;
		Session session = m_session;
		m_session = null;
		if (session == null) {
			return false;
		}
		session.Stop(m_strUrl);
		return true;
	}

	public boolean pause() {
		Session session = m_session;
		return session != null && session.pause(true) == 0;
	}

	public boolean play(RtspPlayParam param) {
		Session session = m_session;
		return session != null && session.pause(false) == 0;
	}

	public int putAudioData(byte[] data) {
		Session session = m_session;
		if (session == null || data == null) {
			return -1;
		}
		return session.sendVoiceData(data, data.length);
	}

	/**
	 * rtsp://user:pass@host:port/... becomes rtsp://host:port/..., the form MediaSession3_0 parses.
	 */
	private static String stripUserInfo(String strUrl) {
		int nHost = strUrl.indexOf("//") + 2;
		int nPath = strUrl.indexOf('/', nHost);
		int nAt = strUrl.lastIndexOf('@', nPath < 0 ? strUrl.length() : nPath);
		if (nAt >= nHost) {
			return strUrl.substring(0, nHost) + strUrl.substring(nAt + 1);
		}
		return strUrl;
	}

	@Override
	public int onRTPData(RTPPacket.Payload packet) {
		if (m_bClosed || packet.len <= 0) {
			return 0;
		}
		byte[] data = new byte[packet.len];
		System.arraycopy(packet.packet, packet.offset, data, 0, packet.len);
		m_listener.onDataCallBack(data, packet.len);
		return 0;
	}

	@Override
	public int onReconnect() {
		return 0;
	}

	@Override
	public int onDisconnect() {
		if (!m_bClosed) {
			m_bClosed = true;
			m_listener.onMessageCallBack(0);
		}
		return 0;
	}

	/**
	 * The session reports a lost connection to its RTSP listener; the client passes it on.
	 */
	private static class Session extends MediaSession3_0 {
		private RtspClient m_client;

		Session(RtspClient client) {
			super(client);
			m_client = client;
		}

		@Override
		public int onDisconnect() {
			return m_client.onDisconnect();
		}
	}
}
