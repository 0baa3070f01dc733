/*
 * Runs the second registration screen: it collects a user name, password, confirmation and a phone
 * number (or an email address when the device language is English), and checks each field when it
 * loses focus. The complete button re-checks every field and then sends the registration on a
 * background thread. Name and phone checks also ask the web service, on a worker thread, whether
 * the value is already taken; workers reach the UI only by posting codes to mHandler. clear() must
 * run before the screen goes away, because it drops queued messages and nulls mDialogHelper, which
 * makes mHandler ignore late replies.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.RegisterData;
import com.mm.android.hsy.widget.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterTwoActivity extends BaseFragmentActivity {
    /**
     * Codes posted to mHandler by worker threads and AuthTimerTask; clear() removes any that are
     * still queued.
     */
    private static final int REFRESH_GET_AUTH = 100;
    private static final int CHECK_PHONE = 101;
    private static final int CHECK_NAME = 102;
    private static final int TIMEOUT = 103;

    private EditText mUserName;
    private EditText mPassword;
    private EditText mConfirm;
    private EditText mPhoneNum;

    /**
     * Trimmed phone or email text, rewritten by every phone validation and by the registration
     * thread; the phone checker reads this field when it runs, not when it was started.
     */
    private String mPhoneStr;
    /**
     * Sent as the auth code field of the registration request.
     */
    private String mAuthStr;
    /**
     * Most recent background thread, either an existence check or the registration. A new check
     * starts only when this is null or finished, so at most one check started here runs at a time;
     * register() replaces it without that test.
     */
    private Thread mThread;
    /**
     * Set in initData and nulled in clear(); mHandler treats null as a sign that the screen is
     * being torn down.
     */
    private DialogHelper mDialogHelper;

    /**
     * Timer that runs mTimerTask once per second; cancelTask() stops both.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so these cases may touch views even though the messages come from worker threads.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mDialogHelper == null) {
                return;
            }
            switch (msg.what) {
            case REFRESH_GET_AUTH:
                int last = msg.arg1;
                break;
            // The phone checker got code 1001 from the service.
            case CHECK_PHONE:
                mPhoneNum.setError(getString(R.string.service_error_PhoneAlreadyRegisted));
                mDialogHelper.dismissProgressDialog();
                break;
            // The name checker got code 1005 from the service.
            case CHECK_NAME:
                mUserName.setError(getString(R.string.service_error_AccountAlreadyExists));
                mDialogHelper.dismissProgressDialog();
                break;
            // Either checker got -1 from the service.
            case TIMEOUT:
                mDialogHelper.showToast(RegisterTwoActivity.this, R.string.common_msg_request_timeout);
                mDialogHelper.dismissProgressDialog();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step2);
        // Resizes the window when the keyboard opens instead of panning it, and keeps the keyboard
        // closed when the screen first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops workers' messages and the timer before the activity itself is torn down.
        clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back goes through exit() so threads, timer, dialog and queued messages are cleared
        // before finishing; returning true stops the default back handling. Unlike the title
        // button, this path sets no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        mDialogHelper = DialogHelper.instance();
    }

    private void initUI() {
        initTitle();

        mUserName = (EditText) findViewById(R.id.register_user);
        // Each field is checked as the user leaves it; the name and phone checks may also start a
        // server lookup.
        mUserName.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateName();
                }
            }
        });

        mPassword = (EditText) findViewById(R.id.register_password);
        mPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePassword();
                }
            }
        });

        // If the filter removed characters, setText swaps in the filtered text; that fires this
        // method again, but the text is now already filtered, so the strings match and the loop
        // ends.
        mPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tmp = Utils.passWordFilter(s.toString());
                if (!tmp.equals(s.toString())) {
                    mPassword.setText(tmp);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mConfirm = (EditText) findViewById(R.id.register_pd_confirm);
        mConfirm.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateConfirm();
                }
            }
        });
        mConfirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tmp = Utils.passWordFilter(s.toString());
                if (!tmp.equals(s.toString())) {
                    mConfirm.setText(tmp);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPhoneNum = (EditText) findViewById(R.id.register_phone);

        // In English the field takes an email address of at most 32 characters; setFilters
        // replaces any filters set by the layout. Phone-format checks elsewhere are skipped in
        // this mode.
        if (Utils.isEnglishLanguage(this)) {
            mPhoneNum.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mPhoneNum.setHint(R.string.register_user_email);
            InputFilter lengthFilter = new InputFilter.LengthFilter(32);
            mPhoneNum.setFilters(new InputFilter[] { lengthFilter });
        }

        mPhoneNum.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePhoneNum();
                }
            }
        });

        View register = findViewById(R.id.register_complete);
        register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // validate() shows only the first failing rule's error, and registration is sent
                // only when all rules pass.
                if (validate()) {
                    register();
                }
            }
        });
    }

    private void initTitle() {
        View left = findViewById(R.id.title_left);
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_FIRST_USER tells the caller the user left through the title button.
                setResult(RESULT_FIRST_USER);
                exit();
            }
        });

        TextView text = (TextView) findViewById(R.id.title_center);
        text.setText(R.string.login_register);
    }

    private boolean validate() {
        // The && short-circuits, so validatePhone runs only after validateUser has passed.
        return validateUser() && validatePhone();
    }

    /**
     * Rules run in order: empty, contains a space, rejected by checkInput, shorter than 4
     * characters. Example: a name that passes checkInput but has 3 characters gets the too-short
     * error. Returns true once these local rules pass; the server's answer arrives later as
     * CHECK_NAME and never changes this return value.
     */
    private boolean validateName() {
        boolean pass = false;
        mUserName.setError(null);
        String name = mUserName.getText().toString();
        if (name.length() == 0) {
            mUserName.setError(getString(R.string.login_username_null));
            DialogHelper.instance().showToast(this, R.string.login_username_null);
        } else if (name.contains(" ")) {
            mUserName.setError(getString(R.string.common_msg_pwd_contine_null));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_contine_null);
        } else {
            boolean check = Utils.checkInput(name);
            if (!check) {
                mUserName.setError(getString(R.string.register_username_invalidate));
                DialogHelper.instance().showToast(this, R.string.register_username_invalidate);
            } else if (name.length() < 4) {
                mUserName.setError(getString(R.string.register_username_short));
                DialogHelper.instance().showToast(this, R.string.register_username_short);
            } else {
                // If another thread is still alive, no server check is started, but the name still
                // passes.
                if (mThread == null || !mThread.isAlive()) {
                    // Here mThread is null or has finished; this clears the old reference before
                    // it is replaced.
                    cancelThread();
                    mThread = new Thread() {
                        public void run() {
                            // Rereads the field when the thread runs, so it checks the current
                            // text.
                            String name = mUserName.getText().toString();
                            int code = WebServiceHelper.getInstance().isAccountExists(name);
                            // Codes other than -1 and 1005 post nothing and leave the field
                            // unmarked.
                            if (code == -1) {
                                mHandler.sendEmptyMessage(TIMEOUT);
                            } else if (code == 1005) {
                                mHandler.sendEmptyMessage(CHECK_NAME);
                            }
                        }
                    };

                    mThread.start();
                }
                pass = true;
            }
        }
        return pass;
    }

    /**
     * Rules run in order: empty, contains a space, shorter than 6. Example: "abc def" gets the
     * space error, while "abc" gets the too-weak error.
     */
    private boolean validatePassword() {
        boolean pass = false;
        mPassword.setError(null);
        String pd = mPassword.getText().toString();
        if (pd == null || pd.length() == 0) {
            mPassword.setError(getString(R.string.common_msg_pwd_modify_pwd_not_null));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_pwd_not_null);
            return pass;
        }
        if (pd.contains(" ")) {
            mPassword.setError(getString(R.string.common_msg_pwd_contine_null));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_contine_null);
            return pass;
        } else if (pd == null || pd.length() < 6) {
            mPassword.setError(getString(R.string.common_msg_pwd_modify_low_safe));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_low_safe);
            return pass;
        }
        pass = true;

        return pass;
    }
    /**
     * Checks only spaces and an exact match with the password field, so a confirmation that is
     * empty passes when the password is empty too.
     */
    private boolean validateConfirm() {
        boolean pass = false;
        mConfirm.setError(null);
        String pd = mPassword.getText().toString();
        String cfm = mConfirm.getText().toString();
        if (cfm.contains(" ")) {
            mConfirm.setError(getString(R.string.common_msg_pwd_contine_null));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_contine_null);
            return pass;
        }
        if (!pd.equals(cfm)) {
            mConfirm.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_dif_pwd);
            return pass;
        }
        pass = true;

        return pass;
    }

    /**
     * In English any text passes, yet the existence lookup still runs. Otherwise the trimmed text
     * needs at least 11 characters and must pass checkPhone; a 10-digit number fails on length
     * before checkPhone is called.
     */
    private boolean validatePhoneNum() {
        boolean pass = false;
        mPhoneNum.setError(null);
        mPhoneStr = mPhoneNum.getText().toString().trim();

        if (Utils.isEnglishLanguage(this) || (mPhoneStr.length() >= 11 && Utils.checkPhone(mPhoneStr))) {
            pass = true;
        } else {
            mPhoneNum.setError(getText(R.string.register_phone_error));
            DialogHelper.instance().showToast(this, R.string.register_phone_error);
            return pass;
        }

        // Same gate as the name check: skipped while another thread is alive.
        if (mThread == null || !mThread.isAlive()) {
            cancelThread();
            mThread = new Thread() {

                public void run() {
                    // Reads the shared mPhoneStr at run time, so a later validation may change the
                    // value that gets looked up.
                    int code = WebServiceHelper.getInstance().isPhoneNumberExists(mPhoneStr);
                    if (code == -1) {
                        mHandler.sendEmptyMessage(TIMEOUT);
                    } else if (code == 1001) {
                        mHandler.sendEmptyMessage(CHECK_PHONE);
                    }
                }
            };

            mThread.start();
        }

        return pass;
    }

    /**
     * Full check used on submit: name rules (which may start a name lookup), then spaces in
     * password and confirmation, then password empty or short, then the match, then phone format.
     * It starts no phone lookup. Only the first failing rule sets an error.
     */
    private boolean validateUser() {
        boolean pass = false;
        boolean result = validateName();
        if (!result) {
            return pass;
        }
        String pd = mPassword.getText().toString();
        String cfm = mConfirm.getText().toString();

        // Spaces are checked before length, so "ab c" shows the space error rather than the
        // too-weak error.
        if (pd.contains(" ")) {
            mPassword.setError(getString(R.string.common_msg_pwd_contine_null));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_contine_null);
            return pass;
        }
        if (cfm.contains(" ")) {
            mConfirm.setError(getString(R.string.common_msg_pwd_contine_null));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_contine_null);
            return pass;
        }
        if (pd == null || pd.length() == 0) {
            mPassword.setError(getString(R.string.common_msg_pwd_modify_pwd_not_null));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_pwd_not_null);
        } else if (pd == null || pd.length() < 6) {
            mPassword.setError(getString(R.string.common_msg_pwd_modify_low_safe));
            DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_low_safe);
        } else {

            if (!pd.equals(cfm)) {
                mConfirm.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
                DialogHelper.instance().showToast(this, R.string.common_msg_pwd_modify_dif_pwd);
            } else {
                // Phone format is checked here as well, with the same rule validatePhone applies
                // next.
                mPhoneStr = mPhoneNum.getText().toString().trim();

                if (Utils.isEnglishLanguage(this) || (mPhoneStr.length() >= 11 && Utils.checkPhone(mPhoneStr))) {
                    pass = true;
                } else {
                    mPhoneNum.setError(getText(R.string.register_phone_error));
                    DialogHelper.instance().showToast(this, R.string.register_phone_error);
                    return pass;
                }
            }
        }

        return pass;
    }

    /**
     * Same format rule as validatePhoneNum, but it starts no lookup and does not clear an earlier
     * error on the field.
     */
    private boolean validatePhone() {
        boolean pass = false;
        mPhoneStr = mPhoneNum.getText().toString().trim();

        if (Utils.isEnglishLanguage(this) || (mPhoneStr.length() >= 11 && Utils.checkPhone(mPhoneStr))) {
            pass = true;
        } else {
            mPhoneNum.setError(getText(R.string.register_phone_error));
            DialogHelper.instance().showToast(this, R.string.register_phone_error);
            return pass;
        }
        return pass;
    }

    private void cancelThread() {
        if (mThread != null) {
            // The reference is dropped without waiting, so the calling thread never blocks on a
            // network call; a thread still running finishes on its own.
            mThread = null;
        }
    }

    private void exit() {
        clear();
        finish();
    }

    /**
     * Called by exit() and again by onDestroy(); cancelThread and cancelTask test for null, so the
     * second call finds nothing there to cancel.
     */
    private void clear() {
        cancelThread();
        cancelTask();
        DialogHelper.instance().dismissProgressDialog();
        // After this, mHandler drops any late message from a checker thread still running.
        mDialogHelper = null;
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_GET_AUTH);
            mHandler.removeMessages(CHECK_PHONE);
            mHandler.removeMessages(CHECK_NAME);
            mHandler.removeMessages(TIMEOUT);
        }
    }

    /**
     * Sends nothing unless showProgressDialog returns true. The worker builds the request from
     * trimmed field text; a return of 1 shows success and exits after 1000 ms, and any other code
     * is turned into a message by MsgHelper.
     */
    private void register() {
        boolean result = mDialogHelper.showProgressDialog(this, false);
        if (result) {
            mThread = new Thread() {

                public void run() {
                    mPhoneStr = mPhoneNum.getText().toString().trim();
                    RegisterData param = new RegisterData();
                    param.userName = mUserName.getText().toString().trim();
                    param.password = mPassword.getText().toString().trim();
                    param.phoneNumber = mPhoneStr;
                    param.authCode = mAuthStr;
                    int ret = WebServiceHelper.getInstance().register(param);

                    DialogHelper.instance().dismissProgressDialog();
                    if (ret == 1) {
                        DialogHelper.instance().showToast(RegisterTwoActivity.this, R.string.register_success);
                        // Posting through mHandler runs exit() on the main thread rather than on
                        // this worker.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exit();
                            }
                        }, 1000);
                    } else {
                        DialogHelper.instance().showToast(RegisterTwoActivity.this, MsgHelper.instance().getServiceMsg(ret));
                    }
                }

            };
            mThread.start();
        }
    }

    /**
     * Any earlier task is cancelled first; the new one runs at once and then every 1000 ms, so
     * arg1 goes 59, 58, and so on.
     */
    private void startTask() {
        cancelTask();

        mTimerTask = new AuthTimerTask();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    /**
     * The timer is cancelled and dropped only when cancel() reports the task was still scheduled;
     * the task reference is dropped in every case.
     */
    private void cancelTask() {
        if (mTimerTask != null) {
            boolean canClear = mTimerTask.cancel();
            if (canClear) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
            mTimerTask = null;
        }
    }

    /**
     * Runs on the Timer's own thread and reaches the UI only through mHandler. Seconds is
     * decremented before sending, so the first message carries 59.
     */
    private class AuthTimerTask extends TimerTask {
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
