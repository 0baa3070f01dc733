/*
 * TCP client for an RTSP session whose RTP media is interleaved on the same connection. onData
 * splits each received buffer: runs starting with '$' go to RTPTransmitter3_0, and other runs are
 * decoded as RTSP text by DHRTSPParser. Parsed replies come back through onRtspCommand and are
 * forwarded to the IRTSPListener by command code, DESCRIBE (6) included. Outgoing media is wrapped
 * by the same RTP transmitter in sendMediaData.
 */
package dh.android.protocol.rtsp;

import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPTCPClient;

import dh.android.protocol.rtp.IRTPListener;
import dh.android.protocol.rtp.RTPTransmitter3_0;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class RTSPTransmitter3_0 extends TPTCPClient implements ITPListener, IRTSPCommandListener {

    private DHRTSPParser m_rtspParser;
    private IRTSPListener m_listener;
    private RTPTransmitter3_0 m_RTPTransmitter;

    public RTSPTransmitter3_0 (IRTSPListener listener, IRTPListener listnerRtp) {
        super();
        setListener(this);
        // Built here so received '$' frames and sendMediaData share one RTP transmitter.
        m_RTPTransmitter = new RTPTransmitter3_0(0, listnerRtp);
        m_listener = listener;
        m_rtspParser = new DHRTSPParser(this);
    }

    public RTPTransmitter3_0 getRTPTransmitter() {
        return m_RTPTransmitter;
    }

    @Override
    public int onData(int nConnID, byte[] sBuffer, int nLen) {
        int nUnDealLen = nLen;
        ByteBuffer byteBuffer = ByteBuffer.wrap(sBuffer);
        byte[] temp = new byte[nUnDealLen];
        while(nUnDealLen > 20) {
            byteBuffer.position(nLen - nUnDealLen);
            byteBuffer.get(temp, 0, nUnDealLen);
            // '$' marks interleaved RTP data, anything else is RTSP text
            if (temp[0]  == '$') {
                int ret = m_RTPTransmitter.onRTPData(nConnID, temp, nUnDealLen);
                // A negative RTP result stops the loop and reports the current remainder as
                // undealt.
                if (ret >= 0) {
                    nUnDealLen = ret;
                } else {
                    break;
                }
            } else {
                int ret = onRTSPData(nConnID, temp, nUnDealLen);
                if (ret >= 0) {
                    nUnDealLen = ret;
                } else {
                    nUnDealLen = 0;
                    break;
                }
            }
        }

        return nUnDealLen;
    }

    /**
     * Returns the bytes left after the parser's consumed count, or -1 when the parser returns -1.
     */
    public int onRTSPData(int nConnID, byte[] sBuffer, int nLen) {
        String strContent = null;
        try {
            strContent = new String(sBuffer, 0, nLen, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int nDealLen = m_rtspParser.parseStream(strContent);
        int nUnDealLen = (nDealLen == -1) ? -1 : (nLen - nDealLen);
        return nUnDealLen;
    }

    public int sendMediaData(byte[] data, int nLen) {
        byte[] rtpData = m_RTPTransmitter.sendMediaData(data, nLen);
        return write(0, rtpData);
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
    /**
     * PAUSE replies (code 5) fall through to default and are not forwarded.
     */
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
            case 6:
                if (m_listener != null) {
                    m_listener.onDescribe(command.getDataUnit());
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
