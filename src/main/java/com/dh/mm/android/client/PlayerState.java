/*
 * Playback states; Player and Talker only ever set Playing and Stop.
 */
package com.dh.mm.android.client;

public enum PlayerState {
	Playing,
	Pause,
	Stop,
	Error,
	Waitting;

}
