/*
 * Wraps outgoing media in RTP packets behind a 4-byte interleaved prefix and unwraps incoming
 * frames back into payloads for the listener. sendMediaData builds each packet in a fresh
 * RTPPacket and advances the shared sequence and timestamp counters. onRTPData strips one prefix
 * and hands the packet to onData, which parses it with the single reused m_RTPPacket and forwards
 * the payload through onMediaData.
 */
package dh.android.protocol.rtp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RTPTransmitter3_0
{
	/**
	 * A short, so after 32767 it wraps to -32768, which is written as the next unsigned 16-bit
	 * value, 32768.
	 */
	private short m_equenceNum = 1;
	private int m_timesatmp = 1;
    private RTPPacket m_RTPPacket = null;
	private IRTPListener m_rtpListener = null;

	public RTPTransmitter3_0(int nEngineId, IRTPListener rtpListener)
	{
		super();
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
	
	public byte[] sendMediaData(byte[] data, int nLen)
	{
		RTPPacket rtpPacket = new RTPPacket(RTPPacket.MAX_RTP_SZIE);
		
		rtpPacket.setMarker(false);
		rtpPacket.setPayloadType(97);
		rtpPacket.setSequenceNumber(m_equenceNum);
		rtpPacket.setTimestamp(m_timesatmp);
		
		// Payloads over 1536 bytes are not stored, leaving a 12-byte header-only packet.
		rtpPacket.setPayloadData(data, nLen);
		
		RTPPacket.RTPBuffer sendBuffer = rtpPacket.getRTPBuffer();
		nLen = sendBuffer.length;
		byte[] buffer = new byte[nLen + 4];
		System.arraycopy(sendBuffer.buffer, 0, buffer, 4, nLen);
		// 4-byte frame prefix: '$', channel 0, big-endian 16-bit length
		buffer[0] = 0x24;
		buffer[1] = 0x0;
		buffer[2] = (byte) ((nLen >> 8) & 0xFF);
		buffer[3] = (byte) (nLen & 0xFF);
		
		m_equenceNum++;
		m_timesatmp+=500;
				
		return buffer;
	}
	
	public int onData(int nConnId, byte[] buffer, int nLen)
	{
		int nUnDealLen = nLen;
		int nDealLen = 0;
		int nRTPPacketLen;
		boolean bSuccess;
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);

		while (nUnDealLen >= 20)
		{
			// Each slice runs to the array's end, so getPacketLen is buffer.length minus nDealLen;
			// when the array holds exactly nLen bytes, as from onRTPData, one pass consumes
			// everything.
			byteBuffer.position(nDealLen);
			bSuccess = m_RTPPacket.setRTPBuffer(byteBuffer.slice(), false);
			if (!bSuccess)
			{
				break;
			}
			nRTPPacketLen = m_RTPPacket.getPacketLen();
			if (nRTPPacketLen <= 0 ||  nUnDealLen < nRTPPacketLen)
			{
				break;
			}
			
			onMediaData(m_RTPPacket.getPayloadData());
			
			nDealLen = nDealLen + nRTPPacketLen;
			nUnDealLen = nLen - nDealLen;
		}
		
		return nUnDealLen;
	}
	
	public int onRTPData(int nConnId, byte[] buffer, int nLen)
	{
		int nUnDealLen = nLen;
		int nDealLen = 0;
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		
		if (nUnDealLen < 20)
		{
			return nUnDealLen;
		}
		
		byteBuffer.order(ByteOrder.BIG_ENDIAN);
		// Read as a signed short, so lengths above 32767 are negative and return 0.
		int nRTPPacketLen = byteBuffer.getShort(2);
		
		if (nRTPPacketLen <= 0)
		{
			return 0;
		}
		
		// A result of -1 signals an incomplete frame; only one frame is handled per call.
		if (nUnDealLen < nRTPPacketLen + 4)
		{
			return -1;
		}
		
		byteBuffer.position(4);
		byte[] newBuffer = new byte[nRTPPacketLen];
		byteBuffer.get(newBuffer, 0, nRTPPacketLen);
		onData(nConnId, newBuffer, nRTPPacketLen);
		// With nLen 200 and a length field of 112, this consumes 116 bytes and returns 84.
		nDealLen = nDealLen + nRTPPacketLen + 4;
		nUnDealLen = nLen - nDealLen;
			
		return nUnDealLen;
	}
}
