/*
 * Builds a PLAY request whose Range header is formatted from a numeric begin and end, plus Session
 * once one is set.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPlayRequest extends DHRTSPRequest{
	private long m_rangeBegin = 0;
	private long m_rangeEnd = 0;
	private String m_strSession = null;
	public DHRTSPPlayRequest() {
		m_strMethod = "PLAY";
	}

	public void setRange(long rangeBegin, long rangEnd) {
		m_rangeBegin = rangeBegin;
		m_rangeEnd = rangEnd;
	}
	
	public void setSession(String strSession)
	{
		m_strSession = strSession;
	}
	
	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("Range", formatRange(m_rangeBegin,m_rangeEnd));
		if(null != m_strSession)
		{
			rtspStack.setHeadFields("Session", m_strSession);			
		}
	}
	
	/**
	 * An end of 0 means open-ended: (100, 0) gives "byte=100-", while (100, 200) gives
	 * "byte=100-200".
	 */
	private String formatRange(long rangBegin, long rangEnd) {
		String strRange;
		
		if(0 != rangEnd)
		{
			strRange = String.format("byte=%1$d-%2$d", rangBegin,rangEnd);
		}
		else
		{
			strRange = String.format("byte=%1$d-", rangBegin);
		}
		return strRange;
	}
	
}
