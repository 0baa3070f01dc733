package com.mm.android.hsy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class TrafficBroadcastReceiver extends BroadcastReceiver {

    /**
     * 系统开机广播息
     */
    private final String STARTUP_ACTION = "android.intent.action.BOOT_COMPLETED";
    /**
     * 系统关机广播
     */
    private final String SHUTDOWN_ACTION = "android.intent.action.ACTION_SHUTDOWN";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Boot resets the counters, because the per-UID byte counters from
        // TrafficStats start again from zero after a reboot.
        if ( action.equals(STARTUP_ACTION) )
        {
            SharedPreferences sp = context.getSharedPreferences("shadow_traffic", 0);
            SharedPreferences.Editor ed = sp.edit();
            // Setting "first" makes the next timer tick take the current counters as the new base
            // instead of subtracting the old baseline.
            ed.putBoolean("first", true);
            ed.putLong("besend", 0);
            ed.putLong("berev", 0);
            ed.commit();
        }

    }
}
