/*
 * Stand-in for the GCM client library's broadcast receiver (not served by any registry): takes the
 * registration and message broadcasts of the GCM service and starts the app's intent service with
 * them. The library looks for <package>.GCMIntentService; here the service the manifest declares
 * under that class name is used, whatever its package.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	private static final String SERVICE_NAME = ".GCMIntentService";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		// Started without the wake lock that the GCM library holds while its intent service runs.
		context.startService(service);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES);
			if (info.services != null) {
				for (ServiceInfo s : info.services) {
					if (s.name.endsWith(SERVICE_NAME)) {
						return s.name;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// the app itself: not reached
		}
		return context.getPackageName() + SERVICE_NAME;
	}
}
