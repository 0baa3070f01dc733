/*
 * The wired camera-adding screen offers search, scan and manual serial entry, and hands each
 * choice to the hosting activity. It casts getActivity() to CameraAddActivity, so it must be
 * hosted there. Clicks are ignored whenever Utils.isFastDoubleClick returns true.
 */
package com.mm.android.hsy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraAddActivity;
import com.mm.android.hsy.util.Utils;

public class CameraAddWithWireFragment extends Fragment implements android.view.View.OnClickListener {

	private View mViewMain = null;
	private EditText mEditText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewMain = inflater.inflate(R.layout.fragment_adddevice_wire, null);
		inflaterView(mViewMain);
		return mViewMain;
	}
	
	
	private void inflaterView(View viewMain) {
		//搜索
		viewMain.findViewById(R.id.btn_search).setOnClickListener(this);
		
		viewMain.findViewById(R.id.btn_scan).setOnClickListener(this);
		
		viewMain.findViewById(R.id.btn_input).setOnClickListener(this);
		
		mEditText = (EditText) viewMain.findViewById(R.id.camera_add_serial_edit);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard from the serial field when the screen leaves the foreground.
		Utils.closeInputMethod(getActivity());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Drops the click before any routing, so one rapid double tap cannot add or open a screen
		// twice.
		if(Utils.isFastDoubleClick()){
			return;
		}
		
		switch (v.getId()) {
		case R.id.btn_search:
			((CameraAddActivity)getActivity()).toSearchFragment();
			break;
		case R.id.btn_scan:
			((CameraAddActivity)getActivity()).openScan();
			break;
		case R.id.btn_input:
			// Blank input is ignored. Otherwise the trimmed text is upper-cased, e.g. " ab12 "
			// becomes "AB12". The position -1 is passed because no grid item is involved.
			String text = mEditText.getText().toString().trim();
			if(!TextUtils.isEmpty(text)){
				((CameraAddActivity)getActivity()).addCamera(text.toUpperCase(), -1);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
}
