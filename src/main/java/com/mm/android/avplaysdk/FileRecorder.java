package com.mm.android.avplaysdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the frames the decoder passes to AVPlayer.onFrameData into a file.
 */
public class FileRecorder {
	private FileOutputStream m_out = null;

	/**
	 * Creates the file's directory when missing; a file already open is closed first.
	 */
	public synchronized boolean openRecord(String strFilePath) {
		// Closing first means a second open does not leak the previous stream.
		closeRecord();
		try {
			File file = new File(strFilePath);
			File dir = file.getParentFile();
			// When mkdirs fails, the open ends without trying to create the file.
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				return false;
			}
			// Truncates an existing file of the same name.
			m_out = new FileOutputStream(file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean isRecording() {
		return m_out != null;
	}

	/**
	 * Returns false when the write fails, as on a full card.
	 */
	public synchronized boolean recordData(byte[] data, int nOffset, int nLen) {
		if (m_out == null) {
			return false;
		}
		try {
			m_out.write(data, nOffset, nLen);
			return true;
		} catch (IOException e) {
			// The stream stays open, so later writes are still tried after a failure.
			return false;
		}
	}

	public synchronized void closeRecord() {
		if (m_out != null) {
			try {
				m_out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_out = null;
		}
	}
}
