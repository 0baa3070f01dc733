/*
 * Final screen of the add-device flow. On creation it finds the step indicator fragment by its tag
 * and marks all four steps done. Its only control closes the hosting activity, which ends the
 * flow.
 */
package com.mm.android.hsy.smartconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.gzyd.R;

public class AddDeviceStep4Fragment extends Fragment implements View.OnClickListener {
	private View done;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step4, container, false);
		// The view is kept in a field because the listener is attached later, in onViewCreated,
		// after onCreateView has returned.
		done = mView.findViewById(R.id.done);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		done.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before this fragment has a view, but setStep also needs the indicator's own
		// views to exist already. If no fragment has the tag, or it is another type, the indicator
		// is left unchanged.
		Fragment mFragment = getActivity().getSupportFragmentManager().findFragmentByTag(AddDeviceStepsFragment.TAG);
		if (null != mFragment) {
			if (mFragment instanceof AddDeviceStepsFragment) {
				((AddDeviceStepsFragment) mFragment).setStep(4);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			// Finishing the activity rather than popping a fragment ends the whole flow at once.
			getActivity().finish();
			break;

		default:
			break;
		}
	}

}
