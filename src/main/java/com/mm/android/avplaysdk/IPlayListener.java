package com.mm.android.avplaysdk;

/**
 * Events of one play handle, reported by AVPlayer from the decoder's callbacks.
 */
public interface IPlayListener {
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight);

	/**
	 * Times are seconds since 1970; a player that does not know the range passes 0 for start and
	 * end.
	 */
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime);

	public int onLostFrame(IPlayHandle hPlayHandle);

	public int onNotSupportStream(IPlayHandle hPlayHandle);

	/**
	 * Carries no handle; AVFilePlayer uses it to pass the file's key frame count.
	 */
	public int onPlayStatus(PlayEvent playEvent);
}
