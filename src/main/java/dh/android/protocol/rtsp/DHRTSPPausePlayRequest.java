/*
 * Builds a PLAY or PAUSE request, chosen by the constructor flag; a Session header is written only
 * once setSession has given a non-null value.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPausePlayRequest extends DHRTSPRequest{
	private String m_strSession = null;

	public DHRTSPPausePlayRequest(boolean isPlay) {
		if(isPlay)
		{
			m_strMethod = "PLAY";
		}
		else
		{
			m_strMethod = "PAUSE";			
		}
		m_strSession = null;
	}

	public void setSession(String strSession) {
		m_strSession = strSession;
	}
	
	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		if(null != m_strSession)
		{
			rtspStack.setHeadFields("Session", m_strSession);
		}
	}
}
