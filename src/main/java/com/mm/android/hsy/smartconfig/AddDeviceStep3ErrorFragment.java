/*
 * Shows a step-three error screen with three clickable error entries. Each click swaps the
 * fragment in the fragment_comment container for a matching detail fragment, built fresh on every
 * click. The detail fragment gets this fragment's own argument bundle, so whatever the add-device
 * flow put there is passed on unchanged.
 */
package com.mm.android.hsy.smartconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.gzyd.R;

public class AddDeviceStep3ErrorFragment extends Fragment implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step3_error, container, false);
		// All three entries share this fragment as their listener, and onClick tells them apart by
		// view id, so a new entry needs both a listener here and a case there.
		mView.findViewById(R.id.step3_error1).setOnClickListener(this);
		mView.findViewById(R.id.step3_error2).setOnClickListener(this);
		mView.findViewById(R.id.step3_error3).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// An id with no case is ignored. The transactions are not added to the back stack, so Back
		// does not return to this list through the fragment manager.
		switch (v.getId()) {
		case R.id.step3_error1:
			AddDeviceStep3Error1Fragment mAddDeviceStep3Error1Fragment = new AddDeviceStep3Error1Fragment();
			// The same Bundle object is handed on rather than a new one, so the next screen sees
			// the same keys as this one.
			mAddDeviceStep3Error1Fragment.setArguments(getArguments());
			getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep3Error1Fragment)
					.commit();
			break;
		case R.id.step3_error2:
			AddDeviceStep3Error2Fragment mAddDeviceStep3Error2Fragment = new AddDeviceStep3Error2Fragment();
			mAddDeviceStep3Error2Fragment.setArguments(getArguments());
			getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep3Error2Fragment)
					.commit();
			break;
		case R.id.step3_error3:
			AddDeviceStep3Error3Fragment mAddDeviceStep3Error3Fragment = new AddDeviceStep3Error3Fragment();
			mAddDeviceStep3Error3Fragment.setArguments(getArguments());
			getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep3Error3Fragment)
					.commit();
			break;
		}

	}

}
