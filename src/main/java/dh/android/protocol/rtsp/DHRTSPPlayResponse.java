/*
 * Reply to PLAY; parseHead adds nothing to the status, reason and CSeq the base reads.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPlayResponse extends DHRTSPResponse{

	@Override
	protected boolean parseHead(DHRTSPStack packet) {
		return true;
	}

}
