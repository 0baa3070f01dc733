/*
 * Runs a background service that meters this app's own network bytes through per-UID TrafficStats
 * counters, sampled every three seconds on a Timer thread. It stores monthly mobile and Wi-Fi
 * totals plus per-day totals in the "shadow_traffic" preferences. Each tick adds the growth since
 * the baselines "besend" and "berev" saved at the previous tick, then moves the baselines to the
 * current counters. Once the monthly mobile total reaches the stored "max", a system-alert dialog
 * is posted to the main thread and shown only while the app is in the foreground. A connectivity
 * receiver records under "needAlarm" whether mobile data is in use.
 */
package com.mm.android.hsy.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.mm.android.gzyd.R;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficService extends Service {

    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Created along with the service on the main thread; the Timer thread uses it to get dialog
     * work onto that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * 监听网络连接状态变化的广播
     */
    private TrafficBroadcast mBroadcast;
    private ConnectivityManager mConnManager;
    private AlertDialog mDialog;
    /**
     * Linux UID of this process; the TrafficStats counters for it cover only this app's traffic.
     */
    private int mUID;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        mConnManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        mUID = Process.myUid();
        Log.d("25845", "-uid---: " + mUID);
        register();
        startTask();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, Service.START_STICKY);
    }

    @Override
    public void onDestroy() {
        stopTask();
        unRegister();
        dismissDialog();
        // Starts the service again right after it is destroyed, so metering resumes with a fresh
        // onCreate.
        startService(new Intent(this, TrafficService.class));
        super.onDestroy();
    }

    /**
     * 开始统计
     */
    private void startTask() {
        // Cancels any earlier timer first, so repeated calls never leave two timers writing the
        // same counters.
        stopTask();

        mTimerTask = new TrafficTimerTask();
        mTimer = new Timer();
        // The first run is immediate (delay 0), then every 3,000 ms on the Timer's own thread; at
        // fixed rate, late runs are caught up rather than skipped.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 3 * 1000);
    }

    private void stopTask() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mBroadcast = new TrafficBroadcast();
        this.registerReceiver(mBroadcast, filter);
    }

    private void unRegister() {
        // Unregistering a receiver that is not registered throws, so the null check and reset keep
        // onDestroy from failing.
        if (null != mBroadcast) {
            this.unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    private class TrafficBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ( intent.getAction().equals( ConnectivityManager.CONNECTIVITY_ACTION ) )
            {
                SharedPreferences sp = TrafficService.this.getSharedPreferences("shadow_traffic", 0);
                SharedPreferences.Editor ed = sp.edit();

                // Wi-Fi is checked first and mobile second, so when both are connected or
                // connecting the mobile check wins and needAlarm ends true; when neither is, the
                // stored value stays unchanged.
                NetworkInfo gprs = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ( gprs != null )
                {
                    NetworkInfo.State state = gprs.getState();
                    if ( state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING )
                    {
                        ed.putBoolean("needAlarm", false);
                    }
                }

                gprs = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if ( gprs != null )
                {
                    NetworkInfo.State state = gprs.getState();
                    if ( state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING )
                    {
                        ed.putBoolean("needAlarm", true);
                    }
                }

                ed.commit();
            }
        }
    }

    /**
     * 定时任务
     */
    private class TrafficTimerTask extends TimerTask {

        @Override
        public void run() {
            Time t = new Time();
            t.setToNow();
            // Time.month counts from 0, hence the +1: month index 2 gives a key ending in "-03".
            String month = String.format("%04d-%02d", t.year, t.month + 1);
            // Day keys carry only the day of the month, such as "15-gprs" and "15-wii", so a day
            // number seen again in a new month restarts from 0 after the monthly wipe.
            String gprsKey = String.format("%d-%s", t.monthDay, "gprs");
            String wiKey = String.format("%d-%s", t.monthDay, "wii");
            SharedPreferences sp = TrafficService.this.getSharedPreferences("shadow_traffic", 0);
            NetworkInfo wifi = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            SharedPreferences.Editor ed = sp.edit();
            // With no stored month the default is used, which differs from the current month on a
            // correctly set clock, so a fresh install takes the rollover branch on its first tick.
            String oldMonth = sp.getString("month", "2000-01");

            // A new month wipes the stored totals and the "firstAlarm" flag; the limit "max", the
            // baselines and the "first" flag are kept before the month is written back.
            if ( !oldMonth.equals(month) ) {
                long keepMax = sp.getLong("max", 0);
                long keepBe1 = sp.getLong("besend", 0);
                long keepBe2 = sp.getLong("berev", 0);
                boolean keepFirst = sp.getBoolean("first", true);
                // After this commit, the reads below see zeroed totals and day keys, while the
                // re-put max, baselines and first flag survive.
                ed.clear();
                ed.commit();
                ed.putLong("max", keepMax);
                ed.putLong("besend", keepBe1);
                ed.putLong("berev", keepBe2);
                ed.putBoolean("first", keepFirst);
                ed.commit();
            }
            // Staged here and written by the commit at the end of either branch below.
            ed.putString("month", month);

            // Baselines are the counter readings stored at the end of the previous tick; the sums
            // are running monthly totals, and the day values are today's totals.
            long be1 = sp.getLong("besend", 0);
            long be2 = sp.getLong("berev",0);
            long sum1 = sp.getLong("send", 0);
            long sum2 = sp.getLong("rev", 0);
            long sum3 = sp.getLong("wisend", 0);
            long sum4 = sp.getLong("wirev", 0);
            long today = sp.getLong(gprsKey, 0);
            long todayWifi = sp.getLong(wiKey, 0);


            // UNSUPPORTED means the device keeps no per-UID counters, and the tick then ends
            // without counting anything.
            if ( TrafficStats.getUidTxBytes(mUID) == TrafficStats.UNSUPPORTED ) {
                Log.d("25845", "-----uid error------");
                return;
            }

            // Counted as mobile only when mobile is connected and Wi-Fi is not; every other state,
            // including no connection at all, goes to the Wi-Fi totals below.
            if ( null != mobile && mobile.getState() == NetworkInfo.State.CONNECTED && (null == wifi || wifi.getState() != NetworkInfo.State.CONNECTED) ) {
                if ( !sp.getBoolean("first", true) ) {

                    // Example: a baseline of 10,000 and a counter of 12,500 give an mSend of
                    // 2,500, so a stored "send" of 100,000 becomes 102,500.
                    long mSend = TrafficStats.getUidTxBytes(mUID) - be1;
                    long mRev  = TrafficStats.getUidRxBytes(mUID) - be2;

                    // A counter below its baseline would give a negative growth, which is counted
                    // as 0; the baseline reset below realigns the next tick.
                    if ( mSend < 0 ) mSend = 0;
                    if ( mRev < 0 ) mRev = 0;

                    ed.putLong("send", mSend + sum1);
                    ed.putLong("rev", mRev + sum2);
                    ed.putLong(gprsKey, mSend + mRev + today);

                } else {
                    // With "first" set (on a fresh install by default, or by the boot receiver
                    // after the counters restart from zero), there is no usable baseline, so the
                    // whole current counter is taken as the growth.
                    long mSend = TrafficStats.getUidTxBytes(mUID);
                    long mRev  = TrafficStats.getUidRxBytes(mUID);

                    long mSum = mSend + mRev + today;

                    ed.putLong("send", mSend + sum1);
                    ed.putLong("rev", mRev + sum2);
                    ed.putLong(gprsKey, mSum);

                    ed.putBoolean("first", false);
                }

                boolean isNeedAlarm = sp.getBoolean("firstAlarm", true);
                long max = sp.getLong("max",  0);
                // sp returns committed values, so this sum is the mobile total as of the previous
                // commit, and this tick's bytes are seen on the next tick.
                long gprsNow = sp.getLong("send", 0) + sp.getLong("rev", 0);
                // A max of 0, the default, turns the check off. firstAlarm stops repeats within a
                // month: the dialog's confirm button sets it false, and the monthly wipe restores
                // it to true. Example: a max of 50,000,000 with a gprsNow of 50,100,000 shows the
                // dialog.
                if ( isNeedAlarm && max != 0 && gprsNow >= max ) {
                    showAlarmDialog();
                }

                // Baselines move to the current counters, so the next tick counts only bytes sent
                // or received after this point.
                be1 = TrafficStats.getUidTxBytes(mUID);
                be2 = TrafficStats.getUidRxBytes(mUID);
                ed.putLong("besend", be1);
                ed.putLong("berev", be2);
                ed.commit();
            } else {

                // Mirrors the mobile branch but feeds wisend, wirev and the per-day Wi-Fi key, and
                // never raises the alarm.
                if ( !sp.getBoolean("first", true) ) {

                    long mSend = TrafficStats.getUidTxBytes(mUID) - be1;
                    long mRev  = TrafficStats.getUidRxBytes(mUID) - be2;

                    if ( mSend < 0 ) mSend = 0;
                    if ( mRev < 0 ) mRev = 0;

                    ed.putLong("wisend", mSend + sum3);
                    ed.putLong("wirev", mRev + sum4);
                    ed.putLong(wiKey, mSend + mRev + todayWifi);

                } else {
                    long mSend = TrafficStats.getUidTxBytes(mUID);
                    long mRev  = TrafficStats.getUidRxBytes(mUID);

                    ed.putLong("wisend", mSend + sum3);
                    ed.putLong("wirev", mRev + sum4);
                    ed.putLong(wiKey, mSend + mRev + todayWifi);

                    ed.putBoolean("first", false);
                }
                be1 = TrafficStats.getUidTxBytes(mUID);
                be2 = TrafficStats.getUidRxBytes(mUID);

                ed.putLong("besend", be1);
                ed.putLong("berev", be2);
                ed.commit();
            }

        }
    }

    /**
     * @bref 显示流量超标警告对话框
     */
    private void showAlarmDialog() {
        // The TimerTask runs off the main thread, so the dialog work is posted through mHandler to
        // the thread that created the service.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                //仅在程序处于前台时显示
                if ( !isForeGround(TrafficService.this) ) {
                    return ;
                }

                // A dialog already on screen is not replaced, so repeated ticks over the limit do
                // not stack dialogs.
                if ( null == mDialog || !mDialog.isShowing() )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder( TrafficService.this );
                    mDialog = builder.create();
                    // TYPE_SYSTEM_ALERT lets a dialog built from a Service context appear without
                    // an Activity window.
                    mDialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT );
                    View v = View.inflate(getApplicationContext(), R.layout.traffic_alarm_global, null);
                    View myView = v.findViewById(R.id.traffic_alarm_confirm);
                    myView.setOnClickListener(new android.view.View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            SharedPreferences sp = TrafficService.this.getSharedPreferences("shadow_traffic", 0);
                            SharedPreferences.Editor ed = sp.edit();
                            // Stops further alarms until the next monthly wipe resets the flag to
                            // its default of true.
                            ed.putBoolean("firstAlarm", false);
                            ed.commit();
                            mDialog.dismiss();
                        }
                    });

                    mDialog.show();
                    // Set after show(), because AlertDialog installs its own layout while showing,
                    // which would replace a view set earlier.
                    mDialog.setContentView(v);
                }
            }
        });
    }

    /**
     * @bref 隐藏超标警告对话框
     */
    private void dismissDialog() {
        if ( null != mDialog )
        {
            if ( mDialog.isShowing() )
            {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    /**
     * @bref 判断程序是否在前台
     */
    private boolean isForeGround(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo app = null;
        for ( Iterator<ActivityManager.RunningAppProcessInfo> it =procList.iterator(); it.hasNext(); ) {
            app = it.next();

            // The first process whose name equals the package name decides the result; with no
            // match, the app counts as not in the foreground.
            if ( app.processName.equals(context.getPackageName()) ) {
                if( app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

}
