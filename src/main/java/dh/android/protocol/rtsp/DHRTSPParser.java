/*
 * Buffers incoming RTSP text until the stack parses a whole message, then fills the one reused
 * RTSPCommand, passes it to the listener and returns how many bytes of the latest chunk that
 * message used.
 */
package dh.android.protocol.rtsp;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class DHRTSPParser {
	private IRTSPCommandListener m_listener = null;
	private StringBuffer m_streamBuf = null;
	private DHRTSPStack m_rtspStack = null;
	private RTSPCommand m_rtspCommond = null;
	public DHRTSPParser(IRTSPCommandListener listener) {
		m_listener = listener;
		m_streamBuf = new StringBuffer();
		m_rtspStack = new DHRTSPStack();
		m_rtspCommond = new RTSPCommand();
	}
	public int parseStream(String strStream) {
		// preLen is the UTF-8 size of the held text: 10 held bytes and a 35-byte message give 35 -
		// 10 = 25.
		int preLen = 0;
		try {
			preLen = m_streamBuf.toString().getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		m_streamBuf.append(strStream);
		Log.d("m_streamBuf", m_streamBuf.toString());
		int dealLen = -1;
		int iRet = m_rtspStack.parse(m_streamBuf.toString());
		if (iRet == -5) {
			dealLen = -1;
		} else if (iRet == 0) {
			if (!m_rtspStack.isScrap()) {
				boolean bRet = m_rtspCommond.deserialize(m_rtspStack);
				if (bRet && null != m_listener) {
					m_listener.onRtspCommand(m_rtspCommond);
				}
			}
			// Only a parse result of 0 clears the buffer; other results keep it and return -1.
			m_streamBuf.delete(0, m_streamBuf.length());
			int bytesLen = m_rtspStack.getBytesLength();
			dealLen = bytesLen - preLen;
			if (strStream.contains("application/sdp")) {
				dealLen = -1;//收到sdp时返回-1
			}
		}
		return dealLen;
	}

}
