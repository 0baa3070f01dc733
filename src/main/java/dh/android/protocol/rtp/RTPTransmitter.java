/*
 * Sends and receives RTP packets over a TCP connection. The constructor registers this object as
 * its own listener, so the base client's data and connection events arrive at the handlers below.
 * sendMediaData wraps caller bytes in a new packet with a header extension, writes the packet
 * length into it, then writes the packet on connection 0. onData parses whole packets from
 * received bytes into one reused RTPPacket and passes each payload to the IRTPListener.
 */
package dh.android.protocol.rtp;

import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPTCPClient;

import java.nio.ByteBuffer;

public class RTPTransmitter extends TPTCPClient implements ITPListener
{
	/**
	 * Both counters step by one per sent packet, so the timestamp counts packets, not media time.
	 */
	private short m_equenceNum = 1;
	private int m_timesatmp = 1;
    /**
     * Reused by onData for each parsed incoming packet; sending builds fresh packets.
     */
    private RTPPacket m_RTPPacket = null;
	private IRTPListener m_rtpListener = null;

	public RTPTransmitter(int nEngineId, IRTPListener rtpListener)
	{
		super();
		setListener(this);
		m_RTPPacket = new RTPPacket();
		m_rtpListener = rtpListener;
	}
	
	public void onMediaData(RTPPacket.Payload payload)
	{
        if (m_rtpListener != null)
        {
        	m_rtpListener.onRTPData(payload);
        }
	}
	
	public int sendMediaData(byte[] data, int nLen)
	{
		RTPPacket rtpPacket = new RTPPacket(RTPPacket.MAX_RTP_SZIE);
		
		rtpPacket.setExtension(true);
		rtpPacket.setExtensionType((short) 1);
		rtpPacket.setExtensionSize((short) 8);
		rtpPacket.setMarker(false);
		rtpPacket.setPayloadType(97);
		rtpPacket.setSequenceNumber(m_equenceNum);
		rtpPacket.setTimestamp(m_timesatmp);
		
		rtpPacket.setPayloadData(data, nLen);
		
		// the extension body carries the total packet length, little-endian
		RTPPacket.ExtensionHead extensionHead = rtpPacket.getExtensionHead();
		nLen = rtpPacket.getHeaderSize() + rtpPacket.getPayloadSize();
		// Example: a total of 1000 (0x3E8) is stored as E8, 03, 00, 00.
		extensionHead.packet[extensionHead.offset] = (byte) (nLen & 0xFF);
		extensionHead.packet[extensionHead.offset + 1] = (byte) ((nLen >> 8) & 0xFF);
		extensionHead.packet[extensionHead.offset + 2] = (byte) ((nLen >> 16) & 0xFF);
		extensionHead.packet[extensionHead.offset + 3] = (byte) ((nLen >> 24) & 0xFF);
		
		RTPPacket.RTPBuffer sendBuffer = rtpPacket.getRTPBuffer();
		// The packet buffer has maximum size, so only the used nLen bytes are copied.
		byte[] buffer = new byte[nLen];
		System.arraycopy(sendBuffer.buffer, 0, buffer, 0, nLen);
		
		m_equenceNum++;
		m_timesatmp++;
		
		return write(0, buffer);
	}
	
	@Override
	public int onData(int nConnId, byte[] buffer, int nLen)
	{
		int nUnDealLen = nLen;
		int nDealLen = 0;
		int nRTPPacketLen;
		boolean bSuccess;
		// The reader's buffer is larger than its data, so the view ends at nLen.
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, nLen);
		
		// Fewer than 20 remaining bytes are not parsed.
		while (nUnDealLen >= 20)
		{
			byteBuffer.position(nDealLen);
			// The slice starts at nDealLen, so each packet is parsed from its own first byte.
			bSuccess = m_RTPPacket.setRTPBuffer(byteBuffer.slice(), false);
			if (!bSuccess)
			{
				break;
			}
			nRTPPacketLen = m_RTPPacket.getPacketLen();
			// A non-positive length or a packet extending past the received data ends the loop.
			if (nRTPPacketLen <= 0 ||  nUnDealLen < nRTPPacketLen)
			{
				break;
			}
			
			onMediaData(m_RTPPacket.getPayloadData());
			
			nDealLen = nDealLen + nRTPPacketLen;
			nUnDealLen = nLen - nDealLen;
		}
		
		// Example: 100 bytes holding one 60-byte packet and part of another return 40.
		return nUnDealLen;
	}

	@Override
	public int onSendDataAck(int nConnId, int nId)
	{
		return 0;
	}

	@Override
	public int onDisconnect(int nConnId)
	{
		if (m_rtpListener != null)
		{
			m_rtpListener.onDisconnect();
		}
		
		return 0;
	}

	@Override
	public int onReconnect(int nConnId)
	{
		if (m_rtpListener != null)
		{
			m_rtpListener.onReconnect();
		}
		
		return 0;
	}
}
