/*
 * Tip dialog the user can close only with its buttons. OK closes it, and, if prepareToNextStep was
 * called first, also replaces the fragment_comment container with step 2, passing on this dialog's
 * arguments. The proceed flag is cleared on every dismissal, so the next showing is informational
 * unless prepared again.
 */
package com.mm.android.hsy.smartconfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public class AddDeviceStep1TipDialog extends DialogFragment4Lc implements View.OnClickListener{
	public static final String Title = "title";
	public static final String Left_title = "Left_title";
	public static final String Right_title = "Right_title";
	
	private TextView ok;
	
	private boolean mToNextStep = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.checks_dialog);
		// Together with setCanceledOnTouchOutside(false), this blocks both back and outside taps,
		// so only the ok and cancel buttons end the dialog.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.dialog_step1_tip_dialog, container, false);
		ok = (TextView) mView.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().setCanceledOnTouchOutside(false);
	}
	
	public void prepareToNextStep() {
		mToNextStep = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			if (mToNextStep) {
				AddDeviceStep2Fragment mAddDeviceStep2Fragment = new AddDeviceStep2Fragment();
				mAddDeviceStep2Fragment.setArguments(getArguments());
				// The step-2 transaction is committed before dismiss(), because dismissal clears
				// mToNextStep.
				getFragmentManager().beginTransaction().replace(R.id.fragment_comment, mAddDeviceStep2Fragment).commit();
			}
			dismiss();
			break;
			
		case R.id.cancel:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// Resetting here covers both buttons, so a dialog reused from the tip link cannot advance
		// by mistake.
		mToNextStep = false;
	}

}
