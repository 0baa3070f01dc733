/*
 * Collects a new password twice, checks it locally, and sends a reset request on a worker thread.
 * The request also carries the user name, phone number and auth code passed in the starting
 * Intent. Text watchers strip characters through Utils.passWordFilter as the user types, and both
 * focus loss and the modify button run validate on the fields. On a result code of 1 the worker
 * stores the new password in preferences, shows a toast and posts MODIFY_BACK to mHandler, which
 * sets RESULT_OK and exits half a second later. Every way out goes through exit(), which dismisses
 * the progress dialog and drops the worker via clear().
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.widget.DialogHelper;

public class PasswordModifyActivity extends BaseFragmentActivity {

    /**
     * Message code the worker posts after a successful reset; mHandler handles it on its own
     * thread by setting the result and closing the screen.
     */
    private static final int MODIFY_BACK = 101;
    private DialogHelper mDialogHelper;
    private EditText mNewPdText;
    private EditText mNewConfirmText;
    private String mUserName;
    private String mPhoneNum;
    private String mAuthCode;
    /**
     * Worker running the current reset request; null when none has been started or after
     * cancelThread() dropped it.
     */
    private Thread mThread;
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity,
     * the main thread; the worker only posts to it and never sets the activity result itself.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MODIFY_BACK:
                setResult(RESULT_OK);
                exit();
                break;
            default:
                break;
            }
        }   
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_modify);
        initData();
        initUI();
    }
    
    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }
    
    /**
     * Back goes through exit() so the progress dialog is dismissed and any running request is
     * released without waiting before finishing; a request already sent still completes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Reads the extras the caller must supply; a missing extra leaves the field null, and that
     * null is passed unchanged to resetPassword.
     */
    private void initData() {
        mDialogHelper = DialogHelper.instance();
        mPhoneNum = getIntent().getStringExtra("phone");
        mAuthCode = getIntent().getStringExtra("auth");
        mUserName = getIntent().getStringExtra("userName");
    }   
    
    private void initUI() {
        initTitle();
        mNewPdText = (EditText) this.findViewById(R.id.modify_password);
        mNewConfirmText = (EditText) this.findViewById(R.id.modify_password_confirm);
        
        mNewPdText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writing the filtered text back fires this listener again; the loop ends once the
                // filter returns the text unchanged.
                String pws = Utils.passWordFilter(s.toString());
                if (!pws.equals(s.toString())) {
                    mNewPdText.setText(pws);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Leaving the field checks it at once, so the error mark appears before the user reaches
        // the button.
        mNewPdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, boolean hasFocus) {
                if (!hasFocus) {
                    validate(mNewPdText);
                }
            }
        });
        
        mNewConfirmText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pws = Utils.passWordFilter(s.toString());
                if (!pws.equals(s.toString())) {
                    mNewConfirmText.setText(pws);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        mNewConfirmText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, boolean hasFocus) {
                if (!hasFocus) {
                    validate(mNewConfirmText);
                }
            }
        });
        View modify = findViewById(R.id.modify_btn);
        modify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm field is checked first, and && stops at the first failure, so the
                // user sees one toast at a time. A confirm text that matches a too-short password
                // passes the first call, and the short password is then caught by the second.
                if (validate(mNewConfirmText) && validate(mNewPdText)) {
                    resertPassWord();
                }
            }
        });
    }
    
    private void initTitle() {
        View left = findViewById(R.id.title_left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.resert_password);
    }
    
    /**
     * Checks only the field passed in, but reads both texts so the confirm check can compare them.
     * Each failure sets an error on the field, shows the same message as a toast and returns
     * false; an unknown view id counts as valid. Example: "abc 12" has length 6, so it passes the
     * length rule and then fails on the space.
     */
    private boolean validate(EditText view) {
        boolean ret = false;
        
        String newPd = mNewPdText.getText().toString();
        String conPd = mNewConfirmText.getText().toString();
        
        switch (view.getId()) {
        case R.id.modify_password:
            if (newPd.length() <= 0) {
                mNewPdText.setError(getString(R.string.RC_account_enter_password));
                DialogHelper.instance().showToast(PasswordModifyActivity.this, R.string.RC_account_enter_password);
            } else if (newPd.length() < 6) {
                mNewPdText.setError(getString(R.string.common_msg_pwd_modify_low_safe));
                DialogHelper.instance().showToast(PasswordModifyActivity.this, R.string.common_msg_pwd_modify_low_safe);
            } else if (newPd.contains(" ")) {
                mNewPdText.setError(getString(R.string.common_msg_pwd_contine_null));
                DialogHelper.instance().showToast(PasswordModifyActivity.this, R.string.common_msg_pwd_contine_null);
            } else {
                return true;
            }
            break;
            
        case R.id.modify_password_confirm:
            if (conPd.contains(" ")) {
                mNewConfirmText.setError(getString(R.string.common_msg_pwd_contine_null));
                DialogHelper.instance().showToast(PasswordModifyActivity.this, R.string.common_msg_pwd_contine_null);
            } else if (!newPd.equals(conPd)) {
                mNewConfirmText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
                DialogHelper.instance().showToast(PasswordModifyActivity.this, R.string.common_msg_pwd_modify_dif_pwd);
            } else {
                return true;
            }
            break;
            
        default:
            return true;
        }
        
        return ret;
    }
    
    /**
     * Interrupts the worker and drops it without waiting, so the caller is never blocked by the
     * request.
     */
    private void cancelThread() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
    
    private void resertPassWord() {
        // Ignores a click while a request is still running. A finished thread is dropped before
        // a new one is started.
        if (mThread == null || !mThread.isAlive()) {
            cancelThread();
            // When the progress dialog cannot be shown, no request is sent and the click does
            // nothing.
            boolean show = mDialogHelper.showProgressDialog(this, false);
            if (show) {
                // Read on the main thread before the worker starts, so the worker never touches
                // the views; the trimmed text is both sent and saved.
                final String newPd = mNewPdText.getText().toString().trim();
                mThread = new Thread() {
                    public void run() {
                        int methodRet = WebServiceHelper.getInstance().resetPassword(mUserName, mPhoneNum, newPd, mAuthCode);
                        DialogHelper.instance().dismissProgressDialog();
                        // 1 is the success code; MsgHelper turns any other value into a message
                        // for the toast.
                        if (methodRet == 1) {
                            PreferencesHelper.getInstance(PasswordModifyActivity.this).saveNewPassword(newPd);
                            DialogHelper.instance().showToast(PasswordModifyActivity.this, R.string.resert_password_success);
                            // The 500 ms delay lets the success toast appear before the activity
                            // closes.
                            mHandler.sendEmptyMessageDelayed(MODIFY_BACK, 500);
                        } else {
                            DialogHelper.instance().showToast(PasswordModifyActivity.this, MsgHelper.instance().getServiceMsg(methodRet));
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    /**
     * Called from both exit() and onDestroy(), so it may run twice. After the first call, mThread
     * is null and the interrupt is skipped.
     */
    private void clear() {
        DialogHelper.instance().dismissProgressDialog();
        cancelThread();
        mDialogHelper = null;
    }
    
    /**
     * The only path here that finishes the activity; it is used by the back key, the title button
     * and the success message.
     */
    private void exit() {
        clear();
        finish();
    }
}
