/*
 * Base activity that sets up a shared wait dialog and toast helpers for its subclasses. It can
 * also broadcast a device refresh request. mContext and mProgressDialog exist only after onCreate,
 * so the helpers must not be called earlier.
 */
package com.mm.android.hsy.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.mm.android.gzyd.R;

public class BaseFragmentActivity extends FragmentActivity {
	protected Context mContext;
	public ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Created here but never shown by this class; subclasses and callers show and hide it.
		mProgressDialog=new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.common_msg_wait));
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	public void toast(int res) {
		Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
	}
	public void toast(String res) {
		Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
	}
	
	
	public void sendBroadCastForRefresh() {
		// The broadcast uses the "refresh_device" action, so receivers must register for exactly
		// that string.
		Intent intent = new Intent("refresh_device");
		this.sendBroadcast(intent);
	}
	
}
