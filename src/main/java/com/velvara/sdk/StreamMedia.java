/*
 * Singleton bridge to a native cloud-stream client: the holder class builds the instance on first
 * getInstance, and its constructor registers it with native code. create adds a Java Callback
 * before the native create, and stream_data_natvie and msg_callback fan each event out to every
 * registered callback under a shared lock.
 */
package com.velvara.sdk;

import java.util.ArrayList;
import java.util.List;

public class StreamMedia
{
	static class Instance
	{
		private static StreamMedia sm = new StreamMedia();
	}
	private List<Callback> list = new ArrayList<Callback>();
	/**
	 * Empty array used only as the lock object guarding list.
	 */
	private byte[] clock = new byte[0];
	private StreamMedia()
	{
		initCloudClient(this);
	}
	public static StreamMedia getInstance()
	{
		return Instance.sm;
	}
	public long create(ClientParams params,final Callback c)
	{
		synchronized (clock) 
		{
			if(c!=null)list.add(c);
		}
		return create(params);
	}
	
	public void destroy(long obj,final Callback c)
	{
		 // The callback is removed on a separate thread, so its removal is not ordered with the
		 // native destroy(obj) call below.
		 new Thread() 
		 {
			public void run() 
			{
				super.run();
				synchronized (clock)
				{
					list.remove(c);
				}
			};

		}.start();
		destroy(obj);
	}
	public void stream_data_natvie(byte[] buff)
	{
		synchronized (clock) 
		{
			for(Callback cb:list)
			{
				cb.stream_data(buff);
			}
		}
	}
	public void msg_callback(int nMsg)
	{
		synchronized (clock) 
		{
			for(Callback cb:list)
			{
				cb.msg_callback(nMsg);
			}
		}
	}
	public native int initCloudClient(StreamMedia obj);
	public native long create(ClientParams params);
	public native void destroy(long obj);
	public native int seek(long obj ,int time);
	public native int getDuration(long obj);
	public native int download(long obj);
	public native int pauseDownload(long obj);
	public native int resumeDownload(long obj);
	public native int stopDownload(long obj);
	public native char getError(long obj);
}
