/*
 * Lets a signed-in user change the bound phone number. The user requests an SMS code for the new
 * number, then submits the number, the code and the current password. Requesting a code first asks
 * the web service whether the number is already registered, and only then sends the code; after
 * that a timer counts down on the request view once a second. Worker threads and the timer report
 * back through mHandler, whose message codes drive the request view and the dialog. A successful
 * change closes the screen after 500 ms, and clear() stops the timer and drops pending messages
 * before finish or destroy.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.widget.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class AccountPhoneActivity extends BaseFragmentActivity {
	
	/**
	 * Nulled by clear(); mHandler treats null as meaning the screen has been left.
	 */
	private DialogHelper mDialogHelper;
	
	private EditText mPhoneText;
	private EditText mAuthText;
	private EditText mPassWordText;
	/**
	 * Tapped to request a code. It is disabled while a request or countdown runs, and re-enabled
	 * by CHECK_PHONE, TIMEOUT, a failed send or the countdown reaching zero.
	 */
	private TextView mGetAuthView;
	
	/**
	 * Values captured by validatePhone and validate, read later by the worker threads.
	 */
	private String mPhoneStr;
	private String mAuthStr;
	private String mPassWordStr;
	
	/**
	 * One worker shared by code requests and the phone change, so neither starts while the other
	 * is still alive.
	 */
	private Thread mThread;
	private TimerTask mTimerTask;
	private Timer mTimer;
	private Runnable mRunnable;
	
	/**
	 * Message codes for mHandler; REFRESH_GET_AUTH carries the remaining seconds in arg1.
	 */
	private static final int REFRESH_GET_AUTH = 100;
	private static final int CHECK_PHONE = 101;
	private static final int TIMEOUT = 103;
	private final Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// After clear() a worker still running may post here or start a countdown; its
			// messages are dropped and such a countdown is stopped at its first tick.
			if(mDialogHelper == null){
				cancelTask();
				return;
			}
			switch(msg.what){
			case REFRESH_GET_AUTH:
				// A count of 1 shows "1" with the view disabled; 0 or below restores the label and
				// enables the view.
				int count = msg.arg1;
				if(count > 0){
					mGetAuthView.setEnabled(false);
					mGetAuthView.setText("" + count);
				}else{
					mGetAuthView.setText(R.string.register_get_auth);
					mGetAuthView.setEnabled(true);
				}
				break;
			// Sent when the number is already registered; the progress dialog is closed here
			// because the worker returns without closing it.
			case CHECK_PHONE:
				mPhoneText.setError(getString(R.string.service_error_PhoneAlreadyRegisted));
				mDialogHelper.dismissProgressDialog();
				mGetAuthView.setEnabled(true);
				break;
			case TIMEOUT:
				mDialogHelper.showToast(AccountPhoneActivity.this, R.string.common_msg_request_timeout);
				mDialogHelper.dismissProgressDialog();
				mGetAuthView.setEnabled(true);
				break;
				
			}
		}
		
		
	};
	
	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_modify_phone);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initData();
        initUI();
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
    	clear();
        super.onDestroy();
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
		    exit();
		    isDown = true;
		}else {
		    isDown = super.onKeyDown(keyCode, event);
        }
 		return isDown;
	}
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * 初始化数据
	 */
	private void initData(){
	    mDialogHelper = DialogHelper.instance();
	}
	
	/**
	 * 初始化界面
	 */
	private void initUI() {
	    
		//标题
		initTitle();
		
		//手机号、验证码、密码
		mPhoneText = (EditText)findViewById(R.id.acc_modify_phone);
		mAuthText = (EditText)findViewById(R.id.acc_modify_authcode);
		mPassWordText = (EditText)findViewById(R.id.acc_modify_password);
		mGetAuthView = (TextView)findViewById(R.id.acc_modify_getAuth);
       
        //获取验证码
        mGetAuthView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validatePhone()){
					getAuthCode();
					// Disabled right away so a second tap cannot queue another request; the
					// handler paths re-enable it.
					mGetAuthView.setEnabled(false);
				}
				
			}
		});
       
        //提交修改手机号
        View modify = findViewById(R.id.acc_modify_phone_btn);
        modify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validate())
					modifyPhone();
			}
		});
		
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    exit();
			}
		});
		
		TextView center = (TextView)findViewById(R.id.title_center);
		center.setText(R.string.acc_modify_phone);
	}
	
	private boolean validatePhone(){
		boolean isOK = false;
		
		mPhoneStr = mPhoneText.getText().toString().trim();
        // The trimmed number must be at least 11 characters long and pass Utils.checkPhone; for
        // example, a 10-digit entry fails on length before checkPhone runs.
        if(mPhoneStr.length() < 11 || !Utils.checkPhone(mPhoneStr)){
        	mPhoneText.setError(getText(R.string.register_phone_error));
        	DialogHelper.instance().showToast(this, R.string.register_phone_error);
            return isOK;
        }else{
        	isOK = true;
        }
		
		return isOK;
	}
	
	/**
	 * Checks the phone, then a non-empty code, then that the entered password equals the one held
	 * in UserInfoHelper, stopping at the first failure; the password errors are shown inline only,
	 * without a toast.
	 */
	private boolean validate(){
		boolean isOK = validatePhone();
		if (isOK){
        
	        mAuthStr = mAuthText.getText().toString().trim();
	        if(mAuthStr.length() <= 0){
	        	mAuthText.setError(getText(R.string.register_auth_null));
	        	DialogHelper.instance().showToast(this, R.string.register_auth_null);
	        	return false;
	        }
	        
	        mPassWordStr = mPassWordText.getText().toString().trim();
	        if(mPassWordStr.length() <= 0){
	        	mPassWordText.setError(getText(R.string.login_password_null));
	        	return false;
	        }else if(!mPassWordStr.equals(UserInfoHelper.getInstance().mPassword)){
	        	mPassWordText.setError(getText(R.string.login_psw_error));
	        	return false;
	        }else{
	        	isOK = true;
	        }
		}
		
        return isOK;
	}
	
	private void getAuthCode(){
		if(mThread != null && mThread.isAlive()) {
			return;
		}
		cancelThread();
		
		if(mDialogHelper.showProgressDialog(this, false)){
			
			mThread = new Thread(){

				@Override
				public void run() {
					WebServiceHelper helper = WebServiceHelper.getInstance();
					int codeExit = helper.isPhoneNumberExists(mPhoneStr);
					// For isPhoneNumberExists, -1 is reported as a timeout and 1001 as already
					// registered; any other value goes on to request the code.
					if(codeExit == -1){
						mHandler.sendEmptyMessage(TIMEOUT);
					}else if(codeExit == 1001){
						// 手机号已注册
						mHandler.sendEmptyMessage(CHECK_PHONE);
						
					}else{
						int msgId = helper.getRegisterAuthCode(mPhoneStr);
						// On this path the worker closes the dialog itself; the -1 and 1001 paths
						// leave that to mHandler.
						DialogHelper.instance().dismissProgressDialog();
						
						if(msgId == 1){
							DialogHelper.instance().showToast(AccountPhoneActivity.this, R.string.service_error_SendPhoneAuthCodeSuccess);
							// The countdown starts only after the service confirms the code was
							// sent (return 1).
							startTask();
						}else{
							DialogHelper.instance().showToast(AccountPhoneActivity.this, MsgHelper.instance().getServiceMsg(msgId));
							// The view changes are posted to mHandler so they run on the main
							// thread.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									mGetAuthView.setText(R.string.register_get_auth);
									mGetAuthView.setEnabled(true);
									
								}
							});
						}
					}
					
				}
			};
			mThread.start();
		}
	}
	
	private void modifyPhone(){
		if(mThread != null && mThread.isAlive()) {
			return;
		}
		cancelThread();
		
		if(mDialogHelper.showProgressDialog(this, false)){
			
			mThread = new Thread(){

				@Override
				public void run() {
					
					UserInfoHelper user = UserInfoHelper.getInstance();
					WebServiceHelper helper = WebServiceHelper.getInstance();
					// Sends the number, code and password with the current user's name and
					// session; 1 means success, and the screen then closes 500 ms later through
					// mRunnable.
					int msgId = helper.modifyPhoneNum(user.mName, user.mSession, mPhoneStr, mAuthStr, mPassWordStr);
					DialogHelper.instance().dismissProgressDialog();
					
					if(msgId == 1){
						DialogHelper.instance().showToast(AccountPhoneActivity.this, R.string.acc_modify_phone_success);
						mRunnable = new Runnable() {
							
							@Override
							public void run() {
								exit();
							}
						};
						mHandler.postDelayed(mRunnable, 500);
					}else{
						DialogHelper.instance().showToast(AccountPhoneActivity.this, MsgHelper.instance().getServiceMsg(msgId));
					}
					
				}
			};
			mThread.start();
		}
	}
	
	private void cancelThread(){
		if(mThread != null){
			mThread = null;
		}
	}
	
	private void startTask() {
		
		// Cancels any earlier countdown first so that only one timer sends ticks.
		cancelTask();
		mTimerTask = new AuthTimerTask();
		mTimer = new Timer();
		// The first tick fires at once, then one every 1000 ms, each on the Timer's own thread.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	}
	
	private void cancelTask() {
		
		if(mTimerTask != null){
			// The Timer is cancelled only when the task's cancel() reports that it stopped
			// scheduled runs; the task reference is dropped either way.
			if(mTimerTask.cancel() && mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}
			mTimerTask = null;
		}
	}
	
	/**
	 * Drops the worker without waiting for it, stops the countdown and removes pending UI
	 * messages, so nothing touches views after finish.
	 */
	private void clear(){
		cancelThread();
		cancelTask();
		DialogHelper.instance().dismissProgressDialog();
		mDialogHelper = null;
		if(mHandler != null){
			// Only countdown messages are removed; any CHECK_PHONE or TIMEOUT still queued is
			// dropped by the null check in handleMessage.
			mHandler.removeMessages(REFRESH_GET_AUTH);
			if(mRunnable != null)
				mHandler.removeCallbacks(mRunnable);
		}
	}
	
	private void exit(){
		clear();
		finish();
	}
	
	// 每秒发送一次验证码倒计时
	private class AuthTimerTask extends TimerTask{
        
        /**
         * Decremented before each send, so the ticks show 59, 58 and so on. The 60th tick, about
         * 59 s after the start, sends 0 and re-enables the view. Later ticks send negative counts,
         * which keep the label.
         */
        private int seconds = 60;
        
        @Override
        public void run() {
        	seconds--;
        	Message msg = Message.obtain(mHandler);
        	msg.what = REFRESH_GET_AUTH;
        	msg.arg1 = seconds;
        	msg.sendToTarget();
        }
    }
}
