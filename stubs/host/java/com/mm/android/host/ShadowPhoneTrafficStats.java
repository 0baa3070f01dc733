package com.mm.android.host;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

import android.net.TrafficStats;

/**
 * The phone's per-app network counters (TrafficStats.getUidTxBytes/getUidRxBytes): the bytes an
 * app (a uid) has sent and received since the phone started, as a test sets them (none at first);
 * Robolectric's own shadow answers UNSUPPORTED for every uid, as a phone without these counters
 * does. The rest is Robolectric's shadow.
 */
@Implements(TrafficStats.class)
public class ShadowPhoneTrafficStats extends ShadowTrafficStats {
	/** uid -> {sent, received} */
	private static final Map<Integer, long[]> s_counts = new HashMap<Integer, long[]>();

	/** The app with this uid has now sent and received this many bytes in all. */
	public static synchronized void setUidBytes(int uid, long sent, long received) {
		s_counts.put(uid, new long[] {sent, received});
	}

	@Implementation
	protected static synchronized long getUidTxBytes(int uid) {
		// A uid never set gives 0 here; Android gives UNSUPPORTED without counters.
		long[] counts = s_counts.get(uid);
		return counts == null ? 0 : counts[0];
	}

	@Implementation
	protected static synchronized long getUidRxBytes(int uid) {
		long[] counts = s_counts.get(uid);
		return counts == null ? 0 : counts[1];
	}

	@Resetter
	public static synchronized void reset() {
		s_counts.clear();
		restoreDefaults();
	}
}
