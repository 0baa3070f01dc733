/*
 * Builds a DESCRIBE request; the base class writes the command line and CSeq, then packetHead adds
 * fixed User-Agent and Accept headers.
 */
package dh.android.protocol.rtsp;

public class DHRTSPDescribeRequest extends DHRTSPRequest{
	private String m_accept = "application/sdp";
	private String m_userAgent = "IVRtspClient/2.1";
	public DHRTSPDescribeRequest() {
		m_strMethod = "DESCRIBE";
	}

	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("User-Agent", m_userAgent);
		rtspStack.setHeadFields("Accept", m_accept);
	}
	
}
