/*
 * Builds a PLAY request that puts the caller's clock string into the Range header verbatim and
 * adds Session once one is set.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPlayBackInFileRequest extends DHRTSPRequest{
	private String m_clock = null;
	private String m_strSession = null;
	public DHRTSPPlayBackInFileRequest() {
		m_strMethod = "PLAY";
		
		m_strSession = null;
	}

	/**
	 * The clock is passed through unformatted, so it must already be a complete Range value.
	 */
	public void setClock(String clock) {
		m_clock = clock;
	}
	
	public void setSession(String strSession)
	{
		m_strSession = strSession;
	}
	
	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("Range", m_clock);
		if(null != m_strSession)
		{
			rtspStack.setHeadFields("Session", m_strSession);			
		}
	}
	
}
