/*
 * Reads and writes the 12-byte RTP fixed header, the CSRC list, the header extension and the
 * payload in place in a ByteBuffer. That buffer is either one allocated here for building a packet
 * or a caller's buffer adopted for parsing. Header bit fields sit in bytes 0 and 1, and every
 * offset past the fixed header comes from the CSRC count and extension length, so getHeaderSize
 * sets where the payload starts and how long it is. Payload, ExtensionHead and RTPBuffer expose
 * the backing array plus offsets rather than copies, and each is one lazily created instance
 * reused per packet.
 */
package dh.android.protocol.rtp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RTPPacket
{
    /**
     * Capacity used by the sized constructor when it is passed 0.
     */
    public final static int MAX_RTP_SZIE = 1548;

	private ByteBuffer m_data = null;
    /**
     * Current packet view: the buffer allocated by the constructor, or the slice adopted by
     * setRTPBuffer without copying.
     */
    private ByteBuffer m_packetBuf = null;
    private int m_nBufLen = 0;
    private int m_nPacketLen = 0;
    private Payload m_payload = null;
    private RTPBuffer m_rtpBuffer = null;
    /**
     * Limit of the last buffer given to setRTPBuffer, recorded even when that call fails;
     * getPacketLen and getPayloadData use it, not m_nPacketLen.
     */
    private int m_RtpLen;
    private ExtensionHead m_extensionHead = null;

    /**
     * Leaves m_packetBuf null, so setRTPBuffer with bCopy false must run before any accessor.
     */
    public RTPPacket()
    {
    	super();
    }
    
	public RTPPacket(int nPacketSize)
	{
        if (0 == nPacketSize)
        {
            nPacketSize = MAX_RTP_SZIE;
        }
        m_data = ByteBuffer.allocate(nPacketSize);
        m_packetBuf = m_data;
        setVersion(2);
        setPadding(false);
        setExtension(false);
		setContribSrcCount(0);
        m_nPacketLen = getHeaderSize();
        m_nBufLen = nPacketSize;
	}
	
    public int getVersion()
    {
        int nVersion = m_packetBuf.get(0);
        // After the sized constructor byte 0 is 0x80, so the top two bits give version 2.
        nVersion = (nVersion >> 6) & 0x03;

        return nVersion;
    }

    public void setVersion(int nVersion)
    {
    	byte version = (byte) (m_packetBuf.get(0) | (byte) (((nVersion << 6) & 0xC0)));
    	m_packetBuf.put(0, version);
    }

    public boolean getPadding()
    {

        return (m_packetBuf.get(0) & 0x20) != 0 ? true : false;
    }

    public void setPadding(boolean bPadding)
    {
    	byte padding;
    	if (bPadding)
    	{
    		padding = (byte) (m_packetBuf.get(0) | (byte) (0x20));
    	}
    	else
    	{
    		padding = (byte) (m_packetBuf.get(0) & (byte) (0xDF));
    	}
    	m_packetBuf.put(0, padding);
    }
    
    public boolean getExtension()
    {
        return (m_packetBuf.get(0) & 0x10) != 0 ? true : false;
    }

    public void setExtension(boolean bExtension)
    {
    	byte extension;
    	if (bExtension)
    	{
    		extension = (byte) (m_packetBuf.get(0) | (byte) (0x10));
    	}
    	else
    	{
    		extension = (byte) (m_packetBuf.get(0) & (byte) (0xEF));
    	}
    	m_packetBuf.put(0, extension);
    }

    public int getContribSrcCount()
    {
        return m_packetBuf.get(0) & 0x0F;
    }

    public void setContribSrcCount(int nCSRCNum)
    {
    	byte csrc = (byte) (m_packetBuf.get(0) | (byte) (0x0F & nCSRCNum));
    	m_packetBuf.put(0, csrc);
    }

    public boolean getMarker()
    {
        return (m_packetBuf.get(1) & 0x80) != 0 ? true : false;
    }
    
    public void setMarker(boolean bMarker)
    {
    	byte marker;
    	if (bMarker)
    	{
    		marker = (byte) (m_packetBuf.get(1) | (byte) (0x80));
    	}
    	else
    	{
    		marker = (byte) (m_packetBuf.get(1) & (byte) (0x7F));
    	}
    	m_packetBuf.put(1, marker);
    }
    
    public int getPayloadType()
    {
        return (m_packetBuf.get(1) & 0x7F);
    }

    public void setPayloadType(int nType)
    {
    	// Keeps the marker bit and replaces the low seven bits; type 97 with the marker set gives
    	// 0xE1.
    	byte type = (byte) (m_packetBuf.get(1) & (byte) (0x80) | (byte) (0x7F & nType));
    	m_packetBuf.put(1, type);
    }

    public short getSequenceNumber()
    {
        return m_packetBuf.getShort(2);
    }

    public void setSequenceNumber(short nSequenceNum)
    {
    	m_packetBuf.putShort(2, nSequenceNum);
    }

    public int getTimestamp()
    {
        return m_packetBuf.getInt(4);
    }

    public void setTimestamp(int nTimestamp)
    {
    	m_packetBuf.putInt(4, nTimestamp);
    }
    
    public int getSyncSource()
    {
        return m_packetBuf.getInt(8);
    }

    public void setSyncSource(int nSSRC)
    {
    	m_packetBuf.putInt(8, nSSRC);
    }
    
    public int getContribSource(int nIndex)
    {
    	// Entries follow the fixed header, so index 2 reads bytes 20 to 23; callers keep nIndex
    	// below getContribSrcCount().
    	int index = nIndex * 4;
        return m_packetBuf.getInt(index + 12);
    }

    public void setContribSource(int nIndex, int nCSRC)
    {
    	if (getContribSrcCount() > nIndex)
    	{
    		int index = nIndex * 4;
    		m_packetBuf.putInt(index + 12, nCSRC);
    	}
    }
    
    public short getExtensionType()
    {
    	short nType = -1;
    	boolean bExtension = getExtension();
    	if (bExtension)
    	{
    		nType = m_packetBuf.getShort(getContribSrcCount() * 4 + 12);
    	}
    	
        return nType;
    }
    
    public void setExtensionType(short nType)
    {
    	if (getExtension())
    	{
    		m_packetBuf.putShort(getContribSrcCount() * 4 + 12, nType);
    	}
    }
    
    /**
     * With no CSRCs and a length field of 3 this returns 16; it returns 0 when the extension bit
     * is clear.
     */
    public short getExtensionSize()
    {
    	short nSize = 0;
    	// This changes the byte order of the shared buffer, so every later multi-byte getter and
    	// setter reads big-endian until setRTPBuffer next switches to little-endian.
    	m_packetBuf.order(ByteOrder.BIG_ENDIAN);
    	boolean bExtension = getExtension();
    	if (bExtension)
    	{
    		// length field counts 32-bit words, excluding the 4-byte extension header
    		nSize = (short) ((m_packetBuf.getShort(getContribSrcCount() * 4 + 12 + 2) * 4) + 4);
    	}

        return nSize;
    }

    public void setExtensionSize(short nSize)
    {
    	if (getExtension())
    	{
    		// Inverse of getExtensionSize: 16 bytes stores 3 words, and integer division drops any
    		// remainder, so 10 stores 1.
    		nSize = (short) ((nSize - 4) / 4);
    		m_packetBuf.putShort(getContribSrcCount() * 4 + 12 + 2, nSize);
    	}
    }
    
    public ExtensionHead getExtensionHead()
    {
    	ExtensionHead extension = null;
    	if (getExtension())
    	{
    		// One instance is reused, so a later call overwrites the offset held by earlier
    		// callers; the offset skips the 4-byte extension header and includes arrayOffset.
    		if (m_extensionHead == null) m_extensionHead = new ExtensionHead();
    		m_extensionHead.packet = m_packetBuf.array();
    		m_extensionHead.offset = getContribSrcCount() * 4 + 12 + 4 + m_packetBuf.arrayOffset();
    		extension = m_extensionHead;
    	}
    	
        return extension;
    }

    public void setExtensionHead(byte[] data, int nLen)
    {
    	if (getExtension())
    	{
    		ExtensionHead extensionHead = getExtensionHead();
    		System.arraycopy(data, 0, m_packetBuf.array(), extensionHead.offset, nLen);
    	}
    	// Runs even without the extension bit, but setExtensionSize then writes nothing; with the
    	// bit set, nLen 12 stores a length field of 2.
    	setExtensionSize((short) nLen);
    }
    
    public int getHeaderSize()
    {
    	int nContribSrcCount = getContribSrcCount();
        // One CSRC and a 12-byte extension give 12 + 4 + 12 = 28.
        return (12 + (nContribSrcCount * 4)) + getExtensionSize();
    }

    public int getPayloadSize()
    {
        return m_nPacketLen - getHeaderSize();
    }
    
    public Payload getPayloadData()
    {
    	if (null == m_payload)
    	{
    		m_payload = new Payload();
    	}
    	m_payload.packet = m_packetBuf.array();
    	// For a 12-byte header in a slice starting at array index 100, the offset is 112.
    	m_payload.offset = getHeaderSize() + m_packetBuf.arrayOffset();
    	// The length comes from getPacketLen, the last setRTPBuffer limit, so it is meaningful
    	// only for parsed packets.
    	m_payload.len = getPacketLen() - getHeaderSize();
    	
    	return m_payload;
    }
    
    public void setPayloadData(byte[] data, int nLen)
    {    	
    	// With the default 1548-byte buffer and a 12-byte header at most 1536 payload bytes fit;
    	// larger payloads leave the packet unchanged.
    	if (getHeaderSize() + nLen <= m_nBufLen)
    	{
    		if (data != null)
    		{
    			Payload payload = getPayloadData();
    			System.arraycopy(data, 0, m_packetBuf.array(), payload.offset, nLen);
    		}
    		m_nPacketLen = getHeaderSize() + nLen;
    	}
    }
    
    public RTPBuffer getRTPBuffer()
    {
    	if (m_rtpBuffer == null)
    	{
    		m_rtpBuffer = new RTPBuffer();
    	}
    	// The whole backing array is returned; only the first length bytes are the packet.
    	m_rtpBuffer.buffer = m_packetBuf.array();
    	m_rtpBuffer.length = m_nPacketLen;
    	
    	// Dropping these references makes any later accessor on this packet throw
    	// NullPointerException, so this must be the final call.
    	m_data = null;
    	m_packetBuf = null;
    	m_nPacketLen = 0;
    	
        return m_rtpBuffer;
    }

    public boolean setRTPBuffer(ByteBuffer data, boolean bCopy)
    {
    	// The limit is taken as the packet length, so an adopted slice counts every byte up to its
    	// end.
    	int nLen = data.limit();
    	m_RtpLen = nLen;
        if (nLen < 12)
        {
            return false;
        }
        if (bCopy)
        {
        	if (nLen > m_nBufLen)
        	{
        		m_packetBuf.put(data);
        		m_nPacketLen = nLen;
        	}
        }
        else
        {
        	m_packetBuf = data;
        	m_nPacketLen = nLen;
        	m_nBufLen = nLen;
        }
        // Returns false when the CSRC list or extension would run past nLen; the buffer stays
        // adopted either way.
        if (!isHeaderWithin(nLen))
        {
        	return false;
        }
        m_packetBuf.order(ByteOrder.LITTLE_ENDIAN);
        return true;
    }
    
    private boolean isHeaderWithin(int nLen)
    {
    	int nHeaderSize = 12 + getContribSrcCount() * 4;
    	if (getExtension())
    	{
    		// The 4-byte extension header is bounds-checked before getExtensionSize reads its
    		// length field.
    		if (nHeaderSize + 4 > nLen)
    		{
    			return false;
    		}
    		int nExtensionSize = getExtensionSize();
    		if (nExtensionSize < 0)
    		{
    			return false;
    		}
    		// Two CSRCs and a length field of 1 need 12 + 8 + 8 = 28 bytes, so nLen 27 fails.
    		nHeaderSize += nExtensionSize;
    	}
    	return nHeaderSize <= nLen;
    }
    
    public int getPacketLen()
    {
    	return m_RtpLen;
    }
    
    public class ExtensionHead
    {
    	public byte[] packet = null;
    	public int offset = 0;
    }
    
    public class Payload
    {
    	public byte[] packet = null;
    	public int offset = 0;
    	public int len = 0;
    }
    
    public class RTPBuffer
    {
    	public byte[] buffer = null;
    	public int length = 0;
    }
}
