package com.mm.android.hsy.smartconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.gzyd.R;

/**
 * Error case "the light does not blink": tells how to reset the camera, and "again_head" starts
 * the flow over at step 1 with the same arguments.
 */
public class AddDeviceStep3Error1Fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step3_error1, container, false);
		mView.findViewById(R.id.again_head).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.again_head:
			AddDeviceStep1Fragment mAddDeviceStep1Fragment = new AddDeviceStep1Fragment();
			// The flow's arguments pass on unchanged, so step 1 starts again with what it had
			// before.
			mAddDeviceStep1Fragment.setArguments(getArguments());
			// commitAllowingStateLoss lets the switch happen even after the activity saved its
			// state, without throwing.
			getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep1Fragment)
					.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

}
