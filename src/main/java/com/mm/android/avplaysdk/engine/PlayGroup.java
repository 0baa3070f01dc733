package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.indexer.IndexBuilder;
import com.mm.android.avplaysdk.indexer.NetDataSource;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * A player and the index that feeds it; the engine keeps the player's frame list filled from the
 * index.
 */
public class PlayGroup {
	/** Video frames kept ready in the player's list. */
	private static final int PLAY_LIST_SIZE = 16;

	private AVPlayer m_player = null;
	private NetDataSource m_dataSource = null;
	private IndexBuilder m_indexer = null;
	/**
	 * 0 means no seek is pending, so a seek to time 0 is never carried out.
	 */
	private int m_nSeekTime = 0;

	public void setPlayer(AVPlayer player) {
		m_player = player;
	}

	public void setDataSource(NetDataSource dataSource) {
		m_dataSource = dataSource;
		m_indexer = dataSource.getIndexer();
	}

	public void setIndexer(IndexBuilder indexer) {
		m_indexer = indexer;
	}

	/**
	 * Asks the engine to drop what the player holds and go on from the key frame at or before
	 * nTime (seconds since 1970).
	 */
	public synchronized void seek(int nTime) {
		m_nSeekTime = nTime;
	}

	/**
	 * Reads and clears under the lock, so a seek set during a pass is carried out exactly once.
	 */
	private synchronized int takeSeek() {
		int nTime = m_nSeekTime;
		m_nSeekTime = 0;
		return nTime;
	}

	void sendData(int nThreshold) {
		if (m_player == null || m_indexer == null) {
			return;
		}
		long hPlayer = m_player.getNativePlayer();
		long hIndex = m_indexer.getIndexer();
		// A 0 handle means the player or index is not open or is already destroyed, so this pass
		// is skipped.
		if (hPlayer == 0 || hIndex == 0) {
			return;
		}
		int nSeekTime = takeSeek();
		if (nSeekTime > 0) {
			DHPlayer.clearPlayList(hPlayer);
			DHPlayer.sendData(hPlayer, hIndex, 0, nSeekTime);
		}
		// Tops the list up to 16 frames and stops early once the index has nothing more to give.
		while (DHPlayer.getFrameListSize(hPlayer) < PLAY_LIST_SIZE) {
			if (DHPlayer.sendData(hPlayer, hIndex, 1, 0) != DHPlayer.SEND_DATA_NO_ERROR) {
				break;
			}
		}
		if (m_dataSource != null) {
			m_dataSource.checkInput(DHPlayer.getIndexRemainTime(hIndex), nThreshold);
		}
	}
}
