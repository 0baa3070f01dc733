/*
 * Keeps one shared helper that maps device ids to local ports opened through a DHProxyClient.
 * startBindPort runs a timer task that retries proxy initialisation every 60 s until it succeeds.
 * bindDHP2PPort then reuses a cached port whose status is 1, or opens a new one that a background
 * thread caches once it is ready. deleteAllPort and clear release every cached port.
 */
package com.dh.mm.android.client;

import android.os.SystemClock;
import android.util.Log;

import com.mm.android.dhproxy.client.DHProxyClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class P2PHelper {
	private static P2PHelper mInstance;
	
	private class BindEntry {
		public int port;
		public int p2pType;
		public BindEntry() {
			p2pType = -1;
		}
	}
	
	/**
	 * Keys are upper-cased device ids. Access is guarded by synchronizing on the map itself, and
	 * an entry is added only once the proxy reports its port as status 1.
	 */
	private Map<String, BindEntry> mBindPortMap;
	

	public String mUserName;
	public String mPassword;
	public int mP2pPort;
	public String mP2pIp;
	public String mCivilSite ="defult";
	
	public DHProxyClient mDhproxyClient;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Scheduled at a fixed 60 s rate starting at time 0. It cancels the whole timer once
	 * initDahuaProxy returns true; if an exception is thrown, it just waits for the next run.
	 */
	private class BindTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (!Manager.mDahuaProxyInit) {
					boolean initedOrError = Manager.initDahuaProxy();
					if(initedOrError) {
						mTimer.cancel();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private P2PHelper() {
		mBindPortMap = new HashMap<String, BindEntry>();
		mDhproxyClient = new DHProxyClient();
	}

	public static P2PHelper instance() {
		if (mInstance == null) {
			mInstance = new P2PHelper();
		}
		return mInstance;
	}
	
	public void clear() {
		
		cancelTask();
		deleteAllPort();
	}
	
	public void startBindPort() {
		long period = 60 * 1000;
		// Does nothing while a task is already set, so repeated calls start only one timer.
		if(mTimerTask != null) {
			return;
		}
		cancelTask();
		mTimer = new Timer();
		mTimerTask = new BindTask();
		mTimer.scheduleAtFixedRate(mTimerTask, 0, period);
	}
	
	public void deleteAllPort(){
		synchronized (mBindPortMap) {
			Iterator<Map.Entry<String, BindEntry>> iterator = mBindPortMap.entrySet().iterator();// 获得迭代器
			while (iterator.hasNext()) // 逐个释放端口并移除映射
			{
			    Map.Entry<String, BindEntry> entry=(Map.Entry<String, BindEntry>)iterator.next();
			    BindEntry device = entry.getValue();
			    int port = device.port;
			    // Only type 1 entries have their port released, but every entry is removed.
			    if(device.p2pType == 0){
			    	
			    }else if(device.p2pType == 1){
			    	deleteDHP2PPort(port);
			    }
			    iterator.remove();
			}
		}
	}
	
	/**
	 * Returns a port only when its status is 1 at the time of the call. Otherwise it returns -1,
	 * even though a newly added port may still be cached later by the background check.
	 */
	public int bindDHP2PPort(String deviceID){
		deviceID = deviceID.toUpperCase(Locale.US);
		int port = -1;
		int bindPort = 554;
		if(Manager.mDahuaProxyInit){
			synchronized (mBindPortMap) {
				if(mBindPortMap.containsKey(deviceID)){
					BindEntry entry = mBindPortMap.get(deviceID);
					port = entry.port;
					int state = mDhproxyClient.portStatus(port);
					// A cached port that no longer has status 1 is released and dropped, and a
					// fresh one is opened below.
					if(state == 1){
						return port;
					}else{
						mDhproxyClient.delPort(port);
						mBindPortMap.remove(deviceID);
					}
				}
			}
			
			port = mDhproxyClient.addPort(deviceID, bindPort, 0);
			if(port > 0){
				int state = mDhproxyClient.portStatus(port);
				addBindPortMapAsyn(port,deviceID,bindPort,1);
				if(state != 1){
					port = -1;
				}
			}
			
		}
		return port;
	}
	
	private void addBindPortMapAsyn(final int port,final String deviceID,final int bindPort,final int tyPe){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Polls up to 5 times, 1 s apart, while the status is 0. Status 2 stops polling
				// without caching the port. A port that is not cached is released.
				boolean added = false;
				for(int i=0;i<5;i++){

					int state = mDhproxyClient.portStatus(port);
					Log.d("addBindPort","[get curr state:]"+state);
					if(state == 1){
						addBindPortMap(port,deviceID);
						added = true;
						Log.d("addBindPort","[state == 1 && addBindMap],"+deviceID);
						break;
					}else if(state == 2){
						Log.d("addBindPort","[state == 2 && addPort]");
						break;
					}
					else if(state == 0){
						Log.d("addBindPort","[state == 0 && sleep]");
						SystemClock.sleep(1000);
					}
				}
				if(!added){
					deleteDHP2PPort(port);
				}
			}
		}).start();
	}
	
	private void addBindPortMap(int port,String deviceID){
		synchronized (mBindPortMap) {
			BindEntry entry = new BindEntry();
			entry.port = port;
			entry.p2pType = 1;
			mBindPortMap.put(deviceID, entry);
		}
	}
	
	/**
	 * Non-positive values, such as a failed addPort result, are ignored.
	 */
	private void deleteDHP2PPort(int port){
		if(port > 0){
			mDhproxyClient.delPort(port);
		}
	}
	
	/**
	 * Leaves both fields null, so startBindPort can schedule a new task afterwards.
	 */
	private void cancelTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		
	}
}
