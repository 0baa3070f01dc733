package com.mm.android.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.mm.android.dhproxy.client.DHProxyClient;

/**
 * Stand-in for the P2P proxy behind the native DHProxyClient: after Init with the P2P server the
 * login named, AddPort opens a local port on 127.0.0.1 that tunnels each connection to a port of
 * the camera, as the P2P server would. The camera's RTSP port (554) is the media stand-in
 * (MediaServer); the tunnel is up (status 1) while the camera is online at the relay
 * (ShadowProtocolHelper), failed (2) while it is offline.
 */
@Implements(DHProxyClient.class)
public class ShadowDHProxyClient {
	private static final int RTSP_PORT = 554;

	/** One local port and the camera port it leads to. */
	private static class Tunnel implements Runnable {
		final int handle;
		final String uuid;
		final ServerSocket server;
		final int remotePort;
		final List<Socket> sockets = new ArrayList<Socket>();
		int connections;

		Tunnel(int handle, String uuid, int remotePort, int localPort) throws IOException {
			this.handle = handle;
			this.uuid = uuid;
			this.remotePort = remotePort;
			server = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this, "P2P-tunnel-" + server.getLocalPort());
			t.setDaemon(true);
			t.start();
		}

		boolean up() {
			return remotePort == RTSP_PORT && ShadowProtocolHelper.device(uuid).online;
		}

		@Override
		public void run() {
			while (true) {
				Socket app;
				try {
					app = server.accept();
				} catch (IOException e) {
					return;
				}
				try {
					if (!up()) {
						app.close();
						continue;
					}
					Socket camera = new Socket(InetAddress.getByName("127.0.0.1"), MediaServer.start());
					synchronized (this) {
						connections++;
						sockets.add(app);
						sockets.add(camera);
					}
					pump(app, camera);
					pump(camera, app);
				} catch (IOException e) {
					quietly(app);
				}
			}
		}

		synchronized void close() {
			quietly(server);
			for (Socket s : sockets) {
				quietly(s);
			}
			sockets.clear();
		}
	}

	private static final Map<Integer, String> s_servers = new HashMap<Integer, String>();
	private static final Map<Integer, Tunnel> s_tunnels = new HashMap<Integer, Tunnel>();
	private static int s_nextHandle = 1;

	/** Whether a local port leads to this camera. */
	public static synchronized boolean bound(String uuid) {
		for (Tunnel t : s_tunnels.values()) {
			if (t.uuid.equals(uuid)) {
				return true;
			}
		}
		return false;
	}

	/** How many connections went through tunnels to this camera. */
	public static synchronized int connections(String uuid) {
		int n = 0;
		for (Tunnel t : s_tunnels.values()) {
			if (t.uuid.equals(uuid)) {
				synchronized (t) {
					n += t.connections;
				}
			}
		}
		return n;
	}

	@Implementation
	protected int Init(String svraddr, int svrport, String svrkey) {
		synchronized (ShadowDHProxyClient.class) {
			if (svraddr == null || svraddr.trim().length() == 0 || svrkey == null) {
				return -1;
			}
			int handle = s_nextHandle++;
			s_servers.put(handle, svraddr + ":" + svrport);
			return handle;
		}
	}

	@Implementation
	protected int AddPort(String uuid, int number, int remote_port, int local_port) {
		synchronized (ShadowDHProxyClient.class) {
			if (!s_servers.containsKey(number)) {
				return -1;
			}
			try {
				Tunnel t = new Tunnel(number, uuid, remote_port, local_port);
				s_tunnels.put(t.server.getLocalPort(), t);
				return t.server.getLocalPort();
			} catch (IOException e) {
				return -1;
			}
		}
	}

	@Implementation
	protected int PortStatus(int local_port, int number) {
		synchronized (ShadowDHProxyClient.class) {
			Tunnel t = s_tunnels.get(local_port);
			if (t == null || t.handle != number) {
				return -1;
			}
			return t.up() ? 1 : 2;
		}
	}

	@Implementation
	protected int DelPort(int local_port, int number) {
		synchronized (ShadowDHProxyClient.class) {
			Tunnel t = s_tunnels.get(local_port);
			if (t == null || t.handle != number) {
				return -1;
			}
			s_tunnels.remove(local_port).close();
			return 0;
		}
	}

	@Implementation
	protected int Exit(int number) {
		synchronized (ShadowDHProxyClient.class) {
			for (Tunnel t : new ArrayList<Tunnel>(s_tunnels.values())) {
				if (t.handle == number) {
					s_tunnels.remove(t.server.getLocalPort()).close();
				}
			}
			return s_servers.remove(number) == null ? -1 : 0;
		}
	}

	@Resetter
	public static synchronized void reset() {
		for (Tunnel t : s_tunnels.values()) {
			t.close();
		}
		s_tunnels.clear();
		s_servers.clear();
	}

	/** Copies one direction of a tunnelled connection until either side closes. */
	private static void pump(final Socket from, final Socket to) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[16384];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						out.flush();
					}
					// the end of one direction: pass it on, the other may go on
					to.shutdownOutput();
				} catch (IOException e) {
					// one side went away
					quietly(from);
					quietly(to);
				}
			}
		}, "P2P-pump");
		t.setDaemon(true);
		t.start();
	}

	private static void quietly(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
