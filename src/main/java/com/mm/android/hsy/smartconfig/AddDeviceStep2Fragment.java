/*
 * Second setup step. It shows the connected network's SSID and looks up that network's scan
 * result. If the network offers neither WEP nor WPA, the password field is hidden. On next, a
 * password is required only while the field is visible. The SSID and password are then added to
 * the arguments and step 3 replaces this fragment.
 */
package com.mm.android.hsy.smartconfig;

import com.mm.android.hsy.ui.BaseFragmentActivity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.gzyd.R;

import java.util.List;
import java.util.Locale;

public class AddDeviceStep2Fragment extends Fragment implements View.OnClickListener {
	
	private TextView next;
	private EditText mEditText;
	private TextView ssid;
	
	private WifiInfo mWifiInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step2, container, false);
		
		next = (TextView)mView.findViewById(R.id.next);
		
		ssid = (TextView)mView.findViewById(R.id.ssid);
		
		mEditText = (EditText)mView.findViewById(R.id.wifi_pwd);
		
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		next.setOnClickListener(this);
		
		Fragment mFragment = getFragmentManager().findFragmentByTag("STEP");
		if (mFragment != null && mFragment instanceof AddDeviceStepsFragment) {
			((AddDeviceStepsFragment) mFragment).setStep(2);
		}
		
		WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		if (mWifiInfo != null) {
			// getSSID wraps names in quotes, so for example "\"home\"" is shown as home. The same
			// stripping is used when matching and when saving.
			ssid.setText(getString(R.string.step2_ssid, mWifiInfo.getSSID().replaceAll("\"", "")));
		}
		
		// Find the scan result of the connected network to check its security
		ScanResult mScanResult = null;
		if (mWifiInfo != null) {
			List<ScanResult> mList = mWifiManager.getScanResults();
			if (mList != null) {
				for (ScanResult mItem : mList) {
					// The first scan result with the same SSID is used. With no match, or no scan
					// list, the password field stays visible.
					if (mItem.SSID.replaceAll("\"", "").equals(mWifiInfo.getSSID().replaceAll("\"", ""))) {
						mScanResult = mItem;
						break;
					}
				}
			}
		}
		
		// Open networks need no password
		if (mScanResult != null) {
			String capabilities = mScanResult.capabilities.toUpperCase(Locale.US);
			// For example, "[WPA2-PSK-CCMP][ESS]" contains WPA and keeps the field, while "[ESS]"
			// matches neither and hides it.
			if ((capabilities.indexOf("WEP") != -1) || (capabilities.indexOf("WPA") != -1)) {
			} else {
				mEditText.setVisibility(View.GONE);
			} 
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next:
			// Only a visible field must be non-empty. A hidden field passes, and an empty password
			// is stored.
			if (mEditText.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEditText.getText().toString())) {
				((BaseFragmentActivity)getActivity()).toast(R.string.common_msg_pwd_modify_pwd_not_null);
			} else {
				AddDeviceStep3Fragment mAddDeviceStep3Fragment = new AddDeviceStep3Fragment();
	            // The fragment must have been given arguments. The same bundle gets SSID and
	            // SSID_PWD added and is handed to step 3.
	            Bundle args = getArguments();
	            args.putString("SSID", mWifiInfo.getSSID().replaceAll("\"", ""));
				args.putString("SSID_PWD", mEditText.getText().toString());
				mAddDeviceStep3Fragment.setArguments(args);
				getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep3Fragment).commit();
			}
			break;

		default:
			break;
		}
	}

}
