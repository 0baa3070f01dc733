package com.mm.android.hsy.ui;

import java.sql.Time;

/**
 * One section of a week day's schedule as DetectView draws it: from start to end, in the mode of
 * flag (1 nervous, 2 private, as TimeSectionEntity.timeFlag).
 */
public class SetTime {
	/**
	 * Only the time of day of start and end is used; DetectView skips a section whose end is not
	 * after its start.
	 */
	public Time start;
	public Time end;
	public int flag;

	public SetTime(Time start, Time end, int flag) {
		this.start = start;
		this.end = end;
		this.flag = flag;
	}
}
