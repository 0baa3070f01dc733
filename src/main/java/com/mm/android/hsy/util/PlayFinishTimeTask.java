/*
 * Counts seconds on a Timer and calls a listener once the count reaches timeOut. start schedules
 * the tick unless it is already running, and reset clears the count. On timeout the tick stops
 * everything, then notifies.
 */
package com.mm.android.hsy.util;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PlayFinishTimeTask {
	private Timer timer;
	private TimerTask ts;
	private byte[] clock = new byte[1];;
	private int count = 0;
	private int timeOut =5;
	private boolean isAlive = false;
	
	private PlayFinishTimeTask() {

	}
	
	static class Instance {
		static PlayFinishTimeTask instance = new PlayFinishTimeTask();
	}
	
	public static PlayFinishTimeTask getInstance(){
		return Instance.instance;
	}

	OnTimeOutListener listener;

	public interface OnTimeOutListener {
		void onTimeOut();
	}

	/**
	 * A null listener is ignored. While the timer is running, only the listener is replaced and
	 * the count is kept.
	 */
	public void start(OnTimeOutListener ts) {
		if (ts == null) {
			return;
		}
		this.listener = ts;
		if (isAlive) {
			return;
		}

		reset();
		if (timer == null) {
			timer = new Timer();
		}
		if (this.ts == null) {
			this.ts = new TimerTask() {
				@Override
				public void run() {
					synchronized (clock) {
						count++;
						isTimeOut();
					}
				}
			};
		}
		timer.schedule(this.ts, 0, 1000);
		isAlive = true;
	}

	public void reset() {
		synchronized (clock) {
			count = 0;
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (ts != null) {
			ts.cancel();
			ts = null;
		}
		synchronized (clock) {
			count = 0;
		}
		isAlive = false;
	}

	public boolean isTimeOut() {
		Log.d("25845", "----" + count);
		synchronized (clock) {
			boolean isTimeOut;
			// With timeOut 5 and ticks every 1000 ms starting at once, the fifth tick reaches 5,
			// about four seconds after start.
			isTimeOut = count >= timeOut ? true : false;
			if (isTimeOut) {
				stop();
				if (listener != null) {
					listener.onTimeOut();
				}
			}
			return isTimeOut;
		}
	}
}
