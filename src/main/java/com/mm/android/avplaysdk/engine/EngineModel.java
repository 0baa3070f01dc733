package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One pump thread for all playback groups: it moves frames from each group's index into its
 * player, every 20 ms or at once when a player runs short.
 */
public class EngineModel implements Runnable {
	private static final int PUMP_SPAN = 20;
	private static EngineModel s_instance = null;

	private final List<PlayGroup> m_lstGroup = new ArrayList<PlayGroup>();
	private Thread m_thread = null;
	private volatile int m_nThreshold = 0;

	/**
	 * synchronized, so two first callers cannot create two engines.
	 */
	public static synchronized EngineModel instance() {
		if (s_instance == null) {
			s_instance = new EngineModel();
		}
		return s_instance;
	}

	private EngineModel() {
	}

	public void addPlayGroup(PlayGroup playGroup) {
		synchronized (m_lstGroup) {
			if (!m_lstGroup.contains(playGroup)) {
				m_lstGroup.add(playGroup);
			}
			m_lstGroup.notifyAll();
		}
	}

	public void removePlayGroup(PlayGroup playGroup) {
		synchronized (m_lstGroup) {
			m_lstGroup.remove(playGroup);
		}
	}

	/**
	 * nThreshold is the buffered time (ms) below which a group's data source is asked for more.
	 */
	public synchronized void start(int nThreshold) {
		m_nThreshold = nThreshold;
		if (m_thread == null) {
			m_thread = new Thread(this, "EngineModel");
			m_thread.setDaemon(true);
			m_thread.start();
		}
	}

	public void notifySendData(AVPlayer player) {
		synchronized (m_lstGroup) {
			m_lstGroup.notifyAll();
		}
	}

	@Override
	public void run() {
		List<PlayGroup> groups = new ArrayList<PlayGroup>();
		while (true) {
			synchronized (m_lstGroup) {
				try {
					// This is an if, not a while: a wakeup with the list still empty copies
					// nothing and then sleeps 20 ms.
					if (m_lstGroup.isEmpty()) {
						m_lstGroup.wait();
					}
				} catch (InterruptedException e) {
					return;
				}
				groups.clear();
				// A snapshot, so sendData runs without the lock and adding or removing a group
				// never waits for a pass.
				groups.addAll(m_lstGroup);
			}
			for (PlayGroup group : groups) {
				try {
					group.sendData(m_nThreshold);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			synchronized (m_lstGroup) {
				try {
					// notifyAll from addPlayGroup or notifySendData cuts this 20 ms sleep short.
					m_lstGroup.wait(PUMP_SPAN);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
