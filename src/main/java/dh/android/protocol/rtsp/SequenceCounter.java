/*
 * Hands out numbers from one process-wide counter and keeps a string per number for later lookup
 * or removal; every method locks the class, and the map is created on first use.
 */
package dh.android.protocol.rtsp;

import java.util.HashMap;
import java.util.Map;

public class SequenceCounter {
	
	private static int m_seq = 0;
	private static Map<Integer,String> m_mapRtspMethod = null;
	
	public static synchronized int getSequnceNum()
	{
		// Post-increment, so calls return 0, then 1, and so on.
		return m_seq++;
	}
	
	public static synchronized void putMethod(final int nCSeq, final String strMethod)
	{
		if(m_mapRtspMethod == null)
		{
			m_mapRtspMethod = new HashMap<Integer,String>();
		}
		// Reusing a number replaces its earlier string.
		m_mapRtspMethod.put(nCSeq,strMethod);
	}
	
	public static synchronized String getMethod(final int nCSeq)
	{
		if(m_mapRtspMethod == null)
		{
			m_mapRtspMethod = new HashMap<Integer,String>();
		}
		return m_mapRtspMethod.get(nCSeq);
	}
	
	public static synchronized void delMethod(final int nCSeq)
	{
		if(m_mapRtspMethod == null)
		{
			m_mapRtspMethod = new HashMap<Integer,String>();
		}
		m_mapRtspMethod.remove(nCSeq);
	}
	
}
