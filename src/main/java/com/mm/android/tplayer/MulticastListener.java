package com.mm.android.tplayer;

/**
 * Callbacks of a MulticastClient.
 */
public interface MulticastListener {
	/**
	 * A datagram arrived in buf[offset, offset + nLen); 0 when it was taken.
	 */
	public int onData(byte[] buf, int nLen, int offset);

	/**
	 * The search time is over; nResult is the number of datagrams taken.
	 */
	public void onSearchFinish(int nResult);
}
