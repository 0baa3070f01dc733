/*
 * Builds a TEARDOWN request whose only added header is Session, written even when setSession was
 * never called.
 */
package dh.android.protocol.rtsp;

public class DHRTSPTearDownRequest extends DHRTSPRequest{
	private String m_strSession;
	public void setSession(String strSession) {
		m_strSession = strSession;
	}
	public DHRTSPTearDownRequest() {
		m_strMethod = "TEARDOWN";
		m_strSession = null;
		
	}
	
	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("Session", m_strSession);
	}
}
