/*
 * Builds a SETUP request with Transport and Content-Length always written and Authorization and
 * Session added only when set. Transport is written even while null, and Content-Length defaults
 * to 0.
 */
package dh.android.protocol.rtsp;

public class DHRTSPSetupRequest3_0 extends DHRTSPRequest{
	private String m_strTransport;
	
	private int m_nContentLength = 0;
	private String m_strAuth;
	private String m_strSession;

	public DHRTSPSetupRequest3_0() {
		m_strMethod = "SETUP";
		m_strTransport = null;
		
		m_nContentLength = 0;
	}

	public void setTransport(String strTransport) {
		m_strTransport = strTransport;
	}
	
	public void setContentLength(int nContentLength) {
		m_nContentLength = nContentLength;
	}
	
	/**
	 * The authorization string goes out verbatim; this class does not build it from any challenge.
	 */
	public void setAuthorization(String strAuth) {
		m_strAuth = strAuth;
	}
	
	public void setSession(String strSession) {
		m_strSession = strSession;
	}

	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("Transport", m_strTransport);
		rtspStack.setHeadFields("Content-Length", m_nContentLength);
		if(null != m_strAuth)
		{
			rtspStack.setHeadFields("Authorization", m_strAuth);
		}
		if(null != m_strSession)
		{
			rtspStack.setHeadFields("Session", m_strSession);
		}
	}
}
