/*
 * TCP client for plain RTSP. Each received chunk is decoded as UTF-8 and handed to DHRTSPParser,
 * which reports parsed replies back through onRtspCommand. That switch forwards SETUP, PLAY,
 * OPTIONS and TEARDOWN results (codes 2, 3, 1, 4) and connection events to the IRTSPListener;
 * other codes, such as PAUSE and DESCRIBE, are dropped.
 */
package dh.android.protocol.rtsp;

import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPTCPClient;

import java.io.UnsupportedEncodingException;

public class RTSPTransmitter extends TPTCPClient implements ITPListener, IRTSPCommandListener { 
	
	private DHRTSPParser m_rtspParser;
	private IRTSPListener m_listener;
	
	public RTSPTransmitter (IRTSPListener listener) {
		super();
		// The transmitter is its own ITPListener, so socket data lands in onData.
		setListener(this);
		m_listener = listener;
		m_rtspParser = new DHRTSPParser(this);
	}
	
	@Override
	public int onData(int nConnID, byte[] sBuffer, int nLen) {
		String strContent = null;
		try {
			strContent = new String(sBuffer, 0, nLen, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		m_rtspParser.parseStream(strContent);
		return 0;
	}

	@Override
	public int onSendDataAck(int nConnID, int nSendID) {
		return 0;
	}
	@Override
	public int onDisconnect(int nConnID) {
		if (m_listener != null) {
			m_listener.onDisconnect();
		}
		return 0;
	}
	@Override
	public int onReconnect(int nConnID) {
		if (m_listener != null) {
			m_listener.onReconnect();
		}
		return 0;
	}
	@Override
	public int onRtspCommand(RTSPCommand command) {
		switch (command.getCommand()) {
			case 2:
				if (m_listener != null) {
					m_listener.onSetup(command.getDataUnit());
				}
				break;
			case 3:
				if (m_listener != null) {
					m_listener.onPlay(command.getDataUnit());
				}
				break;
				
			case 1:
				if (m_listener != null) {
					m_listener.onOptions(command.getDataUnit());
				}
				break;
			case 4:
				if (m_listener != null) {
					m_listener.onTearDown(command.getDataUnit());
				}
				break;
			default:
				break;
		}
		return 0;
	}
}
