/*
 * Lets a signed-in user change their password. The three fields are checked when they lose focus
 * and again on submit. A background thread then sends the old and new password to the web service
 * with the current user's name and session. On success the new password is written to preferences,
 * to the in-memory user and to ProtocolHelper, and the screen closes half a second later;
 * otherwise the service message for the returned code is shown. Leaving by back, by the title's
 * left view or by destruction goes through clear(), which hides the progress dialog and removes
 * the pending close.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.mm.android.client.ProtocolHelper;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.widget.DialogHelper;

public class AccountPasswordActivity extends BaseFragmentActivity {
	
	/**
	 * The three password inputs; validate() tells them apart by view id, not by reference.
	 */
	private EditText mOldPdText;
	private EditText mNewPdText;
	private EditText mConPdText;
	
	/**
	 * Text captured by the last validate() call for each field; the worker thread reads mOldPdStr
	 * and mNewPdStr, and the confirm check compares against mNewPdStr.
	 */
	private String mOldPdStr;
    private String mNewPdStr;
    private String mConPdStr;
    
    /**
     * Set in initData and nulled in clear(); modifyPassword uses it to show the progress dialog.
     */
    private DialogHelper mDialogHelper;
	/**
	 * Worker that runs the request; modifyPassword checks isAlive() so a second one is not
	 * started.
	 */
	private Thread mThread;
	private final Handler mHandler = new Handler();
	/**
	 * Delayed close posted after a successful change, kept so clear() can remove it from mHandler
	 * if the screen is left first.
	 */
	private Runnable mRunnable;
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_modify_password);
        // Keeps the keyboard hidden on entry and resizes the window content when the keyboard
        // appears.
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
		// Back is consumed (returns true) and goes through exit(), so the dialog and pending close
		// are cleared before finish().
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
		
		//旧密码、新密码、确认密码
		mOldPdText = (EditText)findViewById(R.id.acc_modify_old_password);
		mNewPdText = (EditText)findViewById(R.id.acc_modify_new_password);
		mConPdText = (EditText)findViewById(R.id.acc_modify_password_confirm);
       
        // Validation runs when a field loses focus (arg1 false), so errors appear as the user
        // moves to the next field.
        mOldPdText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!arg1)
					validate(mOldPdText);
			}
		});
		
        mNewPdText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The Utils.passWordFilter result replaces the text only when it differs; setText
				// fires this watcher again, and that pass changes nothing once the filter leaves
				// the text as it is.
				String str = Utils.passWordFilter(s.toString());
				if(!str.equals(s.toString())){
					mNewPdText.setText(str);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        mNewPdText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!arg1)
					validate(mNewPdText);
			}
		});
        
        mConPdText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = Utils.passWordFilter(s.toString());
				if(!str.equals(s.toString())){
					mConPdText.setText(str);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        mConPdText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!arg1)
					validate(mConPdText);
			}
		});
       
        //提交修改密码
        View modify = findViewById(R.id.acc_modify_password);
        modify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three fields are checked on submit, so mOldPdStr and mNewPdStr hold the
				// current text even if a field never lost focus.
				if(validate(mOldPdText) && validate(mNewPdText) && validate(mConPdText))
					modifyPassword();
			}
		});
		
	}
	
	/**
	 * Initialize the title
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
		center.setText(R.string.acc_modify_pd);
	}
	
	private boolean validate(EditText v){
		boolean isOK = false;
		// Chooses the rules by view id and stores the field's text in the matching string field;
		// every failure shows a toast, and most also set an inline error.
		switch (v.getId()) {
        case R.id.acc_modify_old_password:
        	mOldPdStr = v.getText().toString();
        	if(mOldPdStr.length() > 0){
            	isOK = true;
            }else{
            	mOldPdText.setError(getString(R.string.RC_account_enter_password));
            	DialogHelper.instance().showToast(this, R.string.RC_account_enter_password);
            	return isOK;
            }
			break;
		case R.id.acc_modify_new_password:
			mNewPdStr = v.getText().toString();
            if(mNewPdStr.length() > 0){
            	// The new password must be non-empty, at least 6 characters long and free of
            	// spaces; for example "abc12" (5 characters) fails on length and "abc 123" fails
            	// on the space.
            	if(mNewPdStr.length() < 6){
	            	mNewPdText.setError(getString(R.string.common_msg_pwd_modify_low_safe));
	            	DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_low_safe);
	            	return false;
            	}else if(mNewPdStr.contains(" ")){
            		mNewPdText.setError(getString(R.string.common_msg_pwd_contine_null));
            		DialogHelper.instance().showToast(this, R.string.common_msg_pwd_contine_null);
            		return false;
            	}
            	isOK = true;
            }else{
            	mNewPdText.setError(getString(R.string.RC_account_enter_password));
            	DialogHelper.instance().showToast(this, R.string.RC_account_enter_password);
            	return isOK;
            }
            
			break;
		case R.id.acc_modify_password_confirm:
			mConPdStr = v.getText().toString();
			// This check needs mNewPdStr already captured, which the submit order (old, new,
			// confirm) provides. If either value is empty or shorter than 6, only the low-safety
			// toast is shown, with no inline error. Every branch here returns, so control never
			// reaches default.
			if(!TextUtils.isEmpty(mNewPdStr) && !TextUtils.isEmpty(mConPdStr) && (mNewPdStr.length() >= 6 && mConPdStr.length() >= 6)){
				if(mConPdStr.contains(" ")){
            		mConPdText.setError(getString(R.string.common_msg_pwd_contine_null));
            		DialogHelper.instance().showToast(this, R.string.common_msg_pwd_contine_null);
            		return false;
            	}else if(mNewPdStr.equals(mConPdStr)){
            		isOK = true;
            		return isOK;
            	}else{
            		mConPdText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
            		DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_dif_pwd);
            		return false;
            	}
			}else{
				DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_low_safe);
        		return false;
			}
		default:
			isOK = true;
			break;
		}
		return isOK;
	}
	
	private void modifyPassword(){
		// Ignores repeat taps while a request is in flight. cancelThread then only drops a thread
		// that has already finished.
		if(mThread != null && mThread.isAlive()) {
			return;
		}
		cancelThread();
		
		// The request starts only when showProgressDialog reports that it showed the dialog;
		// otherwise the tap does nothing.
		if(mDialogHelper.showProgressDialog(this, false)){
			
			mThread = new Thread(){

				@Override
				public void run() {
					
					UserInfoHelper user = UserInfoHelper.getInstance();
					WebServiceHelper helper = WebServiceHelper.getInstance();
					// Runs off the main thread; a return of 1 means success, and MsgHelper turns
					// any other code into text.
					int msgId = helper.modifyPassword(user.mName, user.mSession, mOldPdStr, mNewPdStr);
					
					if(msgId == 1){
						// Saves the new password locally and updates the in-memory user and
						// ProtocolHelper so later calls use it.
						PreferencesHelper dbHelper = PreferencesHelper.getInstance(AccountPasswordActivity.this);
						dbHelper.saveNewPassword(mNewPdStr);
						DialogHelper.instance().showToast(AccountPasswordActivity.this, R.string.common_msg_pwd_modify_success);
						
						user.mPassword = mNewPdStr;
						ProtocolHelper.SetWSSEUserPassWord(user.mName, user.mPassword);
						mRunnable = new Runnable() {
							
							@Override
							public void run() {
								exit();
							}
						};
						// Closes the screen 500 ms later through mHandler, which was created along
						// with the activity.
						mHandler.postDelayed(mRunnable, 500);
					}else{
						DialogHelper.instance().showToast(AccountPasswordActivity.this, MsgHelper.instance().getServiceMsg(msgId));
					}
					
					// The dialog is dismissed on both the success and the error path.
					DialogHelper.instance().dismissProgressDialog();
				}
			};
			mThread.start();
		}
	}
	
	/**
	 * Drops the reference to the worker without waiting for it; a running request finishes on
	 * its own.
	 */
	private void cancelThread(){
		if(mThread != null){
			mThread = null;
		}
	}
	
	/**
	 * Drops the worker reference before clearing mDialogHelper. A running request finishes on its
	 * own and does not hold up onDestroy.
	 */
	private void clear(){
		DialogHelper.instance().dismissProgressDialog();
		cancelThread();
		mDialogHelper = null;
		if(mHandler != null && mRunnable != null){
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	/**
	 * Shared close path for back, the title's left view and the delayed close after success.
	 */
	private void exit(){
		clear();
		finish();
	}
}
