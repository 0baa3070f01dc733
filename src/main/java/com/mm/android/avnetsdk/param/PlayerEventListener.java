package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.PlayEvent;

/**
 * Told what happens while CFilePlayBack plays a file; the handle is the CFilePlayBack itself.
 */
public interface PlayerEventListener {
	public void onResolutionChange(AV_HANDLE handle, int nWidth, int nHeight);

	/**
	 * The times in playPos are local dates; ProtocolDefine.getSeconds turns them into seconds
	 * since 1970.
	 */
	public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo playPos, Object param);

	public void playBackFinish(AV_HANDLE handle);

	public void onFrameLost(AV_HANDLE handle);

	public void onNotSupportedEncode(AV_HANDLE handle);

	public void onPlayEvent(AV_HANDLE handle, PlayEvent playEvent);
}
