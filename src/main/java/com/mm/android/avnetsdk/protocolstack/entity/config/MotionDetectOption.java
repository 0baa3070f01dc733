/*
 * One motion detection entry: on/off switch, level, row and col counts, region values and its
 * EventHandler.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class MotionDetectOption {
	public boolean enable;
	public int level;
	public int row;
	public int col;
	public long[] region;
	public EventHandler eventHandler;
}
