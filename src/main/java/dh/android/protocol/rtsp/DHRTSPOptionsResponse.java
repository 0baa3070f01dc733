/*
 * Reads an OPTIONS reply by passing its Public header to parsePublic; parsePublic returns null for
 * any input, so getPublic yields null after parsing.
 */
package dh.android.protocol.rtsp;

public class DHRTSPOptionsResponse extends DHRTSPResponse {
	private String[] m_arrayPublic = null;

	public String[] getPublic() {
		return m_arrayPublic;
	}

	@Override
	protected boolean parseHead(DHRTSPStack packet) {
		m_arrayPublic = parsePublic(packet.getHeadWithStr("public"));
		return true;
	}

	private String[] parsePublic(String strPublic) {
		return null;
	}
	
}
