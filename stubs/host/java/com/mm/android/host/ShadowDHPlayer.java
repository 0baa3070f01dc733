package com.mm.android.host;

import com.mm.android.avplaysdk.indexer.IIndexListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.IRenderListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the native decoder (libSimplePlayer behind DHPlayer). It takes Dhav frames apart
 * (see Dhav) and paints each picture plain in the frame's colour; sound is PCM16.
 * <ul>
 * <li>A player keeps a list of frames. Live data comes in through inputData; playback and file
 * data through an index (createIndexBuilder: network streams fill it by inputStream, a file is read
 * whole), from which sendData moves frames into a player.</li>
 * <li>The view's render timer pulls the picture: each decodeOneVideoFrame shows the next video
 * frame, first passing on the sound before it, and reports to the render listener in the order
 * AVPlayer reads the callbacks: onVideoInfo(3, fps, w, h, time) on a new size, onVideoInfo(4, fps,
 * ...) on a new rate, onPlayPosition(seconds since 1970) on a new second, onAudioInfo(channels,
 * bits, rate, 1, 0) and onAudioData(pcm, 0, len, 0) while sound is on, onFrameData(frame, 0, len)
 * while recording, onListInfo(key frames still listed). A pure-audio player passes its sound on
 * as it arrives.</li>
 * <li>createPlayer(parseMode, delay, pureAudio) and inputStream(index, data, offset, length) take
 * their arguments as AVPlayer and AVPlayBackPlayer pass them. sendData(player, index, count,
 * seekTime) moves up to count video frames (with the sound between them), after moving a file
 * index to the key frame at or before seekTime when that is not 0. getIndexRemainTime is the
 * picture time not yet shown, in the index and the player it last fed; inputStream reports the
 * index full (false, data kept) from 10 s on. getFileInfo fills start time, end time and key frame
 * count.</li>
 * </ul>
 */
@Implements(DHPlayer.class)
public class ShadowDHPlayer {
	/** Video frames a live player keeps before it drops the oldest. */
	private static final int LIVE_LIST_MAX = 50;
	/** Video frames sendData fills a player up to. */
	private static final int PLAY_LIST_MAX = 64;
	/** Buffered playback time at which inputStream reports the index full. */
	private static final int INDEX_FULL_MS = 10000;

	private static final Map<Long, Player> s_players = new HashMap<Long, Player>();
	private static final Map<Long, Index> s_indexes = new HashMap<Long, Index>();
	private static long s_nextHandle = 1;

	private static class Player {
		final boolean pureAudio;
		final Dhav.Parser parser = new Dhav.Parser();
		final LinkedList<Dhav.Frame> list = new LinkedList<Dhav.Frame>();
		volatile IRenderListener listener;
		volatile boolean playing;
		volatile boolean sound;
		volatile boolean recording;
		int videoCount;
		volatile Dhav.Frame current;
		int width;
		int height;
		int fps;
		int lastTime = -1;
		/** the sound format last reported: rate, or 0 for none, -1 for unsupported */
		int audioRate;
		int audioChannels;

		Player(boolean bPureAudio) {
			pureAudio = bPureAudio;
		}
	}

	private static class Index {
		final boolean file;
		final Dhav.Parser parser = new Dhav.Parser();
		final ArrayList<Dhav.Frame> frames = new ArrayList<Dhav.Frame>();
		int cursor;
		/** the player it last fed */
		Player player;

		Index(boolean bFile) {
			file = bFile;
		}
	}

	private static synchronized Player player(long h) {
		return s_players.get(h);
	}

	private static synchronized Index index(long h) {
		return s_indexes.get(h);
	}

	@Resetter
	public static synchronized void reset() {
		for (Player p : s_players.values()) {
			p.playing = false;
		}
		s_players.clear();
		s_indexes.clear();
	}

	@Implementation
	public static int startup(String strCfgPath, String strLogPath) {
		return DHPlayer.INIT_ERR_OK;
	}

	@Implementation
	public static boolean cleanup() {
		reset();
		return true;
	}

	@Implementation
	public static synchronized long createPlayer(int parseType, int nDelayTime, boolean bPureAudio) {
		long h = s_nextHandle++;
		s_players.put(h, new Player(bPureAudio));
		return h;
	}

	@Implementation
	public static boolean destroyPlayer(long h) {
		Player p;
		synchronized (ShadowDHPlayer.class) {
			p = s_players.remove(h);
		}
		if (p != null) {
			stop(p);
		}
		return p != null;
	}

	@Implementation
	public static boolean setRenderListener(long h, IRenderListener listener) {
		Player p = player(h);
		if (p != null) {
			p.listener = listener;
		}
		return p != null;
	}

