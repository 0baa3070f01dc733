/*
 * Stand-in for the phone's camera preview and the zxing QR decoder behind it (not served by any
 * registry; the camera is a device). What the camera "sees" is the text in this view's field
 * (child 0, an EditText); its OK button (child 1) decodes it: the text goes to the listener as a
 * decoded code. After a code the decoder waits, as zxing's does, until restartDecode(). The torch
 * is the phone's camera flash: light() fails on a phone without one.
 */
package com.zxing.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CameraPreview extends LinearLayout {

	public interface OnDecodeListener {
		void onDecode(String code);
	}

	private final EditText mSeen;
	private OnDecodeListener mListener;
	private boolean mDecoding = true;

	public CameraPreview(Context context) {
		this(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSeen = new EditText(context);
		mSeen.setSingleLine(true);
		mSeen.setHint("Code the camera sees");
		addView(mSeen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				decode();
			}
		});
		addView(ok, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnDecodeListener(OnDecodeListener listener) {
		mListener = listener;
	}

	/** Decodes again after a code was handed on. */
	public void restartDecode() {
		mDecoding = true;
	}

	/** Switches the torch on or off; false when the phone has none. */
	public boolean light(boolean on) {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	private void decode() {
		String code = mSeen.getText().toString().trim();
		if (mDecoding && code.length() > 0 && mListener != null) {
			mDecoding = false;
			mListener.onDecode(code);
		}
	}
}
