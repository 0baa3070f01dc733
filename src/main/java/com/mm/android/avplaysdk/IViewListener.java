package com.mm.android.avplaysdk;

import android.view.SurfaceView;

/**
 * Messages of a play view to its owner; message type 1 reports that a frame could not be drawn
 * for lack of memory.
 */
public interface IViewListener {
	/**
	 * Called from the thread that renders, not necessarily the UI thread. nParam is 0 for type 1.
	 */
	public void onViewMessage(int nMsgType, SurfaceView view, int nParam);
}
