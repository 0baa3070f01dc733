/*
 * Builds a PLAY or PAUSE request chosen by the constructor flag, adding an optional Session header
 * and an always-present Content-Length header that defaults to 0.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPausePlayRequest3_0 extends DHRTSPRequest{
	private String m_strSession = null;
	
	//===for DH3.0===//
	private int m_contentLength = 0;
	public DHRTSPPausePlayRequest3_0(boolean isPlay) {
		if(isPlay)
		{
			m_strMethod = "PLAY";
		}
		else
		{
			m_strMethod = "PAUSE";			
		}
		
		m_strSession = null;
		
		m_contentLength = 0;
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
		
		//===for DH3.0===//
		rtspStack.setHeadFields("Content-Length", m_contentLength);

	}
	
	//===for DH3.0===//
	public void setContentLength(int contentLength) 
	{
		// The value is written as given, with nothing comparing it to a body; setSpeed and setRang
		// store nothing.
		m_contentLength = contentLength;
	}
	
	//未使用
	public void setSpeed(String speed)  
	{
		
	}
	
	//未使用
	public void setRang(String rang)
	{
		
	}
}
