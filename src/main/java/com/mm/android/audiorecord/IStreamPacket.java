/*
 * Contract for sizing and writing a packet's header and tail around encoded audio.
 */
package com.mm.android.audiorecord;

public interface IStreamPacket {
	int getHeadLen();
	int getTailLen();
	int getpacket(byte[] audioBuf, int audioLen, int encodeAudioLen);
	int getpacket(byte[] audioBuf, int audioLen, int encodeAudioLen, int frameType);
}
