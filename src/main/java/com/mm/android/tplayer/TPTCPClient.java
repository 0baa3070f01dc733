package com.mm.android.tplayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import android.util.Log;

/**
 * TCP client with a reader thread. Data goes to the listener's onData; the bytes it leaves
 * unconsumed are kept and passed again in front of the next data. A keep-alive buffer, when set,
 * is resent every keep-alive span (seconds).
 */
public class TPTCPClient {
	private static final String TAG = "TPTCPClient";
	private final int m_nConnID = TPObject.nextConnID();
	private volatile ITPListener m_listener;
	private Socket m_socket;
	private OutputStream m_out;
	private Thread m_reader;
	private Thread m_keepLive;
	private volatile boolean m_bClosed;
	private volatile byte[] m_keepLiveBuf;
	private volatile long m_keepLiveSpan;

	public TPTCPClient() {
	}

	public void setListener(ITPListener listener) {
		m_listener = listener;
	}

	/**
	 * Returns 0 once connected, -1 on failure.
	 */
	public int connect(String strIP, int nPort, int nTimeout) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(strIP, nPort), nTimeout);
			socket.setTcpNoDelay(true);
			m_socket = socket;
			m_out = socket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "connect " + strIP + ":" + nPort + " failed: " + e);
			return -1;
		}
		m_bClosed = false;
		m_reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "TPTCPClient-" + m_nConnID);
		m_reader.start();
		if (m_keepLiveSpan > 0) {
			startKeepLive();
		}
		return 0;
	}

	private void readLoop() {
		byte[] buf = new byte[64 * 1024];
		int nKept = 0;
		try {
			InputStream in = m_socket.getInputStream();
			while (!m_bClosed) {
				if (nKept == buf.length) {
					byte[] bigger = new byte[buf.length * 2];
					System.arraycopy(buf, 0, bigger, 0, nKept);
					buf = bigger;
				}
				int n = in.read(buf, nKept, buf.length - nKept);
				if (n < 0) {
					break;
				}
				int nLen = nKept + n;
				int nLeft = 0;
				ITPListener listener = m_listener;
				if (listener != null) {
					try {
						nLeft = listener.onData(m_nConnID, buf, nLen);
					} catch (RuntimeException e) {
						Log.e(TAG, "onData failed", e);
					}
				}
				if (nLeft < 0 || nLeft > nLen) {
					nLeft = 0;
				}
				System.arraycopy(buf, nLen - nLeft, buf, 0, nLeft);
				nKept = nLeft;
			}
		} catch (IOException e) {
			// the socket was closed or broke
		}
		if (!m_bClosed) {
			ITPListener listener = m_listener;
			if (listener != null) {
				listener.onDisconnect(m_nConnID);
			}
		}
	}

	/**
	 * Sends data; returns 0 on success, -1 on failure.
	 */
	public int write(int nSendID, byte[] data) {
		OutputStream out = m_out;
		if (out == null || data == null) {
			return -1;
		}
		try {
			synchronized (this) {
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			return -1;
		}
		ITPListener listener = m_listener;
		if (listener != null) {
			listener.onSendDataAck(m_nConnID, nSendID);
		}
		return 0;
	}

	public void setKeepLiveBuf(byte[] buf) {
		m_keepLiveBuf = buf;
	}

	public void setKeepLiveSpan(long span) {
		m_keepLiveSpan = span;
		if (m_socket != null && !m_bClosed) {
			startKeepLive();
		}
	}

	/**
	 * Sends the keep-alive buffer now.
	 */
	public int heartbeat() {
		return write(-1, m_keepLiveBuf);
	}

	private synchronized void startKeepLive() {
		if (m_keepLive != null) {
			return;
		}
		m_keepLive = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!m_bClosed) {
					try {
						Thread.sleep(m_keepLiveSpan * 1000);
					} catch (InterruptedException e) {
						return;
					}
					if (!m_bClosed && m_keepLiveBuf != null) {
						heartbeat();
					}
				}
			}
		}, "TPTCPClient-keeplive-" + m_nConnID);
		m_keepLive.setDaemon(true);
		m_keepLive.start();
	}

	public void close() {
		m_bClosed = true;
		try {
			if (m_socket != null) {
				m_socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		synchronized (this) {
			if (m_keepLive != null) {
				m_keepLive.interrupt();
				m_keepLive = null;
			}
		}
		m_out = null;
	}
}
