/*
 * Sends the text typed into the feedback box to a web service on a worker thread. The OK icon in
 * the title bar calls feedBack. It ignores blank text and taps made while a request is running.
 * Otherwise it shows a progress dialog and starts mNetThread. The thread shows either a success
 * toast and finishes the activity, or the service's message for the returned code. The back button
 * and onDestroy both interrupt the thread and drop the reference to it.
 */
package com.mm.android.hsy.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.widget.DialogHelper;

public class FeedbackActivity extends  BaseFragmentActivity{
	private EditText mFeedText;
	private Thread mNetThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		DialogHelper.instance().dismissProgressDialog();
		cancelThread();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen loses the foreground.
		Utils.closeInputMethod(this);
	}
	
	private void initUI() {
		initTitle();
		mFeedText = (EditText)findViewById(R.id.feedback_edit);
	}
	
	private void initTitle() {
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.con_more_option);
		
		ImageView right = (ImageView)findViewById(R.id.title_right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.title_ok);
		
		right.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				feedBack();
			}
		});
	}
	
	/**
	 * This interrupts the running request instead of waiting for it, so the calling UI thread
	 * does not block on the web call.
	 */
	private void cancelThread() {
		if(mNetThread != null) {
			mNetThread.interrupt();
			mNetThread = null;
		}
	}
	
	private void exit() {
		cancelThread();
		finish();
	}
	
	private void feedBack() {
		final String text = mFeedText.getText().toString().trim();
		// After trimming, input made only of whitespace counts as empty and nothing is sent.
		if(text.length() == 0)
			return;
		
		// A tap while a request is still running is ignored, so only one request is in flight at a
		// time.
		if(mNetThread != null && mNetThread.isAlive()) {
			return;
		}
		
		cancelThread();
		DialogHelper.instance().showProgressDialog(this, false);
		mNetThread = new Thread(){

			@Override
			public void run() {
				int ret = WebServiceHelper.getInstance().feedBack(UserInfoHelper.getInstance().mSession, text);
				DialogHelper.instance().dismissProgressDialog();
				// Return code 1 means success; any other code is turned into a message by
				// getServiceMsg.
				if(ret == 1) {
					DialogHelper.instance().showToast(FeedbackActivity.this, R.string.con_more_option_success);
					try {
						// Waits half a second before finishing. An interrupt from cancelThread
						// ends the wait early, and the activity is still finished.
						Thread.sleep(500l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					FeedbackActivity.this.finish();
				} else {
					DialogHelper.instance().showToast(FeedbackActivity.this, MsgHelper.instance().getServiceMsg(ret));					
				}
			}	
		};
		mNetThread.start();
	}
}
