package com.mm.android.host;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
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

/**
 * Stand-in for the cameras' RTSP media service, on 127.0.0.1. It answers OPTIONS (the first of a
 * connection), DESCRIBE, SETUP, PLAY, PAUSE and TEARDOWN, and streams Dhav frames as RTP over the
 * RTSP connection ('$' channel length16, RTP without extension).
 * <ul>
 * <li>/cam/realmonitor?device=&amp;channel=&amp;subtype=: live picture and sound in real time, main
 * stream (subtype 0) MAIN_WIDTH x MAIN_HEIGHT at MAIN_FPS, others SUB_*; the frame time is the
 * clock.</li>
 * <li>/cam/playback?device=&amp;channel=&amp;starttime=&amp;endtime= (seconds since 1970): the
 * recording of that span, main stream, at 8 times real time while the client does not pause the
 * session; after the last frame the server ends the session by closing its side.</li>
 * <li>/cam/talk?device=: the camera's sound in real time; the talk audio the app sends on the same
 * connection is kept (talkAudio, talkMarks).</li>
 * </ul>
 */
public class MediaServer {
	public static final int MAIN_WIDTH = 704;
	public static final int MAIN_HEIGHT = 576;
	public static final int MAIN_FPS = 25;
	public static final int SUB_WIDTH = 352;
	public static final int SUB_HEIGHT = 288;
	public static final int SUB_FPS = 15;
	/** Camera sound: PCM16 8000 Hz mono in 40 ms frames. */
	private static final int AUDIO_RATE = 8000;
	private static final int AUDIO_FRAME_MS = 40;
	/** How many times faster than real time a recording is sent. */
	private static final int PLAYBACK_SPEED = 8;
	private static final int[] COLOURS = { 0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFF6A1B9A };

	private static ServerSocket s_server = null;
	private static final ByteArrayOutputStream s_talkAudio = new ByteArrayOutputStream();
	private static final List<String> s_talkMarks = new ArrayList<String>();

