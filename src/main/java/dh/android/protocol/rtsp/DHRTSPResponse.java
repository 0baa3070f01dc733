/*
 * Base for parsed replies: deserialize copies the status code, reason and CSeq from the stack,
 * then returns whatever the subclass's parseHead reports.
 */
package dh.android.protocol.rtsp;

public abstract class DHRTSPResponse extends IDataUnit{
	private String m_strStatusCode = null;
	private String m_strReasonPhrase = null;
	protected int m_nCSeq = 0;
	public int getStatusCode() {
		// A status that is null or not a number yields 0 instead of throwing.
		int nStatusCode = 0;
		try{
		nStatusCode = Integer.valueOf(m_strStatusCode);
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		return nStatusCode;
	}
	public String getReasonPhrase() {
		return m_strReasonPhrase;
	}
	public int getCSeq() {
		return m_nCSeq;
	}
	@Override
	public DHRTSPStack serialize() {
		return null;
	}
	@Override
	public boolean deserialize(DHRTSPStack packet) {
		m_strStatusCode = packet.getStatusCode();
		m_strReasonPhrase = packet.getReasonPhrase();
		m_nCSeq = packet.getHeadWithInt("CSeq");
		return parseHead(packet);
	}
	
	protected abstract boolean parseHead(DHRTSPStack packet);
}
