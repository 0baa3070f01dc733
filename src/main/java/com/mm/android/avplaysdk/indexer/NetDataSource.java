package com.mm.android.avplaysdk.indexer;

import com.mm.android.avplaysdk.IInputDataListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * Network source of a playback player: its index collects the stream, and its listener is asked
 * for more data whenever the buffered time is below the engine's threshold.
 */
public class NetDataSource {
	private IInputDataListener m_listener;
	private IndexBuilder m_indexer;

	public NetDataSource(IInputDataListener inputDataListener) {
		m_listener = inputDataListener;
		// A null path makes a playback index that collects the stream instead of reading a file.
		m_indexer = new IndexBuilder(DHPlayer.INDEX_TYPE_PLAYBACK, null);
	}

	public IndexBuilder getIndexer() {
		return m_indexer;
	}

	public void destroy() {
		// The engine may still hold the group, but it sees handle 0 and skips it.
		m_indexer.destroy();
	}

	/**
	 * Called by the engine after each transfer with the time not yet shown. Below the threshold the
	 * listener is asked at every transfer, also while nothing has come yet (a source that feeds only
	 * when asked, as the cloud player does, would otherwise never be asked again); an ended stream
	 * is reported with 0 after its last frame.
	 */
	public void checkInput(int nRemainTime, int nThreshold) {
		// With a 500 ms threshold, 600 ms buffered returns quietly and 300 ms asks the listener.
		if (nRemainTime >= nThreshold) {
			return;
		}
		if (m_listener != null) {
			m_listener.notifyInputData(nRemainTime);
		}
	}
}
