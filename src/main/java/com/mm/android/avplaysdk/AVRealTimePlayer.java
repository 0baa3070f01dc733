package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * Player of a live stream: data goes straight to the decoder, which keeps only a short list so the
 * picture stays close to real time.
 */
public class AVRealTimePlayer extends AVPlayer {

	public AVRealTimePlayer(AVPlaySDK.AV_FILE_HEADER fileHead) {
	}

	@Override
	public boolean inputData(byte[] streamData, int nOffset, int nDataLen) {
		// 0 until open creates the native player, so input before that is refused.
		if (0 == m_nativePlayer) {
			return false;
		}
		byte[] data = streamData;
		// The decoder takes no offset, so data behind one is copied to the front first.
		if (nOffset != 0) {
			// Costs one copy per call that has an offset; passing offset 0 avoids the copy.
			data = new byte[nDataLen];
			System.arraycopy(streamData, nOffset, data, 0, nDataLen);
		}
		return DHPlayer.inputData(m_nativePlayer, data, nDataLen, 0) == DHPlayer.SEND_DATA_NO_ERROR;
	}
}
