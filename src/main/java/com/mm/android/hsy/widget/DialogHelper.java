/*
 * Holds one progress dialog and one reused toast, shared by all callers through a single lazily
 * created instance. showProgressDialog builds and shows a dialog, or, if one is already showing,
 * dismisses it and returns false instead. dismissProgressDialog hides the dialog and clears the
 * reference. showToast posts to the activity's UI thread, creates the Toast on first use and
 * afterwards only changes its text.
 */
package com.mm.android.hsy.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.gzyd.R;

/**
 * 统一管理toast和dialog
 */
public class DialogHelper {

	/**
	 * Created on the first instance() call and then kept, so mToast and mProgressDialog are shared
	 * by every caller.
	 */
	private static DialogHelper mInstance;
	/**
	 * Built on the first showToast with that call's activity and reused after that.
	 */
	private Toast mToast = null;
	/**
	 * Null when no dialog has been created or after a successful dismiss.
	 */
	private AlertDialog mProgressDialog;

	/**
	 * Protected so callers go through instance().
	 */
	protected DialogHelper() {

	}

	public static DialogHelper instance() {
		if (mInstance == null) {
			mInstance = new DialogHelper();
		}
		return mInstance;
	}
	/**
	 * @param activity
	 * @return 是否能创建dialog显示，如果显示错误中的dialog，则不需再显示toast
	 */
	public boolean showProgressDialog(final Activity activity,boolean cancelable) {
        // Returns true only when a new dialog is created and shown. A finishing activity gives
        // false, and so does a dialog that is already showing, which is also dismissed, so a
        // second call acts as a toggle.
        if (activity.isFinishing()) {

        }else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				dismissProgressDialog();
			}else{
				if (activity.isFinishing()) {
				}else{
					mProgressDialog = new AlertDialog.Builder(activity).setCancelable(cancelable).create();
					mProgressDialog.show();
					// The content is set after show(), so it replaces the layout the AlertDialog
					// installs when it is first shown.
					mProgressDialog.setContentView(R.layout.progress_dialog);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * @param activity
	 * @param dialogText
	 * @return 是否能创建dialog显示，如果显示错误中的dialog，则不需再显示toast
	 */
	public boolean showProgressDialog(final Activity activity,boolean cancelable,int dialogText) {
        if (activity.isFinishing()) {

        }else {
			// Same toggle as the other overload. Here dialogText is a string resource id put into
			// the progress_text view, which is made visible.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				dismissProgressDialog();
			}else{
				if (activity.isFinishing()) {

				}else{
					mProgressDialog = new AlertDialog.Builder(activity).setCancelable(cancelable).create();
					mProgressDialog.show();
					View view = View.inflate(activity, R.layout.progress_dialog, null);
					TextView dialogTextView = (TextView) view.findViewById(R.id.progress_text);
					dialogTextView.setVisibility(View.VISIBLE);
					dialogTextView.setText(dialogText);
					mProgressDialog.setContentView(view);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 取消显示dialog
	 */
	public void dismissProgressDialog() {
        // Errors from dismiss are printed and swallowed; the reference is cleared only after
        // dismiss returns.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * 显示toast文本 参数为int型時候
	 */
	public void showToast(final Activity activity, final int resId) {
		// Posting to the UI thread lets this be called from any thread; a finishing activity shows
		// nothing.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					
				} else {
					if (mToast == null) {
						mToast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
					}
					// On reuse this replaces the text of the earlier toast before showing it
					// again.
					mToast.setText(resId);
					mToast.show();	
				}
			}
		});
	}
	/**
	 * 显示toast文本 参数为String型時候
	 */
	public void showToast(final Activity activity,final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					
				} else {
					if (mToast == null) {
						mToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
					}
					mToast.setText(text);
					mToast.show();
				}
			}
		});
	}

}
