package com.mm.android.avnetsdk;

/**
 * SDK-wide state: the last error and the network settings.
 */
public class CManager {
	/**
	 * Created eagerly, so one instance is shared by every device and module.
	 */
	private static CManager s_instance = new CManager();

	private NetWorkParam m_netWorkParam = new NetWorkParam();
	/**
	 * Volatile so an error set on one thread is visible to others.
	 */
	private volatile int m_nLastError = 0;

	public static CManager instance() {
		return s_instance;
	}

	public void setLastError(int nError) {
		m_nLastError = nError;
	}

	public NetWorkParam getNetWorkParam() {
		return m_netWorkParam;
	}

	public static class NetWorkParam {
		/** how long a request waits for the device's reply, ms */
		public int nWaitTime = 5000;
	}
}
