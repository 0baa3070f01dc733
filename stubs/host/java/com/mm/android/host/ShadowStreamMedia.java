package com.mm.android.host;

import com.velvara.sdk.ClientParams;
import com.velvara.sdk.StreamMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud stream client (the native library behind StreamMedia): an HLS client. A
 * client reads its playlist (m3u8) over HTTP, then, while downloading, fetches the segments in turn
 * and hands each Dhav frame in them to StreamMedia.stream_data_natvie, from the seek position
 * (seconds from the recording's start) on. Messages through msg_callback: 0 the download failed,
 * 2 the stream has ended (the last frame was handed on), 6 a seek was done.
 * <ul>
 * <li>The playlist address is used as it is when it is a full http address, else it is taken as a
 * path on the slice prefix (host:port). A segment named by a path ("/...") is fetched from the slice
 * prefix when one is given, and anything else relative to the playlist.</li>
 * <li>getDuration is the sum of the playlist's segment durations (whole seconds), -1 when the
 * playlist cannot be read.</li>
 * <li>pauseDownload holds the download after the frame it is at, resumeDownload goes on,
 * stopDownload and destroy end it.</li>
 * </ul>
 */
@Implements(StreamMedia.class)
public class ShadowStreamMedia {
	private static final Map<Long, Client> s_clients = new HashMap<Long, Client>();
	private static long s_nextHandle = 1;

	@RealObject
	private StreamMedia m_real;

	/** One HLS client: its parameters and its download. */
	private class Client implements Runnable {
		final String m3uUrl;
		final String prefix;
		volatile int seekTime;
		volatile boolean seekAsked;
		volatile boolean paused;
		volatile boolean stopped;
		Thread thread;
		char error = 0;

		Client(ClientParams params) {
			m3uUrl = params.m3uUrl;
			prefix = params.sliceUrlPrefix == null ? "" : params.sliceUrlPrefix;
			seekTime = params.seek_time;
		}

		String playlistUrl() {
			if (m3uUrl.startsWith("http://") || m3uUrl.startsWith("https://")) {
				return m3uUrl;
			}
			return base() + (m3uUrl.startsWith("/") ? "" : "/") + m3uUrl;
		}

		private String base() {
			return prefix.startsWith("http://") || prefix.startsWith("https://") ? prefix : "http://" + prefix;
		}

		/** The segments' addresses and durations (seconds). */
		List<Object[]> playlist() throws IOException {
			String url = playlistUrl();
			String text = new String(fetch(url), "UTF-8");
			List<Object[]> segments = new ArrayList<Object[]>();
			double nDuration = 0;
			for (String line : text.split("\r?\n")) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					String value = line.substring(8);
					int nComma = value.indexOf(',');
					nDuration = Double.parseDouble(nComma < 0 ? value : value.substring(0, nComma));
				} else if (line.length() > 0 && !line.startsWith("#")) {
					String segment;
					if (line.startsWith("http://") || line.startsWith("https://")) {
						segment = line;
					} else if (line.startsWith("/") && prefix.length() > 0) {
						segment = base() + line;
					} else {
						segment = new URL(new URL(url), line).toString();
					}
					segments.add(new Object[] { segment, nDuration });
					nDuration = 0;
				}
			}
			if (!text.startsWith("#EXTM3U")) {
				throw new IOException("not a playlist: " + url);
			}
			return segments;
		}

		@Override
		public void run() {
			List<Object[]> segments;
			try {
				segments = playlist();
			} catch (IOException e) {
				fail();
				return;
			}
			boolean bSeekDone = false;
			while (!stopped) {
				int nTarget = seekTime;
				seekAsked = false;
				if (bSeekDone) {
					m_real.msg_callback(6);
				}
				bSeekDone = true;
				double nFrom = 0;
				int nFirstTime = -1;
				boolean bStarted = false;
				boolean bRestart = false;
				for (Object[] segment : segments) {
					double nDuration = (Double) segment[1];
					if (nFrom + nDuration <= nTarget && segment != segments.get(segments.size() - 1)) {
						nFrom += nDuration;
						continue;
					}
					byte[] data;
					try {
						data = fetch((String) segment[0]);
					} catch (IOException e) {
						fail();
						return;
					}
					Dhav.Parser parser = new Dhav.Parser();
					parser.append(data, 0, data.length);
					Dhav.Frame frame;
					while ((frame = parser.next()) != null) {
						if (nFirstTime < 0) {
							// the segment's start on the recording's clock
							nFirstTime = frame.time() - (int) nFrom;
						}
						// from the key frame at the seek position on
						if (!bStarted && !(frame.isKey() && frame.time() - nFirstTime >= nTarget)) {
							continue;
						}
						bStarted = true;
						if (!waitDownloading()) {
							return;
						}
						if (seekAsked) {
							bRestart = true;
							break;
						}
						m_real.stream_data_natvie(frame.raw);
					}
					if (bRestart) {
						break;
					}
					nFrom += nDuration;
				}
				if (!bRestart) {
					m_real.msg_callback(2);
					// the end: wait for a seek or the end of the client
					synchronized (this) {
						while (!stopped && !seekAsked) {
							try {
								wait();
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}
			}
		}

		private void fail() {
			error = 1;
			if (!stopped) {
				m_real.msg_callback(0);
			}
		}

		/** Waits while paused; false once stopped. */
		private synchronized boolean waitDownloading() {
			while (paused && !stopped && !seekAsked) {
				try {
					wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			return !stopped;
		}

		synchronized void wake() {
			notifyAll();
		}
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try {
			if (c.getResponseCode() != 200) {
				throw new IOException("HTTP " + c.getResponseCode() + " " + url);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	private static synchronized Client client(long h) {
		return s_clients.get(h);
	}

	@Resetter
	public static synchronized void reset() {
		for (Client c : s_clients.values()) {
			c.stopped = true;
			c.wake();
		}
		s_clients.clear();
	}

	@Implementation
	protected int initCloudClient(StreamMedia obj) {
		return 0;
	}

	@Implementation
	protected long create(ClientParams params) {
		if (params == null || params.m3uUrl == null) {
			return 0;
		}
		synchronized (ShadowStreamMedia.class) {
			long h = s_nextHandle++;
			s_clients.put(h, new Client(params));
			return h;
		}
	}

	@Implementation
	protected void destroy(long obj) {
		Client c;
		synchronized (ShadowStreamMedia.class) {
			c = s_clients.remove(obj);
		}
		if (c != null) {
			c.stopped = true;
			c.wake();
		}
	}

	@Implementation
	protected int seek(long obj, int time) {
		Client c = client(obj);
		if (c == null) {
			return -1;
		}
		c.seekTime = time;
		c.seekAsked = true;
		c.wake();
		return 0;
	}

	@Implementation
	protected int getDuration(long obj) {
		Client c = client(obj);
		if (c == null) {
			return -1;
		}
		try {
			double nTotal = 0;
			for (Object[] segment : c.playlist()) {
				nTotal += (Double) segment[1];
			}
			return (int) Math.round(nTotal);
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected int download(long obj) {
		Client c = client(obj);
		if (c == null) {
			return -1;
		}
		synchronized (c) {
			if (c.thread == null) {
				c.thread = new Thread(c, "StreamMedia-download");
				c.thread.setDaemon(true);
				c.thread.start();
			}
		}
		return 0;
	}

	@Implementation
	protected int pauseDownload(long obj) {
		Client c = client(obj);
		if (c == null) {
			return -1;
		}
		c.paused = true;
		return 0;
	}

	@Implementation
	protected int resumeDownload(long obj) {
		Client c = client(obj);
		if (c == null) {
			return -1;
		}
		c.paused = false;
		c.wake();
		return 0;
	}

	@Implementation
	protected int stopDownload(long obj) {
		Client c = client(obj);
		if (c == null) {
			return -1;
		}
		c.stopped = true;
		c.wake();
		return 0;
	}

	@Implementation
	protected char getError(long obj) {
		Client c = client(obj);
		return c == null ? (char) 1 : c.error;
	}
}
