/*
 * Shows the service declaration page from the app's assets in a WebView, using the English page
 * when Utils.isEnglishLanguage says so. Started normally, it is the first registration step: the
 * agree button opens RegisterTwoActivity and this screen finishes. With the "isAbout" extra set to
 * true, the same page is shown for reading only, with the agree button hidden and the about title.
 */
package com.mm.android.hsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.Utils;

public class RegisterOneActivity extends BaseFragmentActivity {

    private static final String URL = "file:///android_asset/htmls/declare.html";
    private static final String URL_EN = "file:///android_asset/htmls/declare_en.html";

    private WebView mWebview = null;
    /**
     * Set from the "isAbout" extra in onCreate before initUI, which reads it.
     */
    private boolean mIsAbout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step1);
        mIsAbout = getIntent().getBooleanExtra("isAbout", false);
        initUI();
    }
    
    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    private void initUI() {
        initTitle();
        mWebview = (WebView) findViewById(R.id.register_step1_declare);
        if (Utils.isEnglishLanguage(this)) {
            mWebview.loadUrl(URL_EN);
        } else {
            mWebview.loadUrl(URL);
        }
        View agree = findViewById(R.id.register_step1_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openStepTwo();
            }
        });
        
        if (mIsAbout) {
            agree.setVisibility(View.GONE);
        }
    }
    
    private void initTitle() {
        final View left = findViewById(R.id.title_left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit();
            }
        });
        
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.login_register);
        if (mIsAbout) {
            // Replaces the register title set just above when the page is opened for reading only.
            title.setText(R.string.about_declare);
        }
    }

    private void exit() {
        clear();
        this.finish();
    }
    
    /**
     * Hides the WebView and drops the reference; thanks to the null check, later calls from exit,
     * openStepTwo or onDestroy do nothing.
     */
    private void clear() {
        if (mWebview != null) {
            mWebview.setVisibility(View.GONE);
            mWebview = null;
        }
    }
    
    private void openStepTwo() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RegisterTwoActivity.class);
        startActivity(intent);
        // Finishing here means Back from step two does not return to the declaration.
        clear();
        finish();
    }
}
