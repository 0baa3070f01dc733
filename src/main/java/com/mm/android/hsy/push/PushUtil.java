package com.mm.android.hsy.push;

import java.util.regex.Pattern;

/**
 * Rules of the push service for the alias and tags a phone is registered under.
 */
public class PushUtil {
	/** letters, digits, '_', Chinese characters and @!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		// Null and the empty string are both invalid, since the pattern needs at least one
		// character.
		return s != null && TAG_ALIAS.matcher(s).matches();
	}
}
