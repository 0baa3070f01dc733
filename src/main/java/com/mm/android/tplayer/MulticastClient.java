package com.mm.android.tplayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import android.util.Log;

/**
 * UDP multicast client for the LAN device search: joins the group, hands each datagram to the
 * listener until the timeout, then reports the end of the search. The code names no group or
 * port for it, so they are read from the properties "tplayer.multicast.group" and
 * "tplayer.multicast.port"; without them the client only waits out the timeout.
 */
public class MulticastClient {
	private static final String TAG = "MulticastClient";
	private static final String GROUP = System.getProperty("tplayer.multicast.group");
	private static final int PORT = Integer.getInteger("tplayer.multicast.port", 0);

	private int m_nTimeout;
	private MulticastListener m_listener = null;
	private int m_nID;
	private volatile boolean m_bSearching = true;
	private MulticastSocket m_socket = null;
	private InetAddress m_group = null;

	public MulticastClient(int nTimeout) {
		m_nTimeout = nTimeout;
		if (GROUP != null && PORT > 0) {
			try {
				m_group = InetAddress.getByName(GROUP);
				m_socket = new MulticastSocket(PORT);
				m_socket.joinGroup(m_group);
			} catch (IOException e) {
				Log.e(TAG, "join " + GROUP + ":" + PORT + " failed: " + e);
				m_socket = null;
			}
		}
	}

	/**
	 * Sets the listener and starts receiving.
	 */
	public void setListener(MulticastListener listener, int nID) {
		m_listener = listener;
		m_nID = nID;
		new Thread(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		}, "MulticastClient-" + nID).start();
	}

	private void receive() {
		int nFound = 0;
		long end = System.currentTimeMillis() + m_nTimeout;
		byte[] buf = new byte[2048];
		while (m_bSearching && System.currentTimeMillis() < end) {
			if (m_socket == null) {
				try {
					Thread.sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}
			try {
				m_socket.setSoTimeout((int) Math.max(1, Math.min(500, end - System.currentTimeMillis())));
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				m_socket.receive(packet);
				if (m_bSearching && m_listener.onData(packet.getData(), packet.getLength(), packet.getOffset()) == 0) {
					nFound++;
				}
			} catch (SocketTimeoutException e) {
				// look at the time and the flag again
			} catch (IOException e) {
				break;
			}
		}
		if (m_socket != null) {
			m_socket.close();
		}
		if (m_bSearching) {
			m_listener.onSearchFinish(nFound);
		}
	}

	/**
	 * Sends data to the group; nothing is sent without a group or data.
	 */
	public void send(byte[] data) {
		if (m_socket == null || data == null) {
			return;
		}
		try {
			m_socket.send(new DatagramPacket(data, data.length, m_group, PORT));
		} catch (IOException e) {
			Log.e(TAG, "send failed: " + e);
		}
	}

	/**
	 * false stops the search; the end is then not reported.
	 */
	public void setFlag(boolean bSearching) {
		m_bSearching = bSearching;
	}
}
