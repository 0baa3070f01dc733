/*
 * Retry screen after a failed add. Its "again" view restarts the waiting fragment, and its
 * "again_head" view returns to step 1. Both pass on this fragment's arguments and replace the
 * fragment_comment container.
 */
package com.mm.android.hsy.smartconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public class AddDeviceStep3Error3Step2Fragment extends Fragment implements
		View.OnClickListener {

	private TextView mAgain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_adddevice_step3_error3,
				container, false);

		mAgain = (TextView) mView.findViewById(R.id.again);
		mView.findViewById(R.id.again_head).setOnClickListener(this);
		
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAgain.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Fragment fragment = null;
		switch (view.getId()) {
		case R.id.again:
			fragment = new AddDeviceStep3Error3Fragment();
			fragment.setArguments(getArguments());
			break;
		case R.id.again_head:
			fragment = new AddDeviceStep1Fragment();
			fragment.setArguments(getArguments());
			break;
		default:
			break;
		}
		
		// Only the two views wired above use this listener, so fragment is always set by the time
		// the transaction runs.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_comment, fragment).commitAllowingStateLoss();
	}

}
