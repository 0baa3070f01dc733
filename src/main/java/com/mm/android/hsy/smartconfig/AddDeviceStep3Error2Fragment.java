package com.mm.android.hsy.smartconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.gzyd.R;

/**
 * Error case "the Wi-Fi password was wrong": "again" goes back to step 2 to type the password
 * once more, with the same arguments.
 */
public class AddDeviceStep3Error2Fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step3_error2, container, false);
		mView.findViewById(R.id.again).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.again:
			AddDeviceStep2Fragment mAddDeviceStep2Fragment = new AddDeviceStep2Fragment();
			// Step 2 gets the flow's arguments back unchanged, so only the password has to be
			// typed again.
			mAddDeviceStep2Fragment.setArguments(getArguments());
			// Replaced without the back stack, so back does not return to this error screen.
			getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep2Fragment)
					.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

}
