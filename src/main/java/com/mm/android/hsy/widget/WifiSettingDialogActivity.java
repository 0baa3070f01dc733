/*
 * Asks whether to set up a camera's Wi-Fi, with intent extras deciding which buttons appear. The
 * set Wi-Fi button opens CameraWifiActivity with the device code and closes this screen; continue
 * returns RESULT_OK and cancel returns RESULT_CANCELED. Without "isScan", continue is hidden and
 * cancel gets a different label; with it, "showWifi" decides whether the set Wi-Fi button shows.
 */
package com.mm.android.hsy.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraWifiActivity;

public class WifiSettingDialogActivity extends Activity {

    private String mDeviceCode;

    private boolean mIsScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device code is passed on to CameraWifiActivity as it is, null if the extra is
        // absent.
        mDeviceCode = getIntent().getStringExtra("deviceCode");
        mIsScan = getIntent().getBooleanExtra("isScan", false);
        boolean showWifi = getIntent().getBooleanExtra("showWifi", false);

        setContentView(R.layout.camera_add_wifi_setting);

        View wifiSetView = findViewById(R.id.camera_add_wifi_set);
        wifiSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWifiSettingDialog();
            }
        });

        View continueView = findViewById(R.id.camera_add_wifi_continue);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiSettingDialogActivity.this.setResult(RESULT_OK);
                exit();
            }
        });

        TextView cancleTv = (TextView) findViewById(R.id.camera_add_wifi_cancel);
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiSettingDialogActivity.this.setResult(RESULT_CANCELED);
                exit();
            }
        });

        // When not scanning, the set Wi-Fi option stays visible whatever showWifi says.
        if (!mIsScan) {
            continueView.setVisibility(View.GONE);
            cancleTv.setText(R.string.camera_add_set_wifi_no);
        } else {
            // showWifi 决定是否显示设置WiFi选项
            if (!showWifi)
                wifiSetView.setVisibility(View.GONE);
            else
                wifiSetView.setVisibility(View.VISIBLE);
        }
    }

    private void openWifiSettingDialog() {
        Intent i = new Intent();
        i.putExtra("deviceCode", mDeviceCode);
        i.setClass(getApplicationContext(), CameraWifiActivity.class);
        startActivity(i);
        // Finishing without setResult leaves the result as RESULT_CANCELED for a caller waiting on
        // it.
        exit();
    }

    private void exit() {
        this.finish();
    }
}
