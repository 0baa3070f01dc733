/*
 * Callback that receives recorded audio buffers, with or without a frame type.
 */
package com.mm.android.audiorecord;

public interface IAudioRecordListener {
	void onAudioRecord(byte[] audioBuf, int audioLen, int encodeAudio);
	void onAudioRecord(byte[] audioBuf, int audioLen, int encodeAudio, int frameType);
}
