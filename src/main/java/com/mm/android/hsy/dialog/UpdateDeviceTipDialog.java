/*
 * An abstract confirmation dialog that cannot be cancelled by back or outside taps. Both buttons
 * dismiss it, and only the OK button then calls the subclass's clickOk.
 */
package com.mm.android.hsy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mm.android.gzyd.R;

public abstract class UpdateDeviceTipDialog extends Dialog {

	public UpdateDeviceTipDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updatedevice_tip);
		
		findViewById(R.id.btn_updatedevice_cancel).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				UpdateDeviceTipDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.btn_updatedevice_ok).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed first, so clickOk always runs with the dialog already
				// closed.
				UpdateDeviceTipDialog.this.dismiss();
				clickOk();
			}
		});
	}
	
	/**
	 * 点击确认按钮时的事件处理
	 */
	public abstract void clickOk();

}
