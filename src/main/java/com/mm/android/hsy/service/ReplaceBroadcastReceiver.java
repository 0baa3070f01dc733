/*
 * Deletes HHY.apk from the root of external storage, if present, on every broadcast it receives,
 * without checking the intent's action.
 */
package com.mm.android.hsy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public class ReplaceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		File downLoadApk = new File(Environment.getExternalStorageDirectory(), "HHY.apk");
		if (downLoadApk.exists()) {
			downLoadApk.delete();
		}
	}
}
