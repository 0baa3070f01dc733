package com.mm.android.tplayer;

/**
 * Start and end of the transport layer; numbers the connections of its clients.
 */
public class TPObject {
	private static int sNextConnID = 0;

	public static synchronized int startup(int nThreadCount) {
		return 0;
	}

	public static synchronized void cleanup() {
	}

	static synchronized int nextConnID() {
		return ++sNextConnID;
	}
}
