package com.mm.android.host;

import com.mm.android.convert.ConvertInterface;
import com.mm.android.convert.ConvertListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the .dav to .mp4 converter (the native libdavToMp4 behind ConvertInterface).
 * ConvertDavToMp4(listener, davPath, mp4Dir, name) reads the recording's Dhav frames and writes
 * mp4Dir/name.mp4: an MP4 file in its simplest form (ftyp, mdat, moov) with one video track whose
 * samples are the recording's video frames, sample type "dhav", at the frames' rate and picture
 * size, key frames listed. It reports progress to the listener as notifyPosition(percent, 100),
 * and notifyError(-1) when the recording cannot be read, -2 when it holds no picture, -3 when the
 * file cannot be written. ConvertPause has nothing to hold: a conversion ends before its call
 * returns.
 */
@Implements(ConvertInterface.class)
public class ShadowConvertInterface {

	@Implementation
	public static int ConvertDavToMp4(Object pListener, String sDavPath, String sMP4Path, String sDownLoadKey) {
		ConvertListener listener = (ConvertListener) pListener;
		byte[] dav;
		try {
			dav = Files.readAllBytes(new File(sDavPath).toPath());
		} catch (IOException e) {
			listener.notifyError(-1);
			return -1;
		}
		Dhav.Parser parser = new Dhav.Parser();
		parser.append(dav, 0, dav.length);
		List<Dhav.Frame> video = new ArrayList<Dhav.Frame>();
		for (Dhav.Frame f; (f = parser.next()) != null;) {
			if (f.isVideo()) {
				video.add(f);
			}
		}
		if (video.isEmpty()) {
			listener.notifyError(-2);
			return -1;
		}
		try {
			writeMp4(new File(sMP4Path, sDownLoadKey + ".mp4"), video, listener);
		} catch (IOException e) {
			listener.notifyError(-3);
			return -1;
		}
		listener.notifyPosition(100, 100);
		return 0;
	}

	@Implementation
	public static int ConvertPause() {
		return 0;
	}

	private static void writeMp4(File out, List<Dhav.Frame> video, ConvertListener listener) throws IOException {
		Dhav.Frame first = video.get(0);
		int nFps = first.fps() > 0 ? first.fps() : 25;
		int nDelta = 1000 / nFps;
		int nDuration = nDelta * video.size();
		ByteArrayOutputStream mdat = new ByteArrayOutputStream();
		ByteArrayOutputStream sizes = new ByteArrayOutputStream();
		ByteArrayOutputStream keys = new ByteArrayOutputStream();
		int nKeys = 0;
		int nLastPercent = -10;
		for (int i = 0; i < video.size(); i++) {
			byte[] raw = video.get(i).raw;
			mdat.write(raw);
			int32(sizes, raw.length);
			if (video.get(i).isKey()) {
				int32(keys, i + 1);
				nKeys++;
			}
			int nPercent = i * 100 / video.size();
			if (nPercent / 10 != nLastPercent / 10) {
				listener.notifyPosition(nPercent, 100);
				nLastPercent = nPercent;
			}
		}
		byte[] ftyp = box("ftyp", concat(ascii("isom"), int32(512), ascii("isom"), ascii("mp41")));
		int nDataOffset = ftyp.length + 8;

		byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0), int32(0), int32(0),
				int32(0x40000000));
		byte[] mvhd = box("mvhd", concat(int32(0), int32(0), int32(0), int32(1000), int32(nDuration), int32(0x10000),
				int16(0x100), new byte[10], matrix, new byte[24], int32(2)));
		byte[] tkhd = box("tkhd", concat(int32(3), int32(0), int32(0), int32(1), int32(0), int32(nDuration), new byte[8],
				int16(0), int16(0), int16(0), int16(0), matrix, int32(first.width() << 16), int32(first.height() << 16)));
		byte[] mdhd = box("mdhd", concat(int32(0), int32(0), int32(0), int32(1000), int32(nDuration), int16(0x55C4), int16(0)));
		byte[] hdlr = box("hdlr", concat(int32(0), int32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0")));
		byte[] vmhd = box("vmhd", concat(int32(1), new byte[8]));
		byte[] dinf = box("dinf", box("dref", concat(int32(0), int32(1), box("url ", int32(1)))));
		byte[] entry = box("dhav", concat(new byte[6], int16(1), new byte[16], int16(first.width()), int16(first.height()),
				int32(0x480000), int32(0x480000), int32(0), int16(1), new byte[32], int16(0x18), int16(0xFFFF)));
		byte[] stbl = box("stbl", concat(box("stsd", concat(int32(0), int32(1), entry)),
				box("stts", concat(int32(0), int32(1), int32(video.size()), int32(nDelta))),
				box("stss", concat(int32(0), int32(nKeys), keys.toByteArray())),
				box("stsc", concat(int32(0), int32(1), int32(1), int32(video.size()), int32(1))),
				box("stsz", concat(int32(0), int32(0), int32(video.size()), sizes.toByteArray())),
				box("stco", concat(int32(0), int32(1), int32(nDataOffset)))));
		byte[] moov = box("moov", concat(mvhd, box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr,
				box("minf", concat(vmhd, dinf, stbl))))))));

		File dir = out.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("no folder " + dir);
		}
		DataOutputStream file = new DataOutputStream(new FileOutputStream(out));
		try {
			file.write(ftyp);
			file.writeInt(8 + mdat.size());
			file.write(ascii("mdat"));
			mdat.writeTo(file);
			file.write(moov);
		} finally {
			file.close();
		}
	}

	private static byte[] box(String type, byte[] body) {
		return concat(int32(8 + body.length), ascii(type), body);
	}

	private static byte[] ascii(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}

	private static byte[] int32(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	private static void int32(ByteArrayOutputStream out, int n) {
		out.write(int32(n), 0, 4);
	}

	private static byte[] int16(int n) {
		return new byte[] { (byte) (n >> 8), (byte) n };
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
