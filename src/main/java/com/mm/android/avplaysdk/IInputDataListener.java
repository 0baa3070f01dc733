package com.mm.android.avplaysdk;

/**
 * Asked for more data when the playback buffer runs low; nRemainTime is the buffered media time
 * in milliseconds, 0 when the buffer is empty.
 */
public interface IInputDataListener {
	/**
	 * Called on the engine's pump thread, on every pass while the buffer stays low.
	 */
	public void notifyInputData(int nRemainTime);
}
