/*
 * Base for outgoing requests: subclasses set the method and add headers in packetHead, while
 * serialize writes the command line and CSeq first.
 */
package dh.android.protocol.rtsp;

public abstract class DHRTSPRequest extends IDataUnit{
	private String m_strURL = null;
	protected String m_strMethod = null;
	private int m_nToken = -1;
	private int m_nCSeq = 0;
	public void setURL(String strURL) {
		m_strURL = strURL;
	}
	public void setToken(int nToken) {
		m_nToken = nToken;
	}
	public void setCSeq(int nCSeq) {
		m_nCSeq = nCSeq;
	}
	@Override
	public DHRTSPStack serialize() {
		DHRTSPStack rtspStack = new DHRTSPStack();
		rtspStack.setCmdLine(m_strMethod, formatURL(), "RTSP/1.0");
		rtspStack.setHeadFields("CSeq", m_nCSeq);
		packetHead(rtspStack);
		return rtspStack;
	}
	@Override
	public boolean deserialize(DHRTSPStack packet) {
		return false;
	}
	
	/**
	 * Token -1 keeps the URL as set; token 2 turns base into "base/trackID=2". The "*" fallback
	 * applies only when the token is -1 and no URL was set.
	 */
	private String formatURL() {
		String strURL;
		if(-1 == m_nToken)
		{
			strURL = m_strURL;
		}
		else
		{
			strURL = String.format("%1$s/trackID=%2$d", m_strURL,m_nToken);
		}
		if(null == strURL)
		{
			strURL = "*";
		}
		return strURL;
	}
	
	protected abstract void packetHead(DHRTSPStack packet);
	
}
