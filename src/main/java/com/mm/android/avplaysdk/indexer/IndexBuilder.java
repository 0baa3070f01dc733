package com.mm.android.avplaysdk.indexer;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * Owns a decoder-side frame index: for playback it collects the frames of the network stream
 * (DHPlayer.inputStream), for a file it holds the frames of the whole file. The engine moves frames
 * from it into a player.
 */
public class IndexBuilder {
	private long m_hIndex;

	public IndexBuilder(int nSliceType, String strPath) {
		// Can be 0 when building fails; getIndexer then returns 0 and the engine skips the group.
		m_hIndex = DHPlayer.createIndexBuilder(nSliceType, strPath);
	}

	/**
	 * The native index handle, 0 once destroyed or when the index could not be built.
	 */
	public synchronized long getIndexer() {
		return m_hIndex;
	}

	public synchronized void destroy() {
		// A second destroy does nothing, since the handle is already 0.
		if (m_hIndex != 0) {
			DHPlayer.destroyIndexBuilder(m_hIndex);
			m_hIndex = 0;
		}
	}
}
