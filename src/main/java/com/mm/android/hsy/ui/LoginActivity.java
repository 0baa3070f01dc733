/*
 * Runs the login screen: it restores saved credentials, checks the input and signs in against the
 * web service on a worker thread. Fields are filled from preferences, and onCreate either handles
 * a push message from the launching intent or logs in automatically. On success, login copies the
 * server result into the shared UserInfoHelper and P2PHelper singletons, logs into AVPlatformSDK
 * and may register the phone for push. It then opens either the first-time gesture-password screen
 * or MainActivity. save writes the checkbox state and field contents to preferences, and exit
 * saves, clears the cache, cleans up the SDK and ends the process.
 */
package com.mm.android.hsy.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_Login;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_Login;
import com.dh.mm.android.client.P2PHelper;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.LoginResult;
import com.mm.android.hsy.webservice.entity.PushBean;
import com.mm.android.hsy.widget.DialogHelper;
import com.way.pattern.FirstCreateGesturePasswordActivity;

import java.util.Locale;

public class LoginActivity extends BaseFragmentActivity
{
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static LoginActivity Instance;
    /**
     * Created on the main thread when the activity is constructed, so runnables posted to it run
     * on the UI thread; the login worker uses it to touch views.
     */
    private final Handler mHandler = new Handler();
    private EditText mUserName; // 用户名
    private EditText mPassWord; // 密码
    private EditText mURLText;
    private TextView mAutoLoginView; // 自动登录
    
    private DialogHelper mDialogHelper;
    /**
     * Mirrors the remember checkbox. It is loaded from preferences in initData and refreshed from
     * the checkbox's selected state each time save runs.
     */
    private boolean mIsAutoLogin;
    /**
     * Request code for MainActivity; a result code of 1 from it makes onActivityResult shut the
     * whole app down.
     */
    private static final int REQUEST = 100;
    /**
     * Request code for the gesture-password setup; any result for it closes the app.
     */
    private static final int REQUEST_FIRST = 800; // 第一次登录创建手势密码页面
    
    /**
     * Counts volume-up presses; every 20th press (20, 40, 60...) makes the hidden service-URL
     * field visible.
     */
    private int clickCount = 0;
    
    private Dialog mUpdateDialog;
    private PreferencesHelper mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Configure.init(this);
		super.onCreate(savedInstanceState);
		Instance = this;
		setContentView(R.layout.login);

		 ShareSDK.initSDK(this);

		initData();
		initUI();


