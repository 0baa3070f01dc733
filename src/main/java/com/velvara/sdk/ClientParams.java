/*
 * Mutable parameter bag passed to the native StreamMedia.create; every field is public and also
 * has a plain getter and setter, so either style sets the same value. Nothing here validates or
 * defaults the values: ints start at 0, the boolean at false and references at null until set.
 */
package com.velvara.sdk;

public class ClientParams {
	public String m3uUrl;
	public String sliceUrlPrefix;
	public int start_time;
	public int seek_time;
	public int timeout;
	public boolean syn;
	/**
	 * context and userptr are typed as Object, so any reference can be stored; nothing in this
	 * class inspects them.
	 */
	public Object context;
	public Object userptr;
	
	public String getM3uUrl() {
		return m3uUrl;
	}
	public void setM3uUrl(String m3uUrl) {
		this.m3uUrl = m3uUrl;
	}
	public String getSliceUrlPrefix() {
		return sliceUrlPrefix;
	}
	public void setSliceUrlPrefix(String sliceUrlPrefix) {
		this.sliceUrlPrefix = sliceUrlPrefix;
	}
	public int getStart_time() {
		return start_time;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	public int getSeek_time() {
		return seek_time;
	}
	public void setSeek_time(int seek_time) {
		this.seek_time = seek_time;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public boolean isSyn() {
		return syn;
	}
	public void setSyn(boolean syn) {
		this.syn = syn;
	}
	public Object getContext() {
		return context;
	}
	public void setContext(Object context) {
		this.context = context;
	}
	public Object getUserptr() {
		return userptr;
	}
	public void setUserptr(Object userptr) {
		this.userptr = userptr;
	}
}
