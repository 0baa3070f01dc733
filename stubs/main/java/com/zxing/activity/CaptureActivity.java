/*
 * Stand-in for the zxing scan screen of the app (com.zxing.activity.CaptureActivity, not served by
 * any registry; the phone's camera is a device). The screen is the stand-in camera, CameraPreview:
 * the code it "sees" is typed into its field and OK decodes it.
 * Started for a result (adding a camera), it gives the code back in the "deviceCode" extra.
 * Started with "isFindDevice" (More tab), it finds the scanned camera among the account's cameras
 * and offers its Wi-Fi setting (WifiSettingDialogActivity with "isScan"); "continue" there scans
 * the next code, anything else ends the scan.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.WifiSettingDialogActivity;
import com.zxing.camera.CameraPreview;

public class CaptureActivity extends Activity implements CameraPreview.OnDecodeListener {

	private static final int FOUND_DEVICE = 1;

	private CameraPreview mPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreview = new CameraPreview(this);
		mPreview.setOnDecodeListener(this);
		setContentView(mPreview);
	}

	@Override
	public void onDecode(String code) {
		if (!getIntent().getBooleanExtra("isFindDevice", false)) {
			Intent data = new Intent();
			data.putExtra("deviceCode", code);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		DeviceInfo device = UserInfoHelper.getInstance().getDevice(code);
		if (device == null) {
			Toast.makeText(this, R.string.service_error_DeviceNotExists, Toast.LENGTH_SHORT).show();
			mPreview.restartDecode();
			return;
		}
		Intent i = new Intent(this, WifiSettingDialogActivity.class);
		i.putExtra("deviceCode", code);
		i.putExtra("isScan", true);
		i.putExtra("showWifi", device.hasWifi);
		startActivityForResult(i, FOUND_DEVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FOUND_DEVICE) {
			if (resultCode == RESULT_OK) {
				mPreview.restartDecode();
			} else {
				finish();
			}
		}
	}
}
