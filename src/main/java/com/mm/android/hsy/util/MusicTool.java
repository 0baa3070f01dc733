package com.mm.android.hsy.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sound effects (the shutter sound) played with a SoundPool: SetRes loads a raw resource
 * under an index, playSound plays it at the stream volume of music.
 */
public class MusicTool {
	private Context mContext;
	private SoundPool mSoundPool;
	private SparseIntArray mSoundMap = new SparseIntArray();

	public MusicTool(Context context) {
		mContext = context;
		// At most 4 sounds play at once; the last argument is the sample-rate quality.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void SetRes(int index, int resId) {
		// load runs asynchronously, so playSound called before loading finishes plays nothing.
		mSoundMap.put(index, mSoundPool.load(mContext, resId, 1));
	}

	/**
	 * @param loop 0 plays once, -1 loops for ever, n repeats n more times
	 */
	public void playSound(int index, int loop) {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The cast to float comes before the division, or integer division would give 0 below full
		// volume; 7 of 15 gives about 0.47.
		float volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// An index never set gives sound id 0, which plays nothing.
		mSoundPool.play(mSoundMap.get(index), volume, volume, 1, loop, 1f);
	}
}
