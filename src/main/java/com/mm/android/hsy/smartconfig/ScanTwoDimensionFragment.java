package com.mm.android.hsy.smartconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.gzyd.R;
import com.zxing.camera.CameraPreview;

/**
 * First screen of the add flow: scans the camera's QR code and hands the code to
 * AddDevice4V102000.checkCode; "user_input" switches to typing the code by hand (on the back
 * stack, so back returns here). Its host activity must be AddDevice4V102000.
 */
public class ScanTwoDimensionFragment extends Fragment implements View.OnClickListener,
		CameraPreview.OnDecodeListener {

	private CameraPreview mPreview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_scan_two_dimen, container, false);
		mPreview = (CameraPreview) mView.findViewById(R.id.capture_preview);
		mPreview.setOnDecodeListener(this);
		mView.findViewById(R.id.user_input).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The casts in this class need AddDevice4V102000 as host; any other activity throws
		// ClassCastException.
		super.onViewCreated(view, savedInstanceState);
		((AddDevice4V102000) getActivity()).showLightItem(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera closes with the screen, and the torch with it.
		mPreview.light(false);
		((AddDevice4V102000) getActivity()).showLight(false);
	}

	@Override
	public void onDecode(String code) {
		handleDecode(code);
	}

	/**
	 * The code goes on exactly as read; the activity decides whether it is accepted.
	 */
	public void handleDecode(String decode) {
		((AddDevice4V102000) getActivity()).checkCode(decode);
	}

	/**
	 * Scans again after a code the server did not accept.
	 */
	public void restartPreviewAndDecode() {
		mPreview.restartDecode();
	}

	public boolean light(boolean on) {
		return mPreview.light(on);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_input:
			// On the back stack, so back returns to scanning; onPause turns the torch off as the
			// scanner leaves.
			getFragmentManager().beginTransaction()
					.replace(R.id.comment, new UserInputDemensionFragment())
					.addToBackStack(null).commit();
			break;
		default:
			break;
		}
	}
}
