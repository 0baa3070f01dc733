/*
 * Callback contract keyed by an int uid for playback end, resolution, position, events and state
 * changes; Player itself reports through IAVPPlayListener instead.
 */
package com.dh.mm.android.client;

import com.mm.android.avplaysdk.PlayEvent;

public interface PlayerListener {
	void onPlaybackFinish(int uid);
	void onResolutionChange(int uid, int Width, int Height);
	int onPlayPos(int uid, PlayPosInfo pos);
	void onPlayEvent(int uid, PlayEvent event);
	void playStateChange(int uid, PlayerState state, int error);
}
