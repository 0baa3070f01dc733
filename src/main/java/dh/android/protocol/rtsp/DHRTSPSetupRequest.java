/*
 * Builds a SETUP request whose only added header is the Transport string supplied by setTransport,
 * written as given.
 */
package dh.android.protocol.rtsp;

public class DHRTSPSetupRequest extends DHRTSPRequest{
	private String m_strTransport;

	public DHRTSPSetupRequest() {
		m_strMethod = "SETUP";
		m_strTransport = null;
	}

	public void setTransport(String strTransport) {
		m_strTransport = strTransport;
	}

	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("Transport", m_strTransport);
	}
}
