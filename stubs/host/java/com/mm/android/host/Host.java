package com.mm.android.host;

import java.io.IOException;

/**
 * The outside world of a run: the cloud stand-in this run's app talks to.
 */
public final class Host {
	private static CloudServer cloud;

	private Host() {
	}

	/** Starts a fresh cloud stand-in on 127.0.0.1 (the last one stops) and returns it. */
	public static synchronized CloudServer newCloud() {
		if (cloud != null) {
			cloud.stop();
		}
		cloud = new CloudServer();
		try {
			cloud.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return cloud;
	}

	public static synchronized CloudServer cloud() {
		return cloud;
	}
}
