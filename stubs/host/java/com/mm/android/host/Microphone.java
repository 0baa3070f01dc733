/*
 * Each AudioRecord gets its own sample counter, so the tone carries on across reads; every read
 * sleeps for its frames' duration even when bBlocking is false.
 */
package com.mm.android.host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the phone's microphone: AudioRecord reads return a 440 Hz tone at the real-time
 * rate of the recorder's format (Robolectric's default source returns at once, without pause).
 */
public class Microphone {

	public static void install() {
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				final int nRate = record.getSampleRate();
				final int nChannels = record.getChannelCount();
				final boolean b8Bit = record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT;
				return new ShadowAudioRecord.AudioRecordSource() {
					private long m_nSample = 0;

					@Override
					public int readInByteArray(byte[] data, int nOffset, int nSize, boolean bBlocking) {
						int nFrameBytes = nChannels * (b8Bit ? 1 : 2);
						int nFrames = nSize / nFrameBytes;
						try {
							Thread.sleep(nFrames * 1000L / nRate);
						} catch (InterruptedException e) {
							return 0;
						}
						for (int i = 0; i < nFrames; i++, m_nSample++) {
							int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * m_nSample / nRate));
							for (int c = 0; c < nChannels; c++) {
								int nPos = nOffset + i * nFrameBytes + c * (b8Bit ? 1 : 2);
								if (b8Bit) {
									data[nPos] = (byte) ((v >> 8) + 128);
								} else {
									data[nPos] = (byte) v;
									data[nPos + 1] = (byte) (v >> 8);
								}
							}
						}
						return nFrames * nFrameBytes;
					}
				};
			}
		});
	}
}
