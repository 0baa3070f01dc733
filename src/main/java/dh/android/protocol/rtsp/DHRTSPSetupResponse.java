/*
 * Reads a SETUP reply's CSeq, Transport and Session headers and derives the server port from the
 * Transport text.
 */
package dh.android.protocol.rtsp;

public class DHRTSPSetupResponse extends DHRTSPResponse{
	private String m_strSession = null;
	private String m_strTransport = null;
	/**
	 * Holds -1 after parsing when no port was found, not this 0 default.
	 */
	private int m_nServerPort = 0;
	public String getSession() {
		return m_strSession;
	}
	public String getTransport() {
		return m_strTransport;
	}
	public int getServerPort() {
		return m_nServerPort;
	}

	@Override
	protected boolean parseHead(DHRTSPStack packet) {
		m_nCSeq = packet.getHeadWithInt("CSeq");
		m_strTransport = packet.getHeadWithStr("Transport");
		m_strSession = packet.getHeadWithStr("Session");
		m_nServerPort = parseServerPort(m_strTransport);
		return true;
	}
	
	//server_port=0-1
	private int parseServerPort(String strTransport) {
		// Yields -1 when Transport is missing or has no server_port entry;
		// "RTP/AVP;server_port=6970-6971" gives 6970, and a single "server_port=6970" also gives
		// 6970.
		int nServerPort = -1;
		if(null == strTransport)
		{
			return nServerPort;
		}
		String[] arrayInfo = strTransport.split(";");
		for(int i = 0; i < arrayInfo.length; i++)
		{
			int nIndex = arrayInfo[i].indexOf("server_port=");
			if(-1 != nIndex)
			{
				String strServerPort = arrayInfo[i].substring(nIndex+"server_port=".length());
				if(strServerPort.contains("-"))
				{
					// 端口范围取第一个端口
					nServerPort = Integer.valueOf(strServerPort.split("-")[0]);
					break;
				}
				else
				{
					// Only this single-port path catches a bad number, leaving -1.
					try{
					nServerPort = Integer.valueOf(strServerPort);
					}catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return nServerPort;
	}
	
}
