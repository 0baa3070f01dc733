package com.mm.android.host;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * A cloud recording as the cloud stand-in stores it: an HLS playlist (m3u8) and its segments, each
 * segment the Dhav frames (main stream picture and sound) of its span. put() stores them in the
 * cloud stand-in's files; the playlist names each segment by its path on that server.
 */
public final class Hls {
	/** Seconds of recording per segment. */
	public static final int SEGMENT_SECONDS = 2;
	private static final int AUDIO_RATE = 8000;
	private static final int AUDIO_FRAME_MS = 40;

	private Hls() {
	}

	/**
	 * Stores the recording of nSeconds from nBegin (seconds since 1970) under /hls/strName/ and
	 * returns the playlist's address.
	 */
	public static String put(CloudServer cloud, String strName, long nBegin, int nSeconds) {
		String dir = "/hls/" + strName + "/";
		StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
				+ "\n#EXT-X-MEDIA-SEQUENCE:0\n");
		for (int nFrom = 0, i = 0; nFrom < nSeconds; nFrom += SEGMENT_SECONDS, i++) {
			int nSpan = Math.min(SEGMENT_SECONDS, nSeconds - nFrom);
			String segment = dir + i + ".ts";
			cloud.putFile(segment, segment(nBegin + nFrom, nSpan, nFrom + nSpan == nSeconds));
			m3u8.append(String.format(Locale.US, "#EXTINF:%d.000,\n", nSpan)).append(segment).append('\n');
		}
		m3u8.append("#EXT-X-ENDLIST\n");
		cloud.putFile(dir + "index.m3u8", m3u8.toString().getBytes());
		return "http://" + cloud.address() + dir + "index.m3u8";
	}

	/** nSpan seconds of frames from nStart; the last segment also holds the frame at its end. */
	private static byte[] segment(long nStart, int nSpan, boolean bLast) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int nFps = MediaServer.MAIN_FPS;
		int nFrames = nSpan * nFps + (bLast ? 1 : 0);
		int nAudio = 0;
		int nSeq = 0;
		for (int i = 0; i < nFrames; i++) {
			int nMs = i * 1000 / nFps;
			int nTime = (int) (nStart + i / nFps);
			byte[] video = Dhav.video(i % nFps == 0, nSeq++, nTime, nMs, nFps, MediaServer.MAIN_WIDTH, MediaServer.MAIN_HEIGHT, 0xFF1565C0);
			out.write(video, 0, video.length);
			while (nAudio * AUDIO_FRAME_MS < nMs + 1000 / nFps && nAudio * AUDIO_FRAME_MS < nSpan * 1000) {
				byte[] audio = Dhav.audio(nSeq++, (int) (nStart + nAudio * AUDIO_FRAME_MS / 1000), nAudio * AUDIO_FRAME_MS,
						Dhav.ENC_PCM16, AUDIO_RATE, new byte[AUDIO_RATE * AUDIO_FRAME_MS / 1000 * 2]);
				out.write(audio, 0, audio.length);
				nAudio++;
			}
		}
		return out.toByteArray();
	}
}
