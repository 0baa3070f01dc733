/*
 * Reply to PLAY or PAUSE; only the base class's status, reason and CSeq are read.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPausePlayResponse extends DHRTSPResponse{

	@Override
	protected boolean parseHead(DHRTSPStack packet) {
		return true;
	}

}
