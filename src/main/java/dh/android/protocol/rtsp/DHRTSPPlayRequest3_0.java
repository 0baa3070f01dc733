/*
 * Builds a PLAY request with a Range derived from begin, end and the seek flag, plus optional
 * Session and Speed and an always-written Content-Length. setSeek must be called before serialize,
 * because formatRange reads mSeek only when the header is built.
 */
package dh.android.protocol.rtsp;

public class DHRTSPPlayRequest3_0 extends DHRTSPRequest{
	private long m_rangeBegin = 0;
	private long m_rangeEnd = 0;
	private String m_strSession = null;
	//Content-Length: 0
	private int m_nContentLength = 0;
	
	//Speed: 1
	private String m_speed = null;
	
	private boolean mSeek = false;
	
	
	public DHRTSPPlayRequest3_0() {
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
	
	public void setContentLength(int nContentLength)
	{
		m_nContentLength = nContentLength;
	}
	
	public void setSpeed(String speed)
	{
		m_speed = speed;
	}
	
	/**
	 * seek和clock(用于文件播放时的时间偏移)通过range不同的参数来区分<br>
	 * byte表示clock，npt标识seek<br>
	 */
	public void setSeek(boolean seek) {
		mSeek = seek;
	}
	
	@Override
	protected void packetHead(DHRTSPStack rtspStack) {
		rtspStack.setHeadFields("Range", formatRange(m_rangeBegin,m_rangeEnd));
		if(null != m_strSession)
		{
			rtspStack.setHeadFields("Session", m_strSession);			
		}
		if(null != m_speed)
		{
			rtspStack.setHeadFields("Speed", m_speed);			
		}
		
		rtspStack.setHeadFields("Content-Length", m_nContentLength);
		
	}
	
	/**
	 * Without seek, an end of 0 yields "byte=begin-"; with seek and a non-negative end, begin is
	 * divided by 1,000,000 and printed to six decimals, so 2500000 becomes "npt=2.500000-" and the
	 * end is dropped.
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
		
		if (mSeek) {// 按时间seek支持npt的方式，而clock偏移使用byte的方式
			if (rangEnd >= 0) {
				strRange = String.format("npt=%.6f-", rangBegin / 1000000f);
			} else {
				// Only a negative end reaches this branch; begin is written as an integer.
				strRange = String.format("npt=%1$d-", rangBegin);
			}
		}
		return strRange;
	}
	
}
