package com.mm.android.audiorecord;

/**
 * Receives the talk audio VoiceIntercom has recorded, encoded and framed.
 */
public interface IVoiceIntercomListener {
	/**
	 * The audio is the nLength bytes of data starting at nOffset.
	 */
	public void onVoiceData(byte[] data, int nOffset, int nLength);
}
