package com.mm.android.hsy.webservice.entity;

/**
 * A system message (getSystemMsg, table msg_sys). Sorted newest first, by publish time
 * ("yyyy-MM-dd HH:mm:ss" sorts as text).
 */
public class SystemMessage implements Comparable<SystemMessage> {
	public String title;
	public String content;
	public String publishtime;
	public String remoteId;
	public int isRead;
	public int localId;

	@Override
	public int compareTo(SystemMessage another) {
		String mine = publishtime == null ? "" : publishtime;
		String other = another.publishtime == null ? "" : another.publishtime;
		// Comparing the other message to this one gives newest first; a missing time counts as
		// empty and sorts last.
		return other.compareTo(mine);
	}
}
