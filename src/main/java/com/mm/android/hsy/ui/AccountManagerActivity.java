/*
 * Account settings screen with entries for changing the password, the phone number and the gesture
 * password. The first two simply open their own screens. The gesture entry first asks for the
 * login password in a dialog and checks it on a worker thread through the web service, using the
 * current session. Only on success does it open the gesture-creation screen in update mode.
 * Results reach the UI through mHandler, which is created along with the activity on the main
 * thread.
 */
package com.mm.android.hsy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.MD5Helper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.widget.DialogHelper;
import com.way.pattern.CreateGesturePasswordActivity;

public class AccountManagerActivity extends BaseFragmentActivity {
    /**
     * Bound to the main thread's looper because the activity is built there; the worker posts the
     * success intent and the failure toast through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the latest verification thread; each confirmation starts a new one without looking at
     * the previous one.
     */
    private Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_manager);

        initUI();
    }

    private void initUI() {
        initTitle();
        View password = findViewById(R.id.acc_modify_pd);
        password.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openPassword();
            }
        });

        View phone = findViewById(R.id.acc_modify_phone);
        phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openPhone();
            }
        });
        
        View gesture = findViewById(R.id.acc_modify_gesture_psw);
        gesture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog header uses the logged-in user name held by UserInfoHelper.
				showJudgePswDialog(UserInfoHelper.getInstance().mName);
			}
		});
    }

    private void initTitle() {
        View left = findViewById(R.id.title_left);
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });

        TextView center = (TextView) findViewById(R.id.title_center);
        center.setText(UserInfoHelper.getInstance().mName);
    }

    private void exit() {
        finish();
    }

    private void openPassword() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), AccountPasswordActivity.class);
        startActivity(i);
    }

    private void openPhone() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), AccountPhoneActivity.class);
        startActivity(i);
    }

    public void judgePsw(final String psw) {
        // The password is sent as a lower-case MD5 hex digest, not as typed. A server answer of 1
        // means verified, and any other value counts as failure.
        final String md5Psw = MD5Helper.encode(psw).toLowerCase();
        DialogHelper.instance().showProgressDialog(this, false);
        mThread = new Thread() {
			
			@Override
			public void run() {
		    	if (WebServiceHelper.getInstance().judgePassWord(UserInfoHelper.getInstance().mSession, md5Psw) == 1) {
    				mHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(AccountManagerActivity.this, CreateGesturePasswordActivity.class);
							i.putExtra("isUpdateGesturePsw", true);
							
							startActivity(i);
						}
					});
				} 
				else {
					
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(AccountManagerActivity.this, "验证失败", Toast.LENGTH_LONG).show();
								}
						});
					}
					// The spinner is closed from the worker after either outcome has been posted.
					DialogHelper.instance().dismissProgressDialog();
				
			}
		};
		mThread.start();
    	
    }

	public void showJudgePswDialog(String userName) {

		// Ignores the tap when isFastDoubleClick reports a rapid repeat, so one tap opens only one
		// dialog.
		if (!Utils.isFastDoubleClick()) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View customView = inflater.inflate(R.layout.judge_password, null);
			final Dialog dialog = new Dialog(this);
			// The dialog is shown before its content is set. With setCancelable(false), the back
			// key and outside taps do not close it; only the two buttons do.
			dialog.show();
			dialog.setContentView(customView);
			dialog.setCancelable(false);
			Window window = dialog.getWindow();
			// 设置透明背景
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.CENTER);

			final TextView showName = (TextView) customView.findViewById(R.id.show_username);
			// An empty or null name keeps the layout's default text.
			if (!TextUtils.isEmpty(userName)) {
				showName.setText(userName);
			}

			final EditText judgePsw = (EditText) customView.findViewById(R.id.judge_password);

			Button btn = (Button) customView.findViewById(R.id.judge_sure);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The typed text, possibly empty, is passed on unchanged. The dialog closes at
					// once while verification continues behind the progress spinner.
					judgePsw(judgePsw.getText().toString());
					dialog.dismiss();
					
				}
			});

			// 取消按钮
			Button btn_cancle = (Button) customView.findViewById(R.id.judge_cancel);
			btn_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	}


}
