/*
 * Builds an OPTIONS request carrying only the command line and CSeq; packetHead adds nothing.
 */
package dh.android.protocol.rtsp;

public class DHRTSPOptionsRequest extends DHRTSPRequest{
	
	public DHRTSPOptionsRequest() {
		m_strMethod = "OPTIONS";
	}

	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		
	}

}
