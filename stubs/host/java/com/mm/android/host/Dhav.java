package com.mm.android.host;

/**
 * Stand-in for the camera's media framing (DHAV-like), shared by the media stand-in, which
 * writes it, and the decoder stand-in, which takes it apart. One frame:
 *
 * <pre>
 *  0  4  "DHAV"
 *  4  1  type: 0xF0 audio, 0xF1 talk control text (the app's own), 0xE0 video key frame, 0xE1 video frame
 *  5  1  subtype (3 for talk control)
 *  8  4  sequence (little-endian)
 * 12  4  frame length, head to tail (LE)
 * 16  4  time, seconds since 1970 (LE; 0 in the app's talk frames)
 * 20  2  running milliseconds (LE, wraps)
 * 22  1  extension length
 * 23  1  byte sum of bytes 0..22
 * 24     extension: audio 0x83 channels encoding(16 PCM16, 14 G.711A, 10 G.711U) rate(2 = 8000 Hz, 4 = 16000 Hz);
 *        video 0x80 fps width(LE16) height(LE16) 0 0
 *        payload: audio samples; video 4 bytes, the ARGB colour of the plain picture
 *        tail "dhav" + frame length (LE)
 * </pre>
 *
 * The audio layout is the one the app's own DHAVStreamPacket writes for talk.
 */
public class Dhav {
	public static final int AUDIO = 0xF0;
	public static final int TALK_CONTROL = 0xF1;
	public static final int VIDEO_KEY = 0xE0;
	public static final int VIDEO = 0xE1;
	public static final int ENC_PCM16 = 16;
	public static final int ENC_G711A = 14;
	public static final int ENC_G711U = 10;

	public static byte[] video(boolean bKey, int nSeq, int nTime, int nMs, int nFps, int nWidth, int nHeight, int nColour) {
		byte[] ext = { (byte) 0x80, (byte) nFps, (byte) nWidth, (byte) (nWidth >> 8), (byte) nHeight, (byte) (nHeight >> 8), 0, 0 };
		byte[] payload = new byte[4];
		putInt(payload, 0, nColour);
		return frame(bKey ? VIDEO_KEY : VIDEO, 0, nSeq, nTime, nMs, ext, payload);
	}

	/** nRate in Hz (8000 or 16000). */
	public static byte[] audio(int nSeq, int nTime, int nMs, int nEncoding, int nRate, byte[] samples) {
		byte[] ext = { (byte) 0x83, 1, (byte) nEncoding, (byte) (nRate == 16000 ? 4 : 2) };
		return frame(AUDIO, 0, nSeq, nTime, nMs, ext, samples);
	}

	private static byte[] frame(int nType, int nSub, int nSeq, int nTime, int nMs, byte[] ext, byte[] payload) {
		int nLen = 24 + ext.length + payload.length + 8;
		byte[] f = new byte[nLen];
		f[0] = 'D';
		f[1] = 'H';
		f[2] = 'A';
		f[3] = 'V';
		f[4] = (byte) nType;
		f[5] = (byte) nSub;
		putInt(f, 8, nSeq);
		putInt(f, 12, nLen);
		putInt(f, 16, nTime);
		f[20] = (byte) nMs;
		f[21] = (byte) (nMs >> 8);
		f[22] = (byte) ext.length;
		byte sum = 0;
		for (int i = 0; i < 23; i++) {
			sum += f[i];
		}
		f[23] = sum;
		System.arraycopy(ext, 0, f, 24, ext.length);
		System.arraycopy(payload, 0, f, 24 + ext.length, payload.length);
		f[nLen - 8] = 'd';
		f[nLen - 7] = 'h';
		f[nLen - 6] = 'a';
		f[nLen - 5] = 'v';
		putInt(f, nLen - 4, nLen);
		return f;
	}

	static void putInt(byte[] b, int nPos, int nValue) {
		b[nPos] = (byte) nValue;
		b[nPos + 1] = (byte) (nValue >> 8);
		b[nPos + 2] = (byte) (nValue >> 16);
		b[nPos + 3] = (byte) (nValue >> 24);
	}

	static int getInt(byte[] b, int nPos) {
		return (b[nPos] & 0xFF) | (b[nPos + 1] & 0xFF) << 8 | (b[nPos + 2] & 0xFF) << 16 | (b[nPos + 3] & 0xFF) << 24;
	}

	/** One whole frame as it was received. */
	public static class Frame {
		public final byte[] raw;

		Frame(byte[] raw) {
			this.raw = raw;
		}

		public int type() {
			return raw[4] & 0xFF;
		}

		public boolean isVideo() {
			return type() == VIDEO || type() == VIDEO_KEY;
		}

		public boolean isKey() {
			return type() == VIDEO_KEY;
		}

		public int time() {
			return getInt(raw, 16);
		}

		private int ext(int i) {
			return raw[24 + i] & 0xFF;
		}

		public int fps() {
			return ext(1);
		}

		public int width() {
			return ext(2) | ext(3) << 8;
		}

		public int height() {
			return ext(4) | ext(5) << 8;
		}

		public int colour() {
			return getInt(raw, 24 + (raw[22] & 0xFF));
		}

		public int channels() {
			return ext(1);
		}

		public int encoding() {
			return ext(2);
		}

		public int rate() {
			return ext(3) == 4 ? 16000 : ext(3) == 2 ? 8000 : 0;
		}

		public byte[] payload() {
			int nStart = 24 + (raw[22] & 0xFF);
			byte[] p = new byte[raw.length - 8 - nStart];
			System.arraycopy(raw, nStart, p, 0, p.length);
			return p;
		}
	}

	/** Collects a byte stream and hands out the whole frames in it; bytes outside frames are skipped. */
	public static class Parser {
		private byte[] m_buf = new byte[4096];
		private int m_nStart = 0;
		private int m_nEnd = 0;

		public synchronized void append(byte[] data, int nOffset, int nLen) {
			if (m_nEnd + nLen > m_buf.length) {
				int nKept = m_nEnd - m_nStart;
				byte[] buf = m_buf;
				if (nKept + nLen > m_buf.length) {
					buf = new byte[Math.max(2 * m_buf.length, nKept + nLen)];
				}
				System.arraycopy(m_buf, m_nStart, buf, 0, nKept);
				m_buf = buf;
				m_nStart = 0;
				m_nEnd = nKept;
			}
			System.arraycopy(data, nOffset, m_buf, m_nEnd, nLen);
			m_nEnd += nLen;
		}

		public synchronized void clear() {
			m_nStart = 0;
			m_nEnd = 0;
		}

		/** The next whole frame, or null until more data arrives. */
		public synchronized Frame next() {
			byte[] b = m_buf;
			while (m_nEnd - m_nStart >= 32) {
				int nPos = m_nStart;
				if (b[nPos] != 'D' || b[nPos + 1] != 'H' || b[nPos + 2] != 'A' || b[nPos + 3] != 'V') {
					m_nStart++;
					continue;
				}
				int nLen = getInt(b, nPos + 12);
				if (nLen < 32 + (b[nPos + 22] & 0xFF)) {
					m_nStart++;
					continue;
				}
				if (m_nEnd - nPos < nLen) {
					return null;
				}
				byte[] raw = new byte[nLen];
				System.arraycopy(b, nPos, raw, 0, nLen);
				m_nStart += nLen;
				return new Frame(raw);
			}
			return null;
		}
	}
}