	/** Starts the server once; returns its port. */
	public static synchronized int start() {
		if (s_server == null) {
			try {
				final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
				s_server = server;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						accept(server);
					}
				}, "MediaServer");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return s_server.getLocalPort();
	}

	/** rtsp://127.0.0.1:port + path, starting the server when needed. */
	public static String url(String strPath) {
		return "rtsp://127.0.0.1:" + start() + strPath;
	}

	/** The talk audio received so far (the encoded samples of the app's audio frames, in order). */
	public static byte[] talkAudio() {
		synchronized (s_talkAudio) {
			return s_talkAudio.toByteArray();
		}
	}

	/** The talk control texts received so far ("AudioTalk.PressDown", "AudioTalk.PopUp"). */
	public static List<String> talkMarks() {
		synchronized (s_talkAudio) {
			return new ArrayList<String>(s_talkMarks);
		}
	}

	public static void clearTalk() {
		synchronized (s_talkAudio) {
			s_talkAudio.reset();
			s_talkMarks.clear();
		}
	}

	private static void accept(ServerSocket server) {
		while (true) {
			try {
				final Socket socket = server.accept();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						new Session(socket).serve();
					}
				}, "MediaServer-session");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One RTSP connection. */
	private static class Session implements Runnable {
		private final Socket m_socket;
		private OutputStream m_out;
		private Map<String, String> m_query = new HashMap<String, String>();
		private String m_strPath = "";
		private boolean m_bOptionsAnswered = false;
		private Thread m_streamer = null;
		private volatile boolean m_bPaused = false;
		private volatile boolean m_bClosed = false;
		private final Dhav.Parser m_talkParser = new Dhav.Parser();
		private int m_nRtpSeq = 0;

		Session(Socket socket) {
			m_socket = socket;
		}

		void serve() {
			try {
				m_socket.setTcpNoDelay(true);
				m_out = m_socket.getOutputStream();
				InputStream in = new BufferedInputStream(m_socket.getInputStream());
				while (!m_bClosed) {
					in.mark(1);
					int c = in.read();
					if (c < 0) {
						break;
					}
					if (c == '$') {
						readInterleaved(in);
					} else {
						in.reset();
						if (!readRequest(in)) {
							break;
						}
					}
				}
			} catch (IOException e) {
				// the client went away
			}
			close();
		}

		private void close() {
			m_bClosed = true;
			synchronized (this) {
				notifyAll();
			}
			try {
				m_socket.close();
			} catch (IOException e) {
				// closed already
			}
		}

		private static byte[] readFully(InputStream in, int nLen) throws IOException {
			byte[] b = new byte[nLen];
			int nRead = 0;
			while (nRead < nLen) {
				int n = in.read(b, nRead, nLen - nRead);
				if (n < 0) {
					throw new IOException("closed");
				}
				nRead += n;
			}
			return b;
		}

		/** RTP from the client: talk audio, kept frame by frame. */
		private void readInterleaved(InputStream in) throws IOException {
			byte[] head = readFully(in, 3);
			int nLen = (head[1] & 0xFF) << 8 | (head[2] & 0xFF);
			byte[] rtp = readFully(in, nLen);
			int nHeader = 12 + 4 * (rtp[0] & 0x0F);
			if (nLen <= nHeader) {
				return;
			}
			m_talkParser.append(rtp, nHeader, nLen - nHeader);
			Dhav.Frame frame;
			while ((frame = m_talkParser.next()) != null) {
				synchronized (s_talkAudio) {
					byte[] payload = frame.payload();
					if (frame.type() == Dhav.AUDIO) {
						s_talkAudio.write(payload, 0, payload.length);
					} else if (frame.type() == Dhav.TALK_CONTROL && payload.length > 5) {
						// a 4-byte kind, the text, a 0 byte
						s_talkMarks.add(new String(payload, 4, payload.length - 5, "US-ASCII"));
					}
				}
			}
		}

		private boolean readRequest(InputStream in) throws IOException {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int nMatched = 0;
			while (nMatched < 4) {
				int c = in.read();
				if (c < 0) {
					return false;
				}
				head.write(c);
				nMatched = (c == (nMatched % 2 == 0 ? '\r' : '\n')) ? nMatched + 1 : (c == '\r' ? 1 : 0);
			}
			String[] lines = head.toString("US-ASCII").split("\r\n");
			String[] start = lines[0].split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int nColon = lines[i].indexOf(':');
				if (nColon > 0) {
					headers.put(lines[i].substring(0, nColon).trim().toLowerCase(), lines[i].substring(nColon + 1).trim());
				}
			}
			String strLength = headers.get("content-length");
			if (strLength != null && Integer.parseInt(strLength) > 0) {
				readFully(in, Integer.parseInt(strLength));
			}
			if (start.length < 2) {
				return true;
			}
			return answer(start[0], start[1], headers.get("cseq"));
		}

		private boolean answer(String strMethod, String strUrl, String strCSeq) throws IOException {
			String ok = "RTSP/1.0 200 OK\r\nCSeq: " + strCSeq + "\r\n";
			if ("OPTIONS".equals(strMethod)) {
				// The client keeps one CSeq for every keep-alive and can match only the first reply.
				if (!m_bOptionsAnswered) {
					m_bOptionsAnswered = true;
					send((ok + "\r\n").getBytes("US-ASCII"));
				}
			} else if ("DESCRIBE".equals(strMethod)) {
				parseUrl(strUrl);
				if (!m_strPath.equals("/cam/realmonitor") && !m_strPath.equals("/cam/playback") && !m_strPath.equals("/cam/talk")) {
					send(("RTSP/1.0 404 Not Found\r\nCSeq: " + strCSeq + "\r\n\r\n").getBytes("US-ASCII"));
					return true;
				}
				String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=camera\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
						+ "m=video 0 RTP/AVP 96\r\na=control:trackID=0\r\na=sendonly\r\n"
						+ "m=audio 0 RTP/AVP 97\r\na=control:trackID=1\r\na=sendonly\r\n";
				// headers and SDP in one write: the client looks for the SDP in the chunk it reads
				send((ok + "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp).getBytes("US-ASCII"));
			} else if ("SETUP".equals(strMethod)) {
				int nTrack = strUrl.endsWith("trackID=1") ? 1 : 0;
				// The client's Transport header is ignored: the reply always names TCP interleaved
				// channels 0-1 for track 0 and 2-3 for track 1.
				send((ok + "Session: " + (m_socket.getPort() & 0xFFFF) + "\r\nTransport: RTP/AVP/TCP;unicast;interleaved="
						+ (2 * nTrack) + "-" + (2 * nTrack + 1) + "\r\n\r\n").getBytes("US-ASCII"));
			} else if ("PLAY".equals(strMethod)) {
				// A Range the client asks for is ignored, so PLAY never seeks: the stream goes on
				// from where it is.
				send((ok + "Range: npt=0.000-\r\n\r\n").getBytes("US-ASCII"));
				synchronized (this) {
					m_bPaused = false;
					notifyAll();
				}
				if (m_streamer == null) {
					m_streamer = new Thread(this, "MediaServer-stream");
					m_streamer.setDaemon(true);
					m_streamer.start();
				}
			} else if ("PAUSE".equals(strMethod)) {
				m_bPaused = true;
				send((ok + "\r\n").getBytes("US-ASCII"));
			} else if ("TEARDOWN".equals(strMethod)) {
				send((ok + "\r\n").getBytes("US-ASCII"));
				return false;
			} else {
				send(("RTSP/1.0 501 Not Implemented\r\nCSeq: " + strCSeq + "\r\n\r\n").getBytes("US-ASCII"));
			}
			return true;
		}

		/** Path and query of rtsp://host:port/path?a=1&b=2, ignoring a trailing /trackID=n. */
		private void parseUrl(String strUrl) {
			int nPath = strUrl.indexOf('/', strUrl.indexOf("//") + 2);
			String rest = nPath < 0 ? "/" : strUrl.substring(nPath);
			int nTrack = rest.indexOf("/trackID=");
			if (nTrack >= 0) {
				rest = rest.substring(0, nTrack);
			}
			int nQuery = rest.indexOf('?');
			m_strPath = nQuery < 0 ? rest : rest.substring(0, nQuery);
			if (nQuery >= 0) {
				for (String pair : rest.substring(nQuery + 1).split("&")) {
					int nEq = pair.indexOf('=');
					if (nEq > 0) {
						m_query.put(pair.substring(0, nEq), pair.substring(nEq + 1));
					}
				}
			}
		}

		private int queryInt(String strKey, int nDefault) {
			try {
				return Integer.parseInt(m_query.get(strKey));
			} catch (RuntimeException e) {
				return nDefault;
			}
		}

		private synchronized void send(byte[] data) throws IOException {
			m_out.write(data);
			m_out.flush();
		}

		/** Sends one frame as one RTP packet on channel 0 (video) or 2 (audio). */
		private void sendFrame(byte[] frame, boolean bVideo) throws IOException {
			int nLen = 12 + frame.length;
			byte[] b = new byte[4 + nLen];
			b[0] = '$';
			b[1] = (byte) (bVideo ? 0 : 2);
			b[2] = (byte) (nLen >> 8);
			b[3] = (byte) nLen;
			// Unlike an RTP sender, this leaves timestamp and SSRC at 0 and never sets the marker
			// bit; the frame's time is passed only to Dhav.video and Dhav.audio.
			b[4] = (byte) 0x80;
			b[5] = (byte) (bVideo ? 96 : 97);
			b[6] = (byte) (m_nRtpSeq >> 8);
			b[7] = (byte) m_nRtpSeq;
			m_nRtpSeq++;
			System.arraycopy(frame, 0, b, 16, frame.length);
			send(b);
		}

		/** Waits while paused; false once the session is over. */
		private boolean waitPlaying() {
			synchronized (this) {
				while (m_bPaused && !m_bClosed) {
					try {
						wait();
					} catch (InterruptedException e) {
						return false;
					}
				}
			}
			return !m_bClosed;
		}

		@Override
		public void run() {
			try {
				if (m_strPath.equals("/cam/playback")) {
					streamRecording();
				} else {
					streamLive(!m_strPath.equals("/cam/talk"));
				}
			} catch (IOException e) {
				// the client went away
			}
		}

		private static byte[] tone(int nFrame) {
			int nSamples = AUDIO_RATE * AUDIO_FRAME_MS / 1000;
			byte[] pcm = new byte[nSamples * 2];
			for (int i = 0; i < nSamples; i++) {
				int v = (int) (3000 * Math.sin(2 * Math.PI * 440 * (nFrame * nSamples + i) / AUDIO_RATE));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			return pcm;
		}

		/** Live picture (when bVideo) and sound, paced by the clock. */
		private void streamLive(boolean bVideo) throws IOException {
			boolean bMain = queryInt("subtype", 0) == 0;
			int nFps = bMain ? MAIN_FPS : SUB_FPS;
			int nColour = COLOURS[Math.abs(queryInt("channel", 0)) % COLOURS.length];
			long t0 = System.currentTimeMillis();
			int nVideo = 0;
			int nAudio = 0;
			int nSeq = 0;
			while (waitPlaying()) {
				long tVideo = bVideo ? t0 + nVideo * 1000L / nFps : Long.MAX_VALUE;
				long tAudio = t0 + (long) nAudio * AUDIO_FRAME_MS;
				long tNext = Math.min(tVideo, tAudio);
				long tWait = tNext - System.currentTimeMillis();
				if (tWait > 0) {
					try {
						Thread.sleep(tWait);
					} catch (InterruptedException e) {
						return;
					}
				}
				int nTime = (int) (System.currentTimeMillis() / 1000);
				int nMs = (int) (tNext - t0);
				if (tVideo <= tAudio) {
					sendFrame(Dhav.video(nVideo % nFps == 0, nSeq++, nTime, nMs, nFps, bMain ? MAIN_WIDTH : SUB_WIDTH,
							bMain ? MAIN_HEIGHT : SUB_HEIGHT, nColour), true);
					nVideo++;
				} else {
					sendFrame(Dhav.audio(nSeq++, nTime, nMs, Dhav.ENC_PCM16, AUDIO_RATE, tone(nAudio)), false);
					nAudio++;
				}
			}
		}

		/** The span starttime..endtime as main stream picture and sound, then the end of the session. */
		private void streamRecording() throws IOException {
			int nStart = queryInt("starttime", 0);
			int nEnd = queryInt("endtime", nStart);
			int nColour = COLOURS[Math.abs(queryInt("channel", 0)) % COLOURS.length];
			int nFrames = (nEnd - nStart) * MAIN_FPS;
			int nAudio = 0;
			int nSeq = 0;
			long tNext = System.currentTimeMillis();
			for (int i = 0; i <= nFrames; i++) {
				int nMs = i * 1000 / MAIN_FPS;
				if (!waitPlaying()) {
					return;
				}
				// read from the camera's disk at PLAYBACK_SPEED times real time
				long tNow = System.currentTimeMillis();
				if (tNext > tNow) {
					try {
						Thread.sleep(tNext - tNow);
					} catch (InterruptedException e) {
						return;
					}
				}
				tNext = Math.max(tNext, tNow) + 1000 / (MAIN_FPS * PLAYBACK_SPEED);
				sendFrame(Dhav.video(i % MAIN_FPS == 0, nSeq++, nStart + i / MAIN_FPS, nMs, MAIN_FPS, MAIN_WIDTH, MAIN_HEIGHT, nColour), true);
				while (nAudio * AUDIO_FRAME_MS < nMs + 1000 / MAIN_FPS && i < nFrames) {
					sendFrame(Dhav.audio(nSeq++, nStart + nAudio * AUDIO_FRAME_MS / 1000, nAudio * AUDIO_FRAME_MS, Dhav.ENC_PCM16, AUDIO_RATE,
							tone(nAudio)), false);
					nAudio++;
				}
			}
			// the end of the recording: no more data, the client's read ends (it may still send
			// TEARDOWN)
			m_socket.shutdownOutput();
		}
	}
}
