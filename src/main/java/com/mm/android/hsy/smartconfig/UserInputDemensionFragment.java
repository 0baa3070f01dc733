/*
 * Lets the user type a device code by hand in place of scanning. The host activity must be
 * AddDevice4V102000. This fragment turns on that activity's confirm control when shown and turns
 * its light item back on when destroyed. The activity reads the text through getCode. An empty
 * field is flagged with a right-hand icon when focus leaves it or when getCode finds it empty, and
 * typing clears the icon.
 */
package com.mm.android.hsy.smartconfig;

import com.mm.android.hsy.ui.BaseFragmentActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mm.android.gzyd.R;

public class UserInputDemensionFragment extends Fragment {
	private EditText editText;
	private Drawable mEditDrawableRight;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bounds are set once here because setCompoundDrawables draws nothing without them.
		mEditDrawableRight = getResources().getDrawable(R.drawable.camera_2);
		mEditDrawableRight.setBounds(0, 0, mEditDrawableRight.getIntrinsicWidth(), mEditDrawableRight
				.getIntrinsicHeight());
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editText.setCompoundDrawables(null, null, null, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The empty marker is only added on losing focus, so an empty field being edited
				// shows no icon.
				if (hasFocus == false) {
					if (TextUtils.isEmpty(editText.getText().toString())) {
						editText.setCompoundDrawables(null, null, mEditDrawableRight, null);
					}
				}
				
			}
		});
		((AddDevice4V102000) getActivity()).showSure(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_userinput_dem, container, false);
		editText = (EditText) mView.findViewById(R.id.user_input_code);
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((AddDevice4V102000) getActivity()).showLightItem(true);
		// The keyboard is hidden using the edit field's window token, so the soft keyboard does
		// not stay open after the fragment is gone.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Returns the raw text even when it is empty; the toast and icon only inform the user, so
	 * callers must test for an empty string themselves. The cast requires the host to extend
	 * BaseFragmentActivity.
	 */
	public String getCode() {
		
		
		if (TextUtils.isEmpty(editText.getText().toString())) {
			editText.setCompoundDrawables(null, null, mEditDrawableRight, null);
			((BaseFragmentActivity)getActivity()).toast(R.string.ca_serial_not_null);
		}
		
		return editText.getText().toString();
	}
}