	@Implementation
	public static boolean play(long h, long hWnd) {
		final Player p = player(h);
		if (p == null) {
			return false;
		}
		p.playing = true;
		if (p.pureAudio) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					playAudio(p);
				}
			}, "DHPlayer-audio");
			thread.setDaemon(true);
			thread.start();
		}
		return true;
	}

	@Implementation
	public static boolean stop(long h) {
		Player p = player(h);
		if (p != null) {
			stop(p);
		}
		return p != null;
	}

	private static void stop(Player p) {
		synchronized (p) {
			p.playing = false;
			p.notifyAll();
		}
	}

	@Implementation
	public static boolean playSound(long h) {
		Player p = player(h);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			// a sound start re-announces the format, so AVPlayer starts its audio output again
			p.audioRate = 0;
			p.sound = true;
		}
		return true;
	}

	@Implementation
	public static boolean stopSound(long h) {
		Player p = player(h);
		if (p != null) {
			p.sound = false;
		}
		return p != null;
	}

	@Implementation
	public static void startRecord(long h) {
		Player p = player(h);
		if (p != null) {
			p.recording = true;
		}
	}

	@Implementation
	public static void stopRecord(long h) {
		Player p = player(h);
		if (p != null) {
			p.recording = false;
		}
	}

	@Implementation
	public static void setScaleImage(long h, boolean isSoft) {
	}

	@Implementation
	public static int inputData(long h, byte[] data, int nLen, int nTimeStamp) {
		Player p = player(h);
		if (p == null || data == null) {
			return DHPlayer.SEND_DATA_LIST_FULL;
		}
		p.parser.append(data, 0, nLen);
		boolean bLost = false;
		synchronized (p) {
			Dhav.Frame f;
			while ((f = p.parser.next()) != null) {
				if (p.pureAudio && f.isVideo()) {
					continue;
				}
				p.list.add(f);
				if (f.isVideo()) {
					p.videoCount++;
				}
			}
			// live keeps up with the camera: the oldest frames go when nothing shows them
			while (p.videoCount > LIVE_LIST_MAX || p.list.size() > 4 * LIVE_LIST_MAX) {
				if (p.list.removeFirst().isVideo()) {
					p.videoCount--;
				}
				bLost = true;
			}
			p.notifyAll();
		}
		IRenderListener l = p.listener;
		if (bLost && l != null) {
			l.onLostFrame();
		}
		return DHPlayer.SEND_DATA_NO_ERROR;
	}

	@Implementation
	public static int getFrameListSize(long h) {
		Player p = player(h);
		if (p == null) {
			return 0;
		}
		synchronized (p) {
			return p.pureAudio ? p.list.size() : p.videoCount;
		}
	}

	@Implementation
	public static boolean clearPlayList(long h) {
		Player p = player(h);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.list.clear();
			p.videoCount = 0;
		}
		return true;
	}

	@Implementation
	public static int resetPlayer(long h) {
		Player p = player(h);
		if (p == null) {
			return -1;
		}
		p.parser.clear();
		clearPlayList(h);
		return 0;
	}

	@Implementation
	public static int decodeOneVideoFrame(long h, byte[] destBuffer, int[] videoInfo, boolean bDecode) {
		Player p = player(h);
		if (p == null || !p.playing || p.pureAudio) {
			return 0;
		}
		List<Dhav.Frame> sound = new ArrayList<Dhav.Frame>();
		Dhav.Frame video = null;
		boolean bTooSmall = false;
		int nKeys = 0;
		synchronized (p) {
			while (!p.list.isEmpty() && !p.list.getFirst().isVideo()) {
				sound.add(p.list.removeFirst());
			}
			Dhav.Frame f = p.list.peekFirst();
			if (f != null) {
				if (bDecode && f.width() * f.height() * 4 > destBuffer.length) {
					bTooSmall = true;
				} else {
					p.list.removeFirst();
					p.videoCount--;
					p.current = f;
					video = f;
				}
				videoInfo[0] = f.width();
				videoInfo[1] = f.height();
			}
			for (Dhav.Frame g : p.list) {
				if (g.isKey()) {
					nKeys++;
				}
			}
		}
		passSound(p, sound);
		if (bTooSmall) {
			return -1;
		}
		if (video == null) {
			return 0;
		}
		show(p, video, nKeys);
		int nSize = video.width() * video.height() * 4;
		if (bDecode) {
			int c = video.colour();
			// ARGB_8888 bitmap memory order: R, G, B, A
			byte[] pixel = { (byte) (c >> 16), (byte) (c >> 8), (byte) c, (byte) (c >>> 24) };
			for (int i = 0; i < nSize; i += 4) {
				System.arraycopy(pixel, 0, destBuffer, i, 4);
			}
		}
		return nSize;
	}

	private static void show(Player p, Dhav.Frame f, int nKeys) {
		IRenderListener l = p.listener;
		if (l == null) {
			return;
		}
		if (f.width() != p.width || f.height() != p.height) {
			p.width = f.width();
			p.height = f.height();
			l.onVideoInfo(IRenderListener.INFO_TYPE_RESOLUTION_CHANGED, f.fps(), f.width(), f.height(), f.time());
		}
		if (f.fps() != p.fps) {
			p.fps = f.fps();
			l.onVideoInfo(IRenderListener.INFO_TYPE_FRAME_RATE_CHANGED, f.fps(), f.width(), f.height(), f.time());
		}
		if (f.time() != p.lastTime) {
			p.lastTime = f.time();
			l.onPlayPosition(f.time());
		}
		if (p.recording) {
			l.onFrameData(f.raw, 0, f.raw.length);
		}
		l.onListInfo(nKeys);
	}

	private static void passSound(Player p, List<Dhav.Frame> frames) {
		IRenderListener l = p.listener;
		if (l == null) {
			return;
		}
		for (Dhav.Frame f : frames) {
			if (p.recording) {
				l.onFrameData(f.raw, 0, f.raw.length);
			}
			if (!p.sound || f.type() != Dhav.AUDIO) {
				continue;
			}
			if (f.encoding() != Dhav.ENC_PCM16 || f.rate() == 0) {
				if (p.audioRate != -1) {
					p.audioRate = -1;
					l.onAudioInfo(-1, -1, -1, 1, 0);
				}
				continue;
			}
			if (f.rate() != p.audioRate || f.channels() != p.audioChannels) {
				p.audioRate = f.rate();
				p.audioChannels = f.channels();
				l.onAudioInfo(f.channels(), 16, f.rate(), 1, 0);
			}
			byte[] pcm = f.payload();
			l.onAudioData(pcm, 0, pcm.length, 0);
		}
	}

	/** A pure-audio player's thread: the sound goes out as it arrives. */
	private static void playAudio(Player p) {
		while (true) {
			List<Dhav.Frame> frames = new ArrayList<Dhav.Frame>();
			synchronized (p) {
				while (p.playing && p.list.isEmpty()) {
					try {
						p.wait(20);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!p.playing) {
					return;
				}
				frames.addAll(p.list);
				p.list.clear();
			}
			passSound(p, frames);
		}
	}

	@Implementation
	public static boolean snapPicture(long h, String szFileName, int nQuality) {
		Player p = player(h);
		Dhav.Frame f = p == null ? null : p.current;
		if (f == null) {
			return false;
		}
		BufferedImage image = new BufferedImage(f.width(), f.height(), BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[f.width() * f.height()];
		Arrays.fill(pixels, f.colour());
		image.setRGB(0, 0, f.width(), f.height(), pixels, 0, f.width());
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(Math.max(0, Math.min(100, nQuality)) / 100f);
		try {
			File file = new File(szFileName);
			file.delete();
			ImageOutputStream out = ImageIO.createImageOutputStream(file);
			try {
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, null), param);
			} finally {
				out.close();
				writer.dispose();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** All frames of a file, or null when it cannot be read. */
	private static List<Dhav.Frame> readFile(String strPath) {
		byte[] data;
		try {
			data = Files.readAllBytes(new File(strPath).toPath());
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
		Dhav.Parser parser = new Dhav.Parser();
		parser.append(data, 0, data.length);
		List<Dhav.Frame> frames = new ArrayList<Dhav.Frame>();
		Dhav.Frame f;
		while ((f = parser.next()) != null) {
			frames.add(f);
		}
		return frames;
	}

	@Implementation
	public static boolean getFileInfo(long h, String szFileName, int[] info) {
		List<Dhav.Frame> frames = readFile(szFileName);
		if (frames == null) {
			return false;
		}
		info[0] = 0;
		info[1] = 0;
		info[2] = 0;
		for (Dhav.Frame f : frames) {
			if (f.isVideo()) {
				if (info[0] == 0) {
					info[0] = f.time();
				}
				info[1] = f.time();
				if (f.isKey()) {
					info[2]++;
				}
			}
		}
		return true;
	}

	@Implementation
	public static long createIndexBuilder(int nSliceType, String szSavePath) {
		Index ix = new Index(nSliceType == DHPlayer.INDEX_TYPE_PLAYFILE);
		if (ix.file) {
			List<Dhav.Frame> frames = readFile(szSavePath);
			if (frames == null) {
				return 0;
			}
			ix.frames.addAll(frames);
		}
		synchronized (ShadowDHPlayer.class) {
			long h = s_nextHandle++;
			s_indexes.put(h, ix);
			return h;
		}
	}

	@Implementation
	public static synchronized boolean destroyIndexBuilder(long hIndex) {
		return s_indexes.remove(hIndex) != null;
	}

	@Implementation
	public static boolean setIndexListener(long hIndex, IIndexListener indexListener) {
		return index(hIndex) != null;
	}

	@Implementation
	public static boolean clearIndexList(long hIndex) {
		Index ix = index(hIndex);
		if (ix == null) {
			return false;
		}
		synchronized (ix) {
			ix.parser.clear();
			if (!ix.file) {
				ix.frames.clear();
				ix.cursor = 0;
			}
		}
		return true;
	}

	@Implementation
	public static boolean inputStream(long hIndex, byte[] pData, int nOffset, int nLen) {
		Index ix = index(hIndex);
		if (ix == null || pData == null) {
			return false;
		}
		synchronized (ix) {
			ix.parser.append(pData, nOffset, nLen);
			Dhav.Frame f;
			while ((f = ix.parser.next()) != null) {
				ix.frames.add(f);
			}
			return remainTime(ix) < INDEX_FULL_MS;
		}
	}

	/** Milliseconds of picture not yet shown: in the index and in the player it feeds. */
	private static int remainTime(Index ix) {
		int nVideo = 0;
		int nFps = 0;
		if (ix.player != null) {
			synchronized (ix.player) {
				for (Dhav.Frame f : ix.player.list) {
					if (f.isVideo()) {
						nVideo++;
						nFps = f.fps();
					}
				}
			}
		}
		for (int i = ix.cursor; i < ix.frames.size(); i++) {
			Dhav.Frame f = ix.frames.get(i);
			if (f.isVideo()) {
				nVideo++;
				nFps = f.fps();
			}
		}
		return nFps == 0 ? 0 : nVideo * 1000 / nFps;
	}

	@Implementation
	public static int getIndexRemainTime(long hIndex) {
		Index ix = index(hIndex);
		if (ix == null) {
			return 0;
		}
		synchronized (ix) {
			return remainTime(ix);
		}
	}

	@Implementation
	public static int sendData(long hPlayer, long hIndex, long nCount, long nSeekTime) {
		Player p = player(hPlayer);
		Index ix = index(hIndex);
		if (p == null || ix == null) {
			return DHPlayer.SEND_DATA_NO_MORE_DATA;
		}
		synchronized (ix) {
			ix.player = p;
			if (nSeekTime > 0 && ix.file) {
				int nPos = 0;
				for (int i = 0; i < ix.frames.size(); i++) {
					Dhav.Frame f = ix.frames.get(i);
					if (f.isKey() && f.time() <= nSeekTime) {
						nPos = i;
					}
				}
				ix.cursor = nPos;
			}
			if (nCount <= 0) {
				return DHPlayer.SEND_DATA_NO_ERROR;
			}
			synchronized (p) {
				if (p.videoCount >= PLAY_LIST_MAX) {
					return DHPlayer.SEND_DATA_LIST_FULL;
				}
				int nMoved = 0;
				boolean bAny = false;
				while (ix.cursor < ix.frames.size() && nMoved < nCount) {
					Dhav.Frame f = ix.frames.get(ix.cursor++);
					p.list.add(f);
					bAny = true;
					if (f.isVideo()) {
						p.videoCount++;
						nMoved++;
					}
				}
				// a network index forgets what it has sent on
				if (!ix.file && ix.cursor > 256) {
					ix.frames.subList(0, ix.cursor).clear();
					ix.cursor = 0;
				}
				return bAny ? DHPlayer.SEND_DATA_NO_ERROR : DHPlayer.SEND_DATA_NO_MORE_DATA;
			}
		}
	}

	@Implementation
	public static long echoInit(int nEchoBytes) {
		return 1;
	}

	/** No echo model: the near-end sound passes unchanged. */
	@Implementation
	public static int echoCancel(long h, byte[] byNearData, byte[] byFarData, byte[] byOutData, int nNearLength, int nFarLength,
			int nEchoBytes, int nSoundHole) {
		int nLen = Math.min(byNearData.length, byOutData.length);
		System.arraycopy(byNearData, 0, byOutData, 0, nLen);
		return nLen;
	}

	@Implementation
	public static int echoDeInit(long hEchoHandle) {
		return 0;
	}

	@Implementation
	public static byte[] echoGetSignalBuffer() {
		return new byte[0];
	}
}
