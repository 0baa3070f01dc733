package com.mm.android.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Stands in for the phone's SystemClock.sleep: sleeps for real, as on a phone, where
 * Robolectric's own clock only moves its fake time on. Code that paces network retries with
 * SystemClock.sleep on its own threads (the LAN search, the add-camera wizard) needs this.
 */
@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Returns as soon as it is interrupted, unlike Android's SystemClock.sleep, which
			// sleeps the full time and only then restores the interrupt.
			Thread.currentThread().interrupt();
		}
	}
}
