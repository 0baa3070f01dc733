/*
 * An activity that shows the text passed in the "result" extra, with two buttons that close it and
 * return RESULT_OK to continue or RESULT_CANCELED to finish.
 */
package com.mm.android.hsy.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public class ScanDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scanning_dialog);
        
		initUI();
	}

	private void initUI() {
		String result = getIntent().getStringExtra("result");
		TextView tv = (TextView) findViewById(R.id.scan_dia_result);
		tv.setText(result);
		
		View goon = findViewById(R.id.scan_dia_go_on);
		goon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result code is how the caller that started this activity for a result tells
				// the two buttons apart.
				setResult(RESULT_OK);
				exit();
			}
		});
		
		View finish = findViewById(R.id.scan_dia_finish);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				exit();
			}
		});
	}
	
	private void exit() {
		finish();
	}
}
