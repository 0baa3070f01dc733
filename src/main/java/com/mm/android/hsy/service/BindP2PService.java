/*
 * Every two minutes, starting as soon as the service is created, takes a snapshot of the user's
 * device list and queues one pooled background task per device marked online, each asking the P2P
 * helper to bind a P2P port for that device's code. The Handler loop runs on the thread that
 * created the service, and onDestroy stops both the loop and the pool.
 */
package com.mm.android.hsy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dh.mm.android.client.P2PHelper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BindP2PService extends Service implements Runnable {

    private Handler mHandler;
    /**
     * Interval between bind passes: 1000 ms × 60 × 2 = 120,000 ms, that is two minutes.
     */
    private long delay = 1000 * 60 * 2;
    private ExecutorService cachedThreadPool;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cachedThreadPool = Executors.newCachedThreadPool();
        mHandler = new Handler();
        mHandler.post(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(this);
        cachedThreadPool.shutdown();
    }

    private void startBind() {
        // A null snapshot skips the whole pass; each element is cast to DeviceInfo.
        Object[] objects = UserInfoHelper.getInstance().getDeviceListClone();
        if (null != objects) {
            for (Object object : objects) {
                final DeviceInfo d = (DeviceInfo) object;
                if (d.isOnline == 1) {
                    Runnable m = new Runnable() {
                        @Override
                        public void run() {
                            P2PHelper.instance().bindDHP2PPort(d.deviceCode);
                        }
                    };
                    cachedThreadPool.execute(m);
                }
            }
        }
    }

    @Override
    public void run() {
        startBind();
        // Reschedules itself after each pass, so passes are spaced by the delay plus the time
        // taken to queue the work; the binds themselves run on the pool.
        mHandler.postDelayed(this, delay);
    }

}
