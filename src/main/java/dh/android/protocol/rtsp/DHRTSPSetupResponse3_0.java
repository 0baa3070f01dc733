/*
 * Reads a SETUP reply's CSeq, Transport, Session and WWW-Authenticate headers for the caller to
 * fetch through the getters.
 */
package dh.android.protocol.rtsp;

public class DHRTSPSetupResponse3_0 extends DHRTSPResponse{
	private String m_strSession = null;
	private String m_strTransport = null;
	private String m_strServAuth; // 鉴权信息
	
	public String getSession() {
		return m_strSession;
	}
	public String getTransport() {
		return m_strTransport;
	}
	public String getServAuth() {
		return m_strServAuth;
	}

	@Override
	protected boolean parseHead(DHRTSPStack packet) {
		
		m_nCSeq = packet.getHeadWithInt("CSeq");
		m_strTransport =packet.getHeadWithStr("Transport");
		m_strSession = packet.getHeadWithStr("Session");		
		// An exception while reading the challenge is caught, leaving the auth value unchanged and
		// still returning true.
		try{
			m_strServAuth = packet.getHeadWithStr("WWW-Authenticate");
		}catch(Exception ex)
		{
			System.out.println(ex.getStackTrace().toString());
		}
		
		return true;
	}
	
	
	
}
