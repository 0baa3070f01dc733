/*
 * Reply to TEARDOWN; beyond the base class's status, reason and CSeq nothing is read.
 */
package dh.android.protocol.rtsp;

public class DHRTSPTearDownResponse extends DHRTSPResponse{

	@Override
	protected boolean parseHead(DHRTSPStack packet) {
		return true;
	}

}
