package com.mm.android.host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for the IP camera on the LAN (the one the add-camera wizard reaches through the
 * camera's own hotspot), on 127.0.0.1:
 * - UDP 5050: answers the 32-byte 0xA3 search with a 0xB3 reply (its IPv4 at bytes 56..59 and
 *   "SerialNo:" in the text after it); UDP 56060: answers the XML SApInfo search and keeps the
 *   Wi-Fi of an XML WifiConnect. As a camera answers a broadcast search, it answers to the
 *   broadcast address of the requester's network (127.255.255.255 here), since the app listens
 *   on the very port it asks on.
 * - TCP 37777: the 0xA0 login (user "admin" with the admin password; a wrong one is refused) and
 *   the 0xF6 JSON messages configManager.getConfig / setConfig "WLan" and netApp.scanWLanDevices.
 * It keeps the Wi-Fi it is given and the networks it "sees". start() also points the app's LAN
 * search (SearchDeviceHelper, property "lan.search.address") at 127.0.0.1.
 */
public final class CameraServer {
	public static final String HOST = "127.0.0.1";
	public static final int SEARCH_PORT = 5050;
	public static final int GB_SEARCH_PORT = 56060;
	public static final int TCP_PORT = 37777;
	public static final String SEARCH_ADDRESS_PROPERTY = "lan.search.address";
	private static final String BROADCAST = "127.255.255.255";

	/** Told when the camera is given a Wi-Fi network to join. */
	public interface WifiListener {
		void onWifiSet(String serialNo, String ssid);
	}

	private static String sSerialNo = "1C0123456789";
	private static String sAdminPassword = "admin";
	private static String sName = "IPC";
	private static JSONObject sEth2 = newEth2();
	private static final List<JSONObject> sNetworks = new ArrayList<JSONObject>();
	private static WifiListener sWifiListener;

	private static DatagramSocket sSearchSocket;
	private static DatagramSocket sGBSocket;
	private static ServerSocket sServerSocket;
	private static final List<Socket> sConnections = new ArrayList<Socket>();
	private static final Random sRandom = new Random();

	private CameraServer() {
	}

	public static synchronized void start() throws IOException {
		if (sServerSocket != null) {
			return;
		}
		System.setProperty(SEARCH_ADDRESS_PROPERTY, HOST);
		sSearchSocket = bindUdp(SEARCH_PORT);
		sGBSocket = bindUdp(GB_SEARCH_PORT);
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(HOST, TCP_PORT));
		sServerSocket = server;
		daemon("camera-search", new Runnable() {
			public void run() {
				serveSearch(sSearchSocket);
			}
		});
		daemon("camera-gb-search", new Runnable() {
			public void run() {
				serveSearch(sGBSocket);
			}
		});
		daemon("camera-accept", new Runnable() {
			public void run() {
				accept(sServerSocket);
			}
		});
	}

	public static synchronized void stop() {
		if (sServerSocket == null) {
			return;
		}
		sSearchSocket.close();
		sGBSocket.close();
		try {
			sServerSocket.close();
		} catch (IOException e) {
			// closed
		}
		synchronized (sConnections) {
			for (Socket socket : sConnections) {
				try {
					socket.close();
				} catch (IOException e) {
					// closed
				}
			}
			sConnections.clear();
		}
		sServerSocket = null;
	}

	public static synchronized void setSerialNo(String serialNo) {
		sSerialNo = serialNo;
	}

	public static synchronized String getSerialNo() {
		return sSerialNo;
	}

	public static synchronized void setName(String name) {
		sName = name;
	}

	public static synchronized void setAdminPassword(String password) {
		sAdminPassword = password;
	}

	public static synchronized void setWifiListener(WifiListener listener) {
		sWifiListener = listener;
	}

	/** A network the camera sees when it scans (AuthMode, EncrAlgr as in its scan reply). */
	public static synchronized void addNetwork(String ssid, int authMode, int encrAlgr) {
		try {
			sNetworks.add(new JSONObject().put("SSID", ssid).put("BSSID", "00:00:00:00:00:0" + sNetworks.size())
					.put("AuthMode", authMode).put("EncrAlgr", encrAlgr).put("LinkMode", 2));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Forgets the networks it sees and the Wi-Fi it was given. */
	public static synchronized void reset() {
		sNetworks.clear();
		sEth2 = newEth2();
	}

	/** The Wi-Fi it holds (its "eth2" table: Enable, SSID, Keys, Encryption, ...), a copy. */
	public static synchronized JSONObject getWifi() {
		try {
			return new JSONObject(sEth2.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject newEth2() {
		try {
			return new JSONObject().put("Enable", false).put("SSID", "").put("LinkEnable", false)
					.put("LinkMode", "Auto").put("KeyID", 0)
					.put("Keys", new JSONArray().put("").put("").put("").put(""))
					.put("Encryption", "Off");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static DatagramSocket bindUdp(int port) throws IOException {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.setBroadcast(true);
		socket.bind(new InetSocketAddress(HOST, port));
		return socket;
	}

	private static void daemon(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	// ---- LAN search

	private static void serveSearch(DatagramSocket socket) {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				byte[] reply = socket.getLocalPort() == SEARCH_PORT
						? searchReply(packet.getData(), packet.getLength())
						: gbReply(packet.getData(), packet.getLength());
				if (reply != null) {
					socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(BROADCAST), packet.getPort()));
				}
			} catch (IOException e) {
				// closed, or a send that failed
			}
		}
	}

	private static synchronized byte[] searchReply(byte[] request, int length) {
		if (length < 32 || request[0] != (byte) 0xA3) {
			return null;
		}
		String text = "Name:" + sName + "\r\nSerialNo:" + sSerialNo + "\r\nDeviceType:IPC\r\nDeviceClass:IPC\r\n"
				+ "MAC:00:12:34:56:78:9a\r\nIPv4Address:" + HOST + "\r\nSubnetMask:255.0.0.0\r\n"
				+ "DefaultGateway:" + HOST + "\r\nTcpPort:" + TCP_PORT + "\r\nHttpPort:80\r\n"
				+ "DHCPEnable:false\r\nWifiEnable:" + sEth2.optBoolean("Enable") + "\r\n";
		byte[] after = text.getBytes(StandardCharsets.UTF_8);
		int extLen = 32;
		byte[] reply = new byte[32 + extLen + after.length];
		reply[0] = (byte) 0xB3;
		putInt(reply, 4, extLen);
		reply[20] = (byte) after.length;
		reply[21] = (byte) (after.length >> 8);
		byte[] ip = { 127, 0, 0, 1 };
		System.arraycopy(ip, 0, reply, 56, 4);
		System.arraycopy(after, 0, reply, 32 + extLen, after.length);
		return reply;
	}

	private static synchronized byte[] gbReply(byte[] request, int length) {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(request, 0, length)).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
		String cmd = text(root, "CmdType");
		String xml;
		if ("SApInfo".equals(cmd)) {
			xml = "<Response><CmdType>SApInfo</CmdType><SN>" + text(root, "SN") + "</SN><SerialNo>" + sSerialNo
					+ "</SerialNo><IPAddress>" + HOST + "</IPAddress><Port>" + TCP_PORT + "</Port><Model>IPC</Model><Name>"
					+ sName + "</Name></Response>";
		} else if ("WifiConnect".equals(cmd)) {
			joinWifi(text(root, "SSID"), text(root, "Password"), "Auto");
			xml = "<Response><CmdType>WifiConnect</CmdType><SN>" + text(root, "SN") + "</SN><Status>Success</Status></Response>";
		} else {
			return null;
		}
		return ("<?xml version='1.0' encoding='UTF-8'?>" + xml).getBytes(StandardCharsets.UTF_8);
	}

	private static String text(Element root, String tag) {
		NodeList list = root.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	private static void joinWifi(String ssid, String key, String encryption) {
		try {
			sEth2.put("Enable", true).put("LinkEnable", true).put("SSID", ssid).put("KeyID", 0)
					.put("Encryption", encryption);
			sEth2.getJSONArray("Keys").put(0, key);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		wifiSet();
	}

	private static void wifiSet() {
		WifiListener listener = sWifiListener;
		String ssid = sEth2.optString("SSID");
		if (listener != null && sEth2.optBoolean("Enable") && ssid.length() > 0) {
			listener.onWifiSet(sSerialNo, ssid);
		}
	}

	// ---- TCP: login and JSON config

	private static void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				synchronized (sConnections) {
					sConnections.add(socket);
				}
				daemon("camera-connection", new Runnable() {
					public void run() {
						serve(socket);
					}
				});
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static void serve(Socket socket) {
		byte[] session = null;
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte[] head = new byte[32];
			while (readFully(in, head)) {
				byte[] body = new byte[getInt(head, 4)];
				if (!readFully(in, body)) {
					break;
				}
				byte[] reply = null;
				if (head[0] == (byte) 0xA0) {
					byte[] issued = new byte[4];
					sRandom.nextBytes(issued);
					issued[0] |= 1;
					reply = loginReply(head, body, issued);
					if (reply[8] == 0) {
						session = issued;
					}
				} else if (head[0] == (byte) 0xF6) {
					reply = configReply(head, body, session);
				}
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
			synchronized (sConnections) {
				sConnections.remove(socket);
			}
		}
	}

	/** body: user "&&" password NUL "Random:..." */
	private static synchronized byte[] loginReply(byte[] head, byte[] body, byte[] session) {
		String text = new String(body, StandardCharsets.UTF_8);
		int and = text.indexOf("&&");
		int end = text.indexOf('\0');
		boolean ok = and > 0 && end > and && "admin".equals(text.substring(0, and))
				&& sAdminPassword.equals(text.substring(and + 2, end));
		byte[] reply = new byte[32];
		reply[0] = (byte) 0xB0;
		reply[3] = head[3];
		if (ok) {
			reply[10] = 1;
			reply[12] = 0x33;
			System.arraycopy(session, 0, reply, 16, 4);
		} else {
			reply[8] = 1;
			reply[9] = 1;
		}
		return reply;
	}

	private static synchronized byte[] configReply(byte[] head, byte[] body, byte[] session) {
		JSONObject reply = new JSONObject();
		int status = 0;
		try {
			JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
			reply.put("id", request.opt("id"));
			reply.put("session", request.opt("session"));
			String method = request.optString("method");
			JSONObject params = request.optJSONObject("params");
			String name = params == null ? "" : params.optString("name");
			if (session == null || head[24] != session[0] || head[25] != session[1] || head[26] != session[2]
					|| head[27] != session[3]) {
				status = 4;
			} else if ("configManager.getConfig".equals(method) && "WLan".equals(name)) {
				reply.put("result", true).put("params", new JSONObject().put("table", new JSONObject().put("eth2", getWifi())));
			} else if ("configManager.setConfig".equals(method) && "WLan".equals(name)
					&& params.optJSONObject("table") != null && params.getJSONObject("table").optJSONObject("eth2") != null) {
				sEth2 = new JSONObject(params.getJSONObject("table").getJSONObject("eth2").toString());
				reply.put("result", true);
				wifiSet();
			} else if ("netApp.scanWLanDevices".equals(method) && "eth2".equals(name)) {
				if (sEth2.optBoolean("Enable")) {
					reply.put("result", true).put("params", new JSONObject().put("wlanDevice", new JSONArray(sNetworks.toString())));
				} else {
					status = 3;
				}
			} else {
				status = 1;
			}
		} catch (JSONException e) {
			status = 2;
		}
		if (status != 0) {
			try {
				reply.put("result", false);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[32 + json.length];
		frame[0] = (byte) 0xF6;
		putInt(frame, 4, json.length);
		System.arraycopy(head, 8, frame, 8, 4);
		frame[12] = (byte) status;
		putInt(frame, 16, json.length);
		System.arraycopy(head, 24, frame, 24, 4);
		System.arraycopy(json, 0, frame, 32, json.length);
		return frame;
	}

	private static boolean readFully(InputStream in, byte[] buf) throws IOException {
		int off = 0;
		while (off < buf.length) {
			int n = in.read(buf, off, buf.length - off);
			if (n < 0) {
				return false;
			}
			off += n;
		}
		return true;
	}

	private static int getInt(byte[] buf, int pos) {
		return (buf[pos] & 0xFF) | (buf[pos + 1] & 0xFF) << 8 | (buf[pos + 2] & 0xFF) << 16 | (buf[pos + 3] & 0xFF) << 24;
	}

	private static void putInt(byte[] buf, int pos, int value) {
		buf[pos] = (byte) value;
		buf[pos + 1] = (byte) (value >> 8);
		buf[pos + 2] = (byte) (value >> 16);
		buf[pos + 3] = (byte) (value >> 24);
	}
}
