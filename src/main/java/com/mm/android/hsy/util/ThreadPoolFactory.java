/*
 * Lazily created single instance wrapping a fixed pool of five threads; execute queues tasks, and
 * stopAll interrupts running ones, after which further execute calls throw
 * RejectedExecutionException.
 */
package com.mm.android.hsy.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
	
	private static ThreadPoolFactory mInstance;
	private ExecutorService mThreadPool;
	
	public static ThreadPoolFactory getInstance(){
		if(mInstance == null){
			mInstance = new ThreadPoolFactory();
		}
		return mInstance; 
	}
	
	private ThreadPoolFactory(){
		mThreadPool = Executors.newFixedThreadPool(5);
	}
	
	public void execute(Runnable run){
		mThreadPool.submit(run);
	}
	
	public void stopAll(){
		mThreadPool.shutdownNow();
	}
	
}
