package com.mm.android.stream.client;

/**
 * Receives what an RtspClient gets from the media server.
 */
public interface RtspClientListener {
	/**
	 * One RTP payload; data holds exactly dataLen bytes.
	 */
	public void onDataCallBack(byte[] data, int dataLen);

	/**
	 * 0: the server ended the session (teardown or closed connection); 1: a frame error.
	 */
	public void onMessageCallBack(int code);
}
