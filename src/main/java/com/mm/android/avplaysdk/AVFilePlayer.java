package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.engine.EngineModel;
import com.mm.android.avplaysdk.engine.PlayGroup;
import com.mm.android.avplaysdk.indexer.IndexBuilder;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * Player of a recorded file: the decoder indexes the whole file, the engine feeds the player from
 * that index, and positions are reported with the file's start and end time.
 */
public class AVFilePlayer extends AVPlayer {
	private String m_strFileName;
	private IndexBuilder m_indexer = null;
	private PlayGroup m_playGroup = null;
	private int m_nBeginTime = 0;
	private int m_nEndTime = 0;
	private int m_nIFrameCount = 0;

	public AVFilePlayer(String strFileName) {
		m_strFileName = strFileName;
	}

	/**
	 * Opens the decoder in file mode; fails when the file cannot be read.
	 */
	@Override
	public boolean open(int nDelayTime, boolean bPureAudio) {
		m_nativePlayer = DHPlayer.createPlayer(DHPlayer.PARSE_MODE_FILE, nDelayTime, bPureAudio);
		if (0 == m_nativePlayer) {
			return false;
		}
		// info: start time, end time (seconds since 1970), key frame count
		int[] info = new int[3];
		// close() frees the native player made above. The group and index are still null, so only
		// the base class does any work.
		if (!DHPlayer.getFileInfo(m_nativePlayer, m_strFileName, info)) {
			close();
			return false;
		}
		m_nBeginTime = info[0];
		m_nEndTime = info[1];
		m_nIFrameCount = info[2];
		m_indexer = new IndexBuilder(DHPlayer.INDEX_TYPE_PLAYFILE, m_strFileName);
		m_playGroup = new PlayGroup();
		m_playGroup.setPlayer(this);
		m_playGroup.setIndexer(m_indexer);
		return true;
	}

	@Override
	public void close() {
		if (m_playGroup != null) {
			EngineModel.instance().removePlayGroup(m_playGroup);
		}
		if (m_indexer != null) {
			m_indexer.destroy();
		}
		super.close();
	}

	/**
	 * After starting, the listener hears the file's key frame count; 0 means nothing can be shown.
	 */
	@Override
	public boolean play(IPlayView playView, IPlayListener playListener) {
		if (m_playGroup == null) {
			return false;
		}
		// Adding the group also wakes the pump thread if it was waiting on an empty list.
		EngineModel.instance().addPlayGroup(m_playGroup);
		EngineModel.instance().start(ENGINE_MIN_THRESHOLD);
		boolean bRet = super.play(playView, playListener);
		if (bRet && playListener != null) {
			PlayEvent event = new PlayEvent();
			event.IFrameListSize = m_nIFrameCount;
			playListener.onPlayStatus(event);
		}
		return bRet;
	}

	@Override
	public boolean stop() {
		if (m_playGroup != null) {
			EngineModel.instance().removePlayGroup(m_playGroup);
		}
		return super.stop();
	}

	/**
	 * nPlayTime is seconds since 1970 within the file's range.
	 */
	@Override
	public boolean setPlayPos(int nPlayTime) {
		// With begin 1000 and end 2800, 999 and 2801 are rejected while both ends are accepted;
		// the position is left unchanged.
		if (m_playGroup == null || nPlayTime < m_nBeginTime || nPlayTime > m_nEndTime) {
			return false;
		}
		m_playGroup.seek(nPlayTime);
		// Wakes the pump so the seek takes effect now, rather than after up to 20 ms.
		EngineModel.instance().notifySendData(this);
		return true;
	}

	@Override
	public void onListInfo(int nListSize) {
		// The decoder's list changed, so the pump is woken to refill it at once.
		EngineModel.instance().notifySendData(this);
	}

	@Override
	public void onPlayPosition(int nCurTime) {
		if (m_playListener != null) {
			m_playListener.onPlayPosition(this, m_nBeginTime, m_nEndTime, nCurTime);
		}
	}
}
