package com.mm.android.tplayer;

/**
 * Callbacks of a TPTCPClient connection.
 */
public interface ITPListener {
	/**
	 * Data arrived. Returns how many bytes at the end of buf are left unconsumed; the client keeps
	 * them and passes them again, in front of the next data.
	 */
	public int onData(int nConnID, byte[] buf, int nLen);

	public int onSendDataAck(int nConnID, int nSendID);

	public int onDisconnect(int nConnID);

	public int onReconnect(int nConnID);
}
