package com.mm.android.tplayer;

/**
 * A flag that a waiting thread reads after wait()/notify() on this object.
 */
public class Event {
	public boolean bSet;

	public Event(boolean bSet) {
		this.bSet = bSet;
	}

	public void setEvent() {
		bSet = true;
	}

	public void resetEvent() {
		bSet = false;
	}
}
