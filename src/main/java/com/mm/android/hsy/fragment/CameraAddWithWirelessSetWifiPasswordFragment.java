/*
 * Asks for the password of the router network chosen in the previous step. The SSID is read in
 * onCreate from the ScanResult in the arguments and shown as a label. On Connect, a non-empty
 * password is added to that same bundle before CameraAddActivity moves to the configuration step.
 */
package com.mm.android.hsy.fragment;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraAddActivity;
import com.mm.android.hsy.util.Utils;

public class CameraAddWithWirelessSetWifiPasswordFragment extends Fragment implements View.OnClickListener{

	private View mViewMain; 

	/**
	 * Copied once at creation and shown as the label.
	 */
	private String mSSid;

	private EditText mEditPassword;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The set-Wi‑Fi step stores this ScanResult before it navigates here; without it, reading
		// SSID would throw.
		ScanResult result = getArguments().getParcelable(CameraAddActivity.KEY_PARAWIFIINFO);
		mSSid = result.SSID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewMain = inflater.inflate(R.layout.fragment_adddevice_wireless_setwifipassword, null);
		inflaterView(mViewMain);
		return mViewMain;
	}

	private void inflaterView(View viewMain) {
		viewMain.findViewById(R.id.btn_connect).setOnClickListener(this);

		((TextView) viewMain.findViewById(R.id.txt_wifiname)).setText(mSSid);
		mEditPassword = (EditText) viewMain.findViewById(R.id.edit_ps);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each pause closes the keyboard and empties the field, so returning shows a blank
		// password. A value already stored in the arguments stays there.
		Utils.closeInputMethod(getActivity());
		mEditPassword.getText().clear();
	}
	@Override
	public void onClick(View v) {
		// Repeated taps in quick succession are ignored, so the next step is opened only once.
		if(Utils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_connect:{
			String password = mEditPassword.getText().toString();
			// An empty password is ignored without any message, so the user stays on this screen.
			if(password.length() == 0){
				return;
			}
			// Writes into the shared arguments bundle that carries the network choice, so the
			// configuration step receives both.
			getArguments().putString(CameraAddActivity.KEY_PASSWORD, password);
			((CameraAddActivity)getActivity()).toConfigFragment(getArguments());
		}
		break;
		default:
			break;
		}
	}
}
