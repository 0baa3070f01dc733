/*
 * Handles Google Cloud Messaging callbacks. On registration it stores the registration ID and, if
 * the user's credentials are cached, logs in again with it and subscribes the phone to push. When
 * a message arrives, it parses the "message" extra as JSON. An id of -1 marks a status message,
 * which updates a cached device's online state and posts a system or device notification. Any
 * other id marks an alarm message, which posts a notification that opens LoginActivity and fetches
 * the message details on a pool thread. Every notification uses the same notify id, so each one
 * replaces the previous one.
 */
package com.mm.android.hsy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dh.mm.android.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.push.MyReceiver;
import com.mm.android.hsy.ui.LoginActivity;
import com.mm.android.hsy.util.ThreadPoolFactory;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.webservice.entity.LoginResult;
import com.mm.android.hsy.webservice.entity.PushBean;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    public GCMIntentService() {
        super(SENDER_ID);
    }

	@Override
	protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // The ID is saved before any network call, so it is kept even if the login below fails.
        PreferencesHelper ph = PreferencesHelper.getInstance(this);
        ph.setGCMRegistID(registrationId);
		// The ID is sent to the server only when both a user name and a password are cached.
		if(!TextUtils.isEmpty(UserInfoHelper.getInstance().mName) 
				&& !TextUtils.isEmpty(UserInfoHelper.getInstance().mPassword)){
        LoginResult lr = WebServiceHelper.getInstance().login(
        		UserInfoHelper.getInstance().mName, UserInfoHelper.getInstance().mPassword, registrationId);
        int result = lr.errorCode;
		// Result code 1 with an empty subscribe field means the login worked but the phone is not
		// yet subscribed, so it is registered with subscribed set to "1".
		if (result == 1 && lr.subscribe.equals("")) {
			PushBean pushBean = new PushBean();
			pushBean.phoneId = registrationId;
			pushBean.language = "en_US";
			pushBean.subscribed = "1";
			result = WebServiceHelper.getInstance().registerPhone(
					lr.session, pushBean);
			if (result == 1) {
				// The cached subscription is updated only when the server accepts the
				// registration.
				UserInfoHelper.getInstance().mSubscribe = pushBean.subscribed;
			}
        }
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// If the intent has no extras, the empty string fails JSON parsing and the catch below
		// swallows the error.
		String strContext = "";
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			strContext = bundle.getString("message");
		}
        try {
        	long when = System.currentTimeMillis();
        	String[] msgTypes = Utils.getPushType(context);
            JSONObject jsonObject = new JSONObject(strContext);
    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // optInt returns 0 when "id" is absent, so a message without an id goes to the alarm
            // branch.
            int id = jsonObject.optInt("id");
            if (id == -1) {
            	int type = jsonObject.optInt("type");
            	String cameraUId = jsonObject.optString("did");
            	DeviceInfo di = UserInfoHelper.getInstance().getDevice(cameraUId); 
            	if (di != null) {
            		// Type 11 sets the device online, 12 sets it offline, and 13 sets it online
            		// and flags it for update; other types leave its state as it was.
            		switch (type) {
					case 11:
						di.isOnline = 1;
						break;
					case 12:
						di.isOnline = 0;
						break;
					case 13:
						di.isOnline = 1;
						di.isUpdate = true;
						break;
					}
            		// Each channel copies the device's online flag, so an offline device shows all
            		// of its channels offline.
            		for (int i=0; i < di.channelList.length; i++) {
						di.channelList[i].isOnline = di.isOnline;
					}
            	}
				// Type 20 is a system notice; it is shown even when the device id is unknown.
				if (type == 20) {
					String msg = jsonObject.optString("msg");
					Notification notification = new Notification(R.drawable.icon, context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_system_msg), when);
					// The Android vibration pattern alternates off and on times in milliseconds:
					// wait 100, vibrate 250, wait 100, vibrate 500.
					notification.vibrate = new long[] { 100, 250, 100, 500};
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.setLatestEventInfo(context, context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_system_msg), msg, null);
					notificationManager.notify(R.string.app_name, notification);
				} else if (di != null) {
					MyReceiver.sendBroadcast(context);
    				Notification notification = new Notification(R.drawable.icon, "GCM:" + context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_device_online_notify), when);
    				notification.vibrate = new long[] { 100, 250, 100, 500};
					notification.defaults = Notification.DEFAULT_SOUND;
    				// A notification whose isOnline is neither 1 nor 0 gets no event info set.
    				if (di.isOnline == 1) {
    					notification.setLatestEventInfo(context,
    							context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_device_online),
    							(di.deviceCode + context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_online)), null);
					} else if (di.isOnline == 0) {
						notification.setLatestEventInfo(context,
								context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_device_offline),
								(di.deviceCode + context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_offline)), null);
					}
					notificationManager.notify(R.string.app_name, notification);
    				Log.d(TAG, "该条为状态消息");
            	}
            } else {
            	int type = jsonObject.optInt("type");
            	// Any nonzero type becomes 1 for the ticker text; for example, type 5 shows
            	// msgTypes[1].
            	if (type != 0) {
            		type = 1;
        		}
            	Notification notification = new Notification(R.drawable.icon, "GCM:" + msgTypes[type], when);
            	notification.vibrate = new long[] { 100, 250, 100, 500};
            	notification.defaults = Notification.DEFAULT_SOUND;
        		Intent msgIntent = new Intent();
        		msgIntent.putExtra("msg", strContext);
        		// NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP
        		// reuses an existing LoginActivity.
        		msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		msgIntent.setClass(context, LoginActivity.class);

        		// FLAG_UPDATE_CURRENT replaces the extras on the existing pending intent, so
        		// tapping the notification delivers the newest message.
        		PendingIntent appIntent = PendingIntent.getActivity(context, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            	// Unlike the ticker, the title and text index msgTypes with the raw "type" value.
            	final String text = jsonObject.optString("cname") + "  " + msgTypes[jsonObject.optInt("type")];
            	final int messageId = jsonObject.optInt("id");
            	notification.setLatestEventInfo(context, msgTypes[jsonObject.optInt("type")], text, appIntent);
            	notificationManager.notify(R.string.app_name, notification);
            	// The message details are fetched off the callback thread by id after the
            	// notification is posted.
            	ThreadPoolFactory.getInstance().execute(new Runnable() {
            		
            		@Override
            		public void run() {
            			MyReceiver.getCamMessage(context, String.valueOf(messageId));
            		}
            	});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Defers to the base class to decide whether the recoverable error should be retried.
		return super.onRecoverableError(context, errorId);
	}

}
