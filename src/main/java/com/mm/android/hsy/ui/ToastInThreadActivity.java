/*
 * Shows one toast and closes at once. It shows the "content" extra for a long duration, or a fixed
 * default text for a short duration when the extra is absent.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class ToastInThreadActivity extends BaseFragmentActivity {
	public static String KEY_CONTENT = "content";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		String content = i.getStringExtra(KEY_CONTENT);
		if (content == null){
			Toast.makeText(getApplicationContext(), "This is a toast in Thread", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
		}
		
		// The toast uses the application context, so it stays on screen after finish() closes the
		// activity.
		finish();
		super.onCreate(savedInstanceState);
	}
}
