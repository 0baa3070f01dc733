/*
 * Builds a PLAY request for file playback: Range takes the clock string as given, Session and
 * Speed appear only when set, and Content-Length is always written, defaulting to 0.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPlayBackInFileRequest3_0 extends DHRTSPRequest{
	private String m_clock = null;
	private String m_strSession = null;
	//===for DH3.0===//
	private int m_nContentLength = 0;
	private String m_speed = null;
	
	public DHRTSPPlayBackInFileRequest3_0() {
		m_strMethod = "PLAY";
		
		m_strSession = null;
	}

	public void setClock(String clock) {
		m_clock = clock;
	}
	
	public void setSession(String strSession)
	{
		m_strSession = strSession;
	}
	
	//==========DH3.0========//
	public void setContentLength(int nContentLength)
	{
		m_nContentLength = nContentLength;
	}
	/**
	 * A null speed, the default, leaves the Speed header out altogether.
	 */
	public void setSpeed(String speed)
	{
		m_speed = speed;
	}
	
	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("Range", m_clock);
		if(null != m_strSession)
		{
			rtspStack.setHeadFields("Session", m_strSession);			
		}
		
		//===for DH3.0===//
		if(null != m_speed)
		{
			rtspStack.setHeadFields("Speed", m_speed);
		}
		rtspStack.setHeadFields("Content-Length", m_nContentLength); 
	}
	
}
