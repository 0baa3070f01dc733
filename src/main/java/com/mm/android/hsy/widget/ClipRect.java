/*
 * A start and end pair that DateSeekBar scales by its max to shade one span of the timeline.
 */
package com.mm.android.hsy.widget;

public class ClipRect {
	public int start;
	public int end;
	public ClipRect(int start ,int end) {
		this.start = start;
		this.end = end;
	}
}