        // A non-empty "msg" extra takes priority, so a launch from a notification never runs the
        // auto-login branch below.
        String msg = getIntent().getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            openPush(msg);
        }
        // 决定是否应该自动登录
        else if (mIsAutoLogin) {
            String newPassword = mPreferences.getNewPassword();
            // A stored new password, when non-null, is used instead of the saved password.
            mPassWord.setText(newPassword == null ? mPreferences.getPassWord() : newPassword);
            mUserName.setText(mPreferences.getUserName());
            // Auto-login needs both fields non-empty, and it calls login directly, so validate and
            // its six-character rule are not applied here.
            if (mPassWord.getText().length() > 0 && mUserName.getText().length() > 0) {
                login(true);
            }
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent; openPush only cancels the notification
		// when msg is null or empty.
		setIntent(intent);

        String msg = getIntent().getStringExtra("msg");
        openPush(msg);

	}

	@Override
	protected void onDestroy()
	{
		if (mUpdateDialog != null) {
			mUpdateDialog.dismiss();
			mUpdateDialog = null;
		}
		
		DialogHelper.instance().dismissProgressDialog();
		
		// Persists the checkbox and field contents even when the screen closes without a login.
		save();
		
		Instance = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST && resultCode == 1) {
			exit();
		}
		if (requestCode == REQUEST_FIRST) {
			exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 音量加键每按20次显示服务地址输入框
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			clickCount++;
			if (clickCount % 20 == 0) {
				mURLText.setVisibility(View.VISIBLE);
			}
		}
		
		boolean returnValue = false;
		// Back always ends the whole process through exit, and the key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			exit();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	
	private void initData()
	{
		mDialogHelper = DialogHelper.instance();
		
		mPreferences = PreferencesHelper.getInstance(this);
		// The remember flag also acts as the auto-login switch.
		mIsAutoLogin = mPreferences.isRemember();
	}
	
	private void initUI()
	{
		mURLText = (EditText)findViewById(R.id.login_url);
		String url = mPreferences.getServiceURL();
		if (url != null && url.length() > 0) {
			mURLText.setText(url);
		}
		
		mUserName = (EditText)findViewById(R.id.login_username);
		// The username is always prefilled; the password is filled only on the auto-login path in
		// onCreate.
		mUserName.setText(mPreferences.getUserName());
		
		mPassWord = (EditText)findViewById(R.id.login_password);
		
		mAutoLoginView = (TextView)findViewById(R.id.login_remember);
		setRemember(mIsAutoLogin, mAutoLoginView);
		mAutoLoginView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The view's selected state is the checkbox value; setRemember flips both the icon
				// and the selection.
				boolean selected = v.isSelected();
				setRemember(!selected, mAutoLoginView);
			}
		});
		
		View login = findViewById(R.id.login_login);
		login.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (validate()) {
					login(true);
				}
			}
		});
		
		View register = findViewById(R.id.login_register);
		register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				register();
			}
		});
		
		TextView forget = (TextView)findViewById(R.id.login_forget);
		forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forget.getPaint().setAntiAlias(true);
		forget.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				forgetPassword();
			}
		});
		
		TextView show = (TextView)findViewById(R.id.login_show);
		show.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCameraShow();
			}
		});
		
		// For an English UI the label is condensed horizontally and given left padding.
		if (Utils.isEnglishLanguage(this)) {
			show.setTextScaleX(0.7f);
			show.setPadding(45, 0, 0, 0);
		}
	}

	private void setRemember(boolean remember,TextView mAutoLoginView)
	{
		if (remember) {
			mAutoLoginView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0,0);
			mAutoLoginView.setSelected(true);
		} else {
			mAutoLoginView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
			mAutoLoginView.setSelected(false);
		}
	}
	
	private boolean validate()
	{
		boolean valid = true;

		// The username is checked first; when it is empty the password is not checked, so at most
		// one error is shown.
		if (mUserName.getText().toString().trim().length() == 0) {
			valid = false;
			mUserName.setError(getString(R.string.login_username_null));
			DialogHelper.instance().showToast(this, R.string.login_username_null);
		} 
		else {
			String password = mPassWord.getText().toString().trim();
			// 判断信息是否为空
			if (password == null || password.length() == 0){
				valid = false;
				mPassWord.setError(getString(R.string.common_msg_pwd_modify_pwd_not_null));
				DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_pwd_not_null);
			}
			// 密码最少6位
			else if(password == null || password.length() < 6){
				valid = false;
				mPassWord.setError(getString(R.string.common_msg_pwd_modify_low_safe));
				DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_low_safe); 
			}
		}
		return valid;
	}
	
	private void login(boolean needShow) {
		// If showProgressDialog returns false, the login is abandoned; passing false for needShow
		// skips the dialog.
		if (needShow) {
			boolean show = mDialogHelper.showProgressDialog(this, false); 
			if (!show) {
				return;
			}
		}

		String url = mURLText.getText().toString().trim();
		// A typed URL replaces the web-service endpoint and is persisted, while an empty field
		// keeps the current one; register and forgetPassword repeat this.
		if (url.length() > 0) {
			WebServiceHelper.setURL(url);
			App.mURL = url;
			mPreferences.saveServiceURL(url);
		}

		// Both fields are read on the UI thread before the worker starts, which then uses these
		// final copies.
		final String userName = mUserName.getText().toString().trim();
		final String password = mPassWord.getText().toString().trim();
		
		new Thread() {
			public void run() {
				PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(LoginActivity.this);
				String IMEI = preferencesHelper.getPhoneUID();

				// With an English UI the identifier sent is the GCM registration id, with null
				// turned into ""; otherwise it is the phone UID from preferences.
				if (Utils.isEnglishLanguage(LoginActivity.this)) {
					IMEI = preferencesHelper.getGCMRegistID();
					if (IMEI == null) {
						IMEI = "";
					}
				}
				
		        LoginResult loginResult = WebServiceHelper.getInstance().login(userName, password, IMEI);
		        int ret = loginResult.errorCode;
		        // Only errorCode 1 is treated as a successful login here; every other code falls
		        // to the failure branch.
		        if (ret == 1) {
		        	// A server-supplied name is preferred; if it is null or empty, the typed
		        	// username is stored.
		        	if (loginResult.userName != null && !loginResult.userName.equals("")){
		        		UserInfoHelper.getInstance().mName = loginResult.userName;
		        	}
		        	else{
		        		UserInfoHelper.getInstance().mName = userName;
		        	}
		        	UserInfoHelper.getInstance().mPassword = password;
		        	UserInfoHelper.getInstance().mUserId = loginResult.userId;
			        UserInfoHelper.getInstance().mSession = loginResult.session;
			        UserInfoHelper.getInstance().mPhoneId = IMEI;
			        UserInfoHelper.getInstance().mSubscribe = loginResult.subscribe;
			       
			        P2PHelper.instance().mP2pIp = loginResult.p2pIp;
			        P2PHelper.instance().mP2pPort = loginResult.p2pPort;
			        
			        // P2PHelper receives the server's name and password, while the SDK login below
			        // uses the server's name with the typed password.
			        P2PHelper.instance().mUserName = loginResult.userName;
			        P2PHelper.instance().mPassword = loginResult.passWord;
			        
			        
			        //登陆sdk
			        AVP_IN_Login inParam = new AVP_IN_Login();
			        inParam.username = loginResult.userName;
			        inParam.password = password;
			        // The timeout is 5000; outParam is never read, so the SDK login outcome does
			        // not change the flow.
			        inParam.timeout = 5000;
			        AVP_OUT_Login outParam = new AVP_OUT_Login();
			        AVPlatformSDK.login(inParam, outParam);
			        P2PHelper.instance().startBindPort();
			        ((App) getApplication()).getMessage(LoginActivity.this);
	        		// An empty subscribe string registers the phone for push, with "zh_CN" for a
	        		// Chinese locale and "en_US" otherwise. ret then holds the registration
	        		// result, so the navigation below follows it: 1 continues, 1012 opens
	        		// MainActivity, and any other code shows its message.
	        		if (loginResult.subscribe.equals("")) {
			        	PushBean bean = new PushBean();
			        	String language;
			        	if (Locale.getDefault().getLanguage().equals("zh")) {
			        		language = "zh_CN";
			        		bean.phoneId = IMEI;
			    		} else {
			    			language = "en_US";
			    			bean.phoneId = IMEI;
			    		}
			        	bean.language = language;
			        	bean.subscribed = "1";//默认打开推送服务
			        	ret = WebServiceHelper.getInstance().registerPhone(loginResult.session, bean);
			        	if (ret == 1) {
			        		UserInfoHelper.getInstance().mSubscribe = "1";
			        	}
			        }
	        		
	        		if (ret == 1) {
						// On the first login the gesture-password screen opens, and whatever it
						// returns exits the app through onActivityResult.
						boolean isFirstLogin = mPreferences.isFirstLogin();
						if (isFirstLogin) {
							startActivityForResult(new Intent(LoginActivity.this, FirstCreateGesturePasswordActivity.class), REQUEST_FIRST);
							save();
						} else {
							openMainActivity(false, null);
						}
					}
					else if(ret == 1012) {
						openMainActivity(false, null);
					}
		        	else {
		        		mDialogHelper.showToast(LoginActivity.this, MsgHelper.instance().getServiceMsg(ret));
		        	}
		        } else {
					// The password is cleared only when the code maps to the login-failed message;
					// the post sends the edit to the UI thread.
					if (MsgHelper.instance().getServiceMsg(ret) == R.string.service_error_login_failed) {
						mHandler.post(new Runnable()
						{
							public void run() {
								mPassWord.setText("");
							}
						});
					}
		        	mDialogHelper.showToast(LoginActivity.this, MsgHelper.instance().getServiceMsg(ret));
		        }
		        // Reached on every path after the worker finishes, including after navigation has
		        // started.
		        mDialogHelper.dismissProgressDialog();
			}
		}.start();
	}
	
	private void register() {
		String url = mURLText.getText().toString().trim();
		if (url.length() > 0) {
			WebServiceHelper.setURL(url);
			App.mURL = url;
			mPreferences.saveServiceURL(url);
		}
		
		Intent i = new Intent();
		i.setClass(getApplicationContext(), RegisterOneActivity.class);
		startActivity(i);
	}
	
	private void forgetPassword() {
		String url = mURLText.getText().toString().trim();
		if (url.length() > 0) {
			WebServiceHelper.setURL(url);
			App.mURL = url;
			mPreferences.saveServiceURL(url);
		}
		
		String userName = mUserName.getText().toString().trim();
		
		Intent i = new Intent();
		i.setClass(getApplicationContext(), PasswordForgetActivity.class);
		i.putExtra("userName", userName);
		startActivity(i);
	}
	
	/**
	 * Wrapped in runOnUiThread because login calls it from the worker. setAccountLogin(true) is
	 * later overwritten by save, so the flag ends equal to the remember state. The password is
	 * cleared unless remember was on when save ran.
	 */
	private void openMainActivity(final boolean isPush,final String msg) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mPreferences.setAccountLogin(true);
				Intent i = new Intent();
				i.setClass(getApplicationContext(), MainActivity.class);
				i.putExtra("isPush", isPush);
				i.putExtra("msg", msg);
				startActivityForResult(i, REQUEST);
				save();
				mPreferences.setIsFirstLogin(false);
				if (mPassWord != null) {
					if (!mIsAutoLogin) {
						mPassWord.setText("");
					}
				}
			}
		});
	}
	
	private void openCameraShow() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), CameraDemoActivity.class);
		// Request code 0 matches neither handled code, so returning from the demo does nothing.
		startActivityForResult(i, 0);
	}
	
	private void openPush(String msg) {
		final NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with this id is cancelled whether or not msg is present.
		manager.cancel(com.dh.mm.android.R.string.app_name);

		if (!TextUtils.isEmpty(msg)) {
			// Without a session, a login runs only if both the remember and account-login flags
			// are set; that path calls openMainActivity with no message. With a session,
			// MainActivity opens carrying the message.
			if (UserInfoHelper.getInstance().mSession == null) {
				if (mIsAutoLogin && mPreferences.getAccountLogin()) {
					login(true);
				}
			}
			else {
				openMainActivity(true, msg);
			}
		}
	}
	
	private void save()
	{
		// mAutoLoginView is null until initUI runs, so an earlier call does nothing; any exception
		// is printed and swallowed.
		if (mAutoLoginView != null) {
			try {
				mIsAutoLogin = mAutoLoginView.isSelected();
				String userName = mUserName.getText().toString().trim();
				String password = mPassWord.getText().toString().trim();
				
				mPreferences.setRemember(mIsAutoLogin);
				mPreferences.saveUserName(userName);
				mPreferences.savePassowrd(password);
				mPreferences.setAccountLogin(mIsAutoLogin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void exit()
	{
		// System.exit below ends the process at once, so saving, deleting the cache folder and SDK
		// cleanup must happen before it rather than in onDestroy.
		finish();
		
		save();

		String cachePath = ((App)getApplication()).getCachePath();
		Utils.DeleteFolder(cachePath);
		AVPlatformSDK.cleanup(); 
        System.exit(0);
	}
}
