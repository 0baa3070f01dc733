/*
 * Handles the push SDK's broadcasts and turns custom JSON messages into status notifications or
 * alarm notifications. Nothing is done when the app language is English. A message whose id is -1
 * updates the cached DeviceInfo online state and may post a system or online/offline notice. Any
 * other id posts an alarm notification that opens LoginActivity with the raw payload, then fetches
 * the full alarm record on the thread pool and broadcasts refresh actions. Every notification uses
 * the id R.string.app_name, so each new one replaces the previous one; the other actions are only
 * logged.
 */
package com.mm.android.hsy.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dh.mm.android.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.ui.LoginActivity;
import com.mm.android.hsy.util.ThreadPoolFactory;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.AlarmMessage;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Returns before any action is examined, so even registration ids are not logged in
		// English mode.
		if (Utils.isEnglishLanguage(context))
			return;
		Bundle bundle = intent.getExtras();
		// The extras dump is built only in debug mode.
		if (App.DEBUG_MODE)
			Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) // 接收到自定义消息
		{
			// The custom message is expected to be a JSON object string; anything else throws
			// JSONException, which the catch below swallows.
			String strContext = bundle.getString(JPushInterface.EXTRA_MESSAGE);

			if (App.DEBUG_MODE)
				Log.d(TAG, "接收到推送下来的自定义消息: " + strContext);
			try {

				// The ticker indexes this array with the clamped type, but the title and text
				// index it with the raw type.
				String[] types = Utils.getPushType(context);
				JSONObject demoJson = new JSONObject(strContext);
				String timestamp = "";
				timestamp = demoJson.optString("time");
				// The time is in seconds and Notification wants milliseconds, so "60" becomes
				// 60000. A missing or non-numeric time throws NumberFormatException, which is
				// caught below, so no notification is posted.
				long when = Long.valueOf(timestamp) * 1000;
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				int id = demoJson.optInt("id");
				// optInt returns 0 when "id" is absent, so such a message takes the alarm path
				// rather than this status path.
				if (id == -1) {
					// 设备状态或系统消息
					int cid = demoJson.optInt("cid");
					int type = demoJson.optInt("type");
					String uId = demoJson.optString("did");
					// Returns null for a device that is not in the local list; then only a type 20
					// message still yields a notification.
					DeviceInfo deviceInfo = UserInfoHelper.getInstance().getDevice(uId);
					if (deviceInfo != null) {
						switch (type) {
						case 11:
							deviceInfo.isOnline = 1;
							// Channels copy the device flag so per-channel views agree after type
							// 11 (online) or type 12 (offline).
							for (int i = 0; i < deviceInfo.channelList.length; i++) {
								deviceInfo.channelList[i].isOnline = deviceInfo.isOnline;
							}
							break;
						case 12:
							deviceInfo.isOnline = 0;
							for (int i = 0; i < deviceInfo.channelList.length; i++) {
								deviceInfo.channelList[i].isOnline = deviceInfo.isOnline;
							}
							break;
						case 13:
							// Type 13 marks the device online and flags it for update, but the
							// empty branch below posts no notification for types 13 to 16.
							deviceInfo.isOnline = 1;
							deviceInfo.isUpdate = true;
							break;
						default:
							break;
						}
					}
					// Type 20 is a system message and is shown even when the device is unknown.
					if (type == 20) {
						String msg = demoJson.optString("msg");
						Notification notification = new Notification(R.drawable.icon, context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_system_msg), when);
						// 震动
						long[] vibrate = { 100, 250, 100, 500 };
						notification.vibrate = vibrate;
						// 声音
						notification.defaults = Notification.DEFAULT_SOUND;
						Intent intent1 = new Intent();
						intent1.putExtra("msg", "test");
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent1.setClass(context, LoginActivity.class);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
						// replaces its extras with the latest ones.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(context, context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_system_msg), msg, pendingIntent);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						nm.notify(R.string.app_name, notification);
						// Lets open screens reload system alarms after the notice is posted.
						sendSystemAlarmBroadcast(context);
					} else if (type == 13 || type == 14 || type == 15 || type == 16) {
					} else if (deviceInfo != null) {
						// This branch reads deviceInfo.isOnline, so it runs only for a device
						// present in the local device list.
						sendBroadcast(context);
						// The refresh_device broadcast has already gone out before this
						// online/offline notice is built.
						Notification notification = new Notification(R.drawable.icon, context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_device_online_notify), when);
						// 震动
						long[] vibrate = { 100, 250, 100, 500 };
						notification.vibrate = vibrate;
						// 声音
						notification.defaults = Notification.DEFAULT_SOUND;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						Intent intent1 = new Intent();
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
						// Only the values 1 and 0 set a title and text.
						if (deviceInfo.isOnline == 1) {
							notification.setLatestEventInfo(context, context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_device_online),
									deviceInfo.deviceCode + context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_online), pendingIntent);
						} else if (deviceInfo.isOnline == 0) {
							notification.setLatestEventInfo(context, context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_device_offline),
									deviceInfo.deviceCode + context.getResources().getString(com.mm.android.gzyd.R.string.mrcv_offline), pendingIntent);
						}
						nm.notify(R.string.app_name, notification);
						Log.d(TAG, "该条为状态消息");
					}
					// Ends the status path so the alarm handling below does not run for id -1.
					return;
				}
				int type = demoJson.optInt("type");
				// Clamps the type for the ticker: 0 stays 0 and any other value becomes 1.
				type = type == 0 ? 0 : 1;

				// 创建一个notication
				Notification notification = new Notification(R.drawable.icon, types[type], when);
				// 震动
				long[] vibrate = { 100, 250, 100, 500 };
				notification.vibrate = vibrate;
				// 声音
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent intent1 = new Intent();
				intent1.putExtra("msg", strContext);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.setClass(context, LoginActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
				String name = demoJson.optString("cname");
				String content = "";
				int type1 = demoJson.optInt("type");
				// With cname "Door" and type 1, the text is "Door  " followed by types[1]. A type
				// outside the array throws, and the catch below swallows it.
				content = name + "  " + types[type1];
				final int messageId = demoJson.optInt("id");
				notification.setLatestEventInfo(context, types[demoJson.optInt("type")], content, pendingIntent);
				nm.notify(R.string.app_name, notification);
				// The alarm record is fetched over the network on the thread pool rather than on
				// the receiver's thread.
				ThreadPoolFactory.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						getCamMessage(context, String.valueOf(messageId));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) // 接收到推送下来的通知
		{
			Log.d(TAG, "接收到推送下来的通知");

			// The notification id is stored as an int, so it is read with getInt.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Broadcasts refresh_alarm; getCamMessage sends it after storing a fetched alarm.
	 */
	public static void sendAlarmBroadcast(Context context) {
		Intent intent = new Intent("refresh_alarm");
		context.sendBroadcast(intent);
	}

	public static void sendSystemAlarmBroadcast(Context context) {
		Intent intent = new Intent("refresh_system_alarm");
		context.sendBroadcast(intent);
	}

	/**
	 * Broadcasts refresh_device after a device's online state changes.
	 */
	public static void sendBroadcast(Context context) {
		Intent intent = new Intent("refresh_device");
		context.sendBroadcast(intent);
	}

	/**
	 * Makes a blocking web service call with the current session, so it must run off the main
	 * thread. A null result changes nothing. Otherwise it stores the alarm, sets the unread count
	 * from it, and sends refresh_push followed by refresh_alarm.
	 */
	public static void getCamMessage(Context context, String id) {
		AlarmMessage message = WebServiceHelper.getInstance().getAlarmMsgById(UserInfoHelper.getInstance().mSession, id);
		if (message != null) {
			App.AddAlarm(message);
			App.setUnReadCount(message.unRead);
			Intent intent = new Intent("refresh_push");
			context.sendBroadcast(intent);
			sendAlarmBroadcast(context);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is read as an int. Other keys are read as strings, so a non-string
		// value prints as null.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
