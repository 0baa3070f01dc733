/*
 * Dialog-style activity that collects a Wi-Fi password and, when an "authList" string array is
 * passed, an authentication mode chosen from a spinner. The intent extras read in initData shape
 * the UI that initUI builds: the spinner shows only when a list is given, and "noPassword" hides
 * the password field and changes the title. Confirm returns "password", "index" and the caller's
 * "position" unchanged with RESULT_OK; cancel returns RESULT_CANCELED with no data.
 */
package com.mm.android.hsy.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public class WifiPdDialog extends Activity {
    private String[] mAuthList;

    private int mPosition;

    private ArrayAdapter<?> mAuthAdapter;

    private Spinner mAuthSpinner;

    private EditText mAuthEdit;

    private TextView mTitleView;

    private boolean mNoPassWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_wifi_dialog);
        // initData must run before initUI, which reads the fields it fills.
        initData();
        initUI();
    }

    private void initData() {
        mAuthList = getIntent().getStringArrayExtra("authList");
        mPosition = getIntent().getIntExtra("position", 0);
        mNoPassWord = getIntent().getBooleanExtra("noPassword", false);
    }

    private void initUI() {

        mTitleView = (TextView) this.findViewById(R.id.scan_dia_title);
        mAuthSpinner = (Spinner) this.findViewById(R.id.spinner_AuthMode);
        // Hidden by default and shown only when a list was supplied.
        mAuthSpinner.setVisibility(View.GONE);
        if (mAuthList != null) {
            mAuthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    mAuthList);
            mAuthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mAuthSpinner.setAdapter(mAuthAdapter);
            mAuthSpinner.setVisibility(View.VISIBLE);
        }
        mAuthEdit = (EditText) this.findViewById(R.id.scan_dia_result);
        if (mNoPassWord) {
            // Clearing the hidden field makes confirm return an empty password.
            mAuthEdit.setText("");
            mAuthEdit.setVisibility(View.GONE);
            mTitleView.setText("请连接wifi");
        }
        View okBtn = this.findViewById(R.id.scan_dia_go_on);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Leading and trailing whitespace is trimmed from the password before it is
                // returned.
                String password = mAuthEdit.getText().toString().trim();
                i.putExtra("password", password);
                // Without a list, index stays 0.
                int index = 0;
                if (mAuthList != null) {
                    index = mAuthSpinner.getSelectedItemPosition();
                }
                i.putExtra("index", index);
                i.putExtra("position", mPosition);
                WifiPdDialog.this.setResult(RESULT_OK, i);
                exit();
            }
        });
        View cancelBtn = this.findViewById(R.id.scan_dia_finish);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiPdDialog.this.setResult(RESULT_CANCELED);
                exit();
            }
        });
    }

    private void exit() {
        this.finish();
    }
}
