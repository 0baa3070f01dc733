/*
 * Receiver for raw stream bytes and integer message codes from StreamMedia.
 */
package com.velvara.sdk;

public interface Callback {
	public void stream_data (byte[] buff);
	public void msg_callback (int nMsg);
}
