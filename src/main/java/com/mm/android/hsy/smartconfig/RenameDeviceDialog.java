/*
 * Dialog that renames the device whose code arrives under the CODE argument. The device is looked
 * up in the user info store when the fragment is created, and the dialog closes itself if none is
 * found. The edit field is pre-filled with the device name, or with its code when the name is
 * empty. Typing strips spaces and filtered characters as the user goes. Confirming starts a worker
 * thread that renames the first channel through the web service and reports back through mHander.
 * The dialog closes on success and shows a toast on failure. Subclasses supply onDismiss to react
 * when it closes.
 */
package com.mm.android.hsy.smartconfig;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

public abstract class RenameDeviceDialog extends DialogFragment4Lc implements View.OnClickListener {
	public static final String CODE = "CODE";
	/**
	 * Stays null if no CODE argument was given, and the lookup then receives null.
	 */
	private String decode;
	private EditText name;
	private ProgressBar mprogressBar;
	private View clickView;
	private View clickViewLlt;
	private DeviceInfo mDeviceInfo;
	private Handler mHander;
	private Drawable mEditDrawableRight;
	/**
	 * 重命名开始连接
	 */
	private final int reNameStart = 0x001;
	/**
	 * 重命名结束连接
	 */
	private final int reNameEnd = 0x002;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(CODE)) {
			decode = getArguments().getString(CODE);
		}
		mDeviceInfo = UserInfoHelper.getInstance().getDevice(decode);
		if (mDeviceInfo == null) {
			// Returning here leaves mHander null, and onCreateDialog checks mDeviceInfo to return
			// a bare dialog instead of building the form.
			dismiss();
			return;
		}
		mHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Results can arrive after the fragment was removed, and touching its views then
				// is skipped.
				if(!isAdded()){
					return;
				}
				switch (msg.what) {
				case reNameStart:
					mprogressBar.setVisibility(View.VISIBLE);
					break;
				case reNameEnd:
					mprogressBar.setVisibility(View.GONE);
					if(msg.arg1 ==1){
						dismiss();
					}else{
						if(getActivity()!=null && !getActivity().isFinishing()){
							Toast.makeText(getActivity(), R.string.softap_rename_fail_timeout, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
		};
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.checks_dialog);
		if (mDeviceInfo == null) {
			return dialog;
		}
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.dialog_rename_zb, null, false);
		View tv = view.findViewById(R.id.set_device_name_tip);
		tv.setVisibility(View.VISIBLE);
		name = (EditText) view.findViewById(R.id.name);
		mprogressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		clickView = view.findViewById(R.id.ok);
		clickViewLlt = view.findViewById(R.id.ok_llt);
		// Each setText below fires this watcher again. The second pass finds nothing to change, so
		// the rewriting stops after one round and the cursor is moved to the end.
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				name.setCompoundDrawables(null, null, null, null);
				String temp = name.getText().toString();
				String tempA = temp.replace(" ", "");
				if (temp != tempA) {
					name.setText(tempA);
					name.setSelection(tempA.length());
				}
				// Utils.strFilter decides which characters survive; any change it makes is written
				// back into the field.
				String str = Utils.strFilter(name.getText().toString());
				if (((!str.equals(name.getText().toString())))) {
					name.setText(str);
					name.setSelection(str.length());
				}
				// The right-hand icon serves as the empty-field marker and is cleared as soon as
				// any text remains.
				if (TextUtils.isEmpty(str)) {
					name.setCompoundDrawables(null, null, mEditDrawableRight, null);
				} else {
					name.setCompoundDrawables(null, null, null, null);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clickView.setOnClickListener(this);
		clickViewLlt.setOnClickListener(this);
		String s;
		if (TextUtils.isEmpty(mDeviceInfo.name)) {
			s = mDeviceInfo.deviceCode;
		} else {
			s = mDeviceInfo.name;
		}
		name.setText(s);
		dialog.setContentView(view);
		// setCompoundDrawables draws nothing unless the drawable has bounds, hence the explicit
		// setBounds with the intrinsic size.
		mEditDrawableRight = getResources().getDrawable(R.drawable.camera_2);
		mEditDrawableRight.setBounds(0, 0, mEditDrawableRight.getIntrinsicWidth(), mEditDrawableRight
				.getIntrinsicHeight());
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A dialog dismissed at creation for want of a device is gone before its callback runs.
		if (getActivity() != null) {
			onDismiss();
		}
	}

	public abstract void onDismiss();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
		case R.id.ok_llt:
			// A second tap while a rename thread is still running is ignored, so only one web call
			// is in flight per dialog.
			if (mThread == null || !mThread.isAlive()) {
				rename();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only emptiness is checked here, because spaces and filtered characters were already removed
	 * while typing.
	 */
	private boolean checkName() {
		boolean result = false;
		String userName = name.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getActivity(), R.string.dev_msg_name_null, Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	private Thread mThread;

	private void rename() {
		if (checkName()) {
			name.setCompoundDrawables(null, null, null, null);
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mHander.obtainMessage(reNameStart).sendToTarget();
					String newName = name.getText().toString();
					// Only the first channel is renamed, and the device name is set to the same
					// text. A device with no channels goes straight to the failure message.
					if (mDeviceInfo.channelList != null && mDeviceInfo.channelList.length > 0) {
						ChannelInfo mChannelInfo = mDeviceInfo.channelList[0];
						mChannelInfo.name = newName;
						mDeviceInfo.name = newName;
						// Blocking network call, which is why it runs on this thread and reports
						// back through mHander instead of touching views.
						int renameRet = WebServiceHelper.getInstance().modifyChannelName(
								UserInfoHelper.getInstance().mSession, mChannelInfo);
						if (renameRet == 1) {
							mHander.obtainMessage(reNameEnd,1,0,null).sendToTarget();
							return;
						}
					}
					mHander.obtainMessage(reNameEnd,0,0,null).sendToTarget();
				}

			});
			mThread.start();
		}
	}
}
