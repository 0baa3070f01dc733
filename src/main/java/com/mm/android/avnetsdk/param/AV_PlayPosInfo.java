package com.mm.android.avnetsdk.param;

/**
 * Start, current and end time of a file being played back.
 */
public class AV_PlayPosInfo {
	/**
	 * All three fields start null and stay null until they are filled in.
	 */
	public AV_Time startTime;
	public AV_Time curTime;
	public AV_Time endTime;
}
