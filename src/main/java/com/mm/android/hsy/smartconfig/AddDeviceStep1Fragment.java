/*
 * First step of the Wi-Fi setup flow. It marks step 1 on the "STEP" fragment and turns the last
 * five characters of the tip into a link that opens the tip dialog. Its next button checks that
 * Wi-Fi is enabled and connected, then opens the same dialog in proceed mode. One dialog instance
 * serves both uses; whether its OK button advances depends on prepareToNextStep having been
 * called.
 */
package com.mm.android.hsy.smartconfig;

import com.mm.android.hsy.ui.BaseFragmentActivity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public class AddDeviceStep1Fragment extends Fragment implements View.OnClickListener {
	
	private TextView step1_tip;

	private TextView next;
	/**
	 * Shared by the link and the next button. Its proceed flag is reset on every dismissal, so
	 * each use starts informational.
	 */
	AddDeviceStep1TipDialog mDialog = new AddDeviceStep1TipDialog();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step1, container, false);
		
		step1_tip = (TextView)mView.findViewById(R.id.step1_tip);
		next = (TextView)mView.findViewById(R.id.next);
		
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		next.setOnClickListener(this);
		
		// The "STEP" fragment shows the step indicator. If it is absent, the step number is just
		// not shown.
		Fragment mFragment = getFragmentManager().findFragmentByTag("STEP");
		if (mFragment != null && mFragment instanceof AddDeviceStepsFragment) {
			((AddDeviceStepsFragment) mFragment).setStep(1);
		}
		
		// The last five characters of the tip open the tip dialog
		MyURLSpan mMyURLSpan = new MyURLSpan("file:///android_asset/htmls/1.htm");
		String tip = getString(R.string.step1_tip);
		SpannableString ss = new SpannableString(tip);
		// The tip string needs at least five characters, or the span start index goes negative.
		// The link and the orange colour cover the same range.
		ss.setSpan(mMyURLSpan, tip.length() - 5, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lc_text_color_orange)), tip.length() - 5, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		step1_tip.setText(ss);
		step1_tip.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.step1_tip:
			mDialog.show(getFragmentManager(), AddDeviceStep1TipDialog.class.getName());
			break;
		case R.id.next:
			WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			
			WifiInfo mWifi = mWifiManager.getConnectionInfo();
			
			// Proceeding needs all three: Wi-Fi enabled, connection info present, and a non-empty
			// SSID. Otherwise the user is asked to connect first.
			if ((mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) 
					|| mWifi == null
					|| TextUtils.isEmpty(mWifi.getSSID())
					) {
				((BaseFragmentActivity)getActivity()).toast(R.string.step1_con_wifi);
			} else {
				// Arguments pass through the dialog to step 2. prepareToNextStep must come before
				// show, or OK only closes the dialog.
				mDialog.setArguments(getArguments());
				mDialog.prepareToNextStep();
				mDialog.show(getFragmentManager(), AddDeviceStep1TipDialog.class.getName());
			}
			break;
		default:
			break;
		}
	}
	
	private class MyURLSpan extends URLSpan {
		public MyURLSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			// Shown without prepareToNextStep, so OK here only dismisses and never advances.
			mDialog.show(getFragmentManager(), AddDeviceStep1TipDialog.class.getName());
		}
		
	}

}
