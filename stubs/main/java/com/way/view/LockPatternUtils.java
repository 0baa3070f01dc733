/*
 * Stand-in for the gesture-lock library's LockPatternUtils (com.way.view, not served by any
 * registry): keeps the user's unlock pattern, as a SHA-1 of its cells, in the app's preferences and
 * checks a drawn pattern against it. A pattern is the list of the 3x3 grid's cells (0 to 8, row by
 * row) in the order they were drawn.
 */
package com.way.view;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

public class LockPatternUtils {

	/** A pattern joins at least this many cells. */
	public static final int MIN_PATTERN_SIZE = 4;

	private static final String PREFS = "lock_pattern";
	private static final String KEY = "pattern";

	private final SharedPreferences mPrefs;

	public LockPatternUtils(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean savedPatternExists() {
		return mPrefs.contains(KEY);
	}

	public void saveLockPattern(List<Integer> pattern) {
		mPrefs.edit().putString(KEY, hash(pattern)).commit();
	}

	public boolean checkPattern(List<Integer> pattern) {
		return hash(pattern).equals(mPrefs.getString(KEY, null));
	}

	private static String hash(List<Integer> pattern) {
		byte[] cells = new byte[pattern.size()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = pattern.get(i).byteValue();
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(cells)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
