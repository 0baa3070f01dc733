/*
 * Splash screen that checks for an app update before handing off to login. On the first resume, a
 * worker thread fetches the app info, and mHandler brings the result back to checkForUpdate. That
 * method compares the installed version with the server's base and latest versions. It then shows
 * a forced-update dialog, an optional-update dialog or goes straight to startAPP. Choosing to
 * update opens a progress dialog fed by a DownloadQueue listener; a successful download posts
 * LOADSUCCESS, which offers to install the archive, and a failed one falls back to startAPP.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.util.DownloadQueue;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.AppInfo;
import com.mm.android.hsy.widget.DialogHelper;
import com.way.pattern.UnlockGesturePasswordActivity;

import java.io.File;

public class SplashActivity extends BaseFragmentActivity {
	private PreferencesHelper mPreferencesHelper;
	private TextView progressValue;
	private ProgressBar progressBar;
	private AlertDialog mProgressDialog;
	private AppInfo info;
	private Dialog mUpdateDialog;
	/**
	 * Besides being message codes, GETAPPINFOBACK is also passed to startAPP as the delay, so
	 * those paths wait 1000 ms before leaving the splash.
	 */
	private static final int GETAPPINFOBACK = 1000;
	private static final int LOADSUCCESS = 1001;
	/**
	 * onResume runs every time the activity returns to the foreground, so this flag limits the
	 * fetch to once per activity instance.
	 */
	private boolean mIsFirst = true;
	/**
	 * Created while the activity is built on the main thread, this Handler runs its messages
	 * there, which is where the dialogs must be shown.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETAPPINFOBACK:
				checkForUpdate();
				break;
			case LOADSUCCESS:
				mProgressDialog.dismiss();
				File apkFile = new File(msg.obj.toString());
				haveDownLoad(apkFile);
			default:
				break;
			}
		}
	};
	private final int mDelayTime = 1000;
	private int mLoginResult = 1;
	 /**
     * 本地资源
     */
    private Resources mRes = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		 mRes = this.getResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsFirst) {
			mIsFirst = false;
			new Thread() {
				public void run() {
					// When the fetch gives null, checkForUpdate skips the version check and starts
					// the app.
					info = WebServiceHelper.getInstance().getAppInfo();
					mHandler.sendEmptyMessage(GETAPPINFOBACK);
				}
			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (mUpdateDialog != null) {
			mUpdateDialog.dismiss();
			mUpdateDialog = null;
		}
		super.onDestroy();
	}

	private void checkForUpdate() {
		if (info == null) {
			startAPP(GETAPPINFOBACK);
		} else {
			PackageManager pm = getApplication().getPackageManager();
			// This fallback is used only if the package lookup throws.
			String versonName = "1.00.000";
			try {
				versonName = pm.getPackageInfo(getApplication().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Dots are removed and the digits read as one number, e.g. "1.02.005" becomes 102005.
			// Order is therefore kept only while all versions use the same segment widths.
			int currentVersion = channgeVersionToInt(versonName);
			int baseVersion = channgeVersionToInt(info.baseVersion);
			int lastVersion = channgeVersionToInt(info.lastVersion);
			Log.d("25845", "current: " + currentVersion + " base: "
					+ baseVersion + " last: " + lastVersion);
			// The base version is tested first, so a version below both thresholds gets the forced
			// update, not the optional one.
			if (currentVersion < baseVersion) {
				showMustUpdateDialog(info.apkUrl, info.baseVersion);
			} else if (currentVersion < lastVersion) {
				showUpdateDialog(info.apkUrl, info.updateInfo);
			} else {
				startAPP(GETAPPINFOBACK);
			}
		}
	}

	/**
	 * Returns -1 when the string is null or not numeric once the dots are removed, because both
	 * errors are caught. A current version of -1 is below any parsed base version and so forces
	 * the update.
	 */
	private int channgeVersionToInt(String strVersion) {
		int version = -1;
		try {
			version = Integer.parseInt(strVersion.replace(".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void showDownloadDialog() {
		
		// The dialog is shown before setContentView, so the custom progress layout replaces the
		// alert's own content.
		mProgressDialog = new AlertDialog.Builder(this).setCancelable(false)
				.create();
		mProgressDialog.show();
		View customProgressDialogView = View.inflate(this,
				R.layout.download_apk_progress, null);
		progressValue = (TextView) customProgressDialogView
				.findViewById(R.id.progress_value);
		progressValue.setText("0%");
		progressBar = (ProgressBar) customProgressDialogView
				.findViewById(R.id.download_progressbar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		mProgressDialog.setContentView(customProgressDialogView);
	}

	private void showMustUpdateDialog(final String apkUrl,
			String baseVersionName) {
		// Not cancelable, so the only ways out are downloading or closing the splash with finish.
		mUpdateDialog = new AlertDialog.Builder(this)
				.setTitle(mRes.getString(R.string.abta_update_title))
				.setMessage(
						mRes.getString(R.string.sa_version_is) + baseVersionName
								+ mRes.getString(R.string.sa_please_update))
				.setPositiveButton(mRes.getString(R.string.abta_update_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showProgressBar(apkUrl);
							}
						})
				.setNegativeButton(mRes.getString(R.string.abta_update_exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create();
		mUpdateDialog.setCancelable(false);
		mUpdateDialog.show();
	}

	private void showUpdateDialog(final String apkUrl, String updateInfo) {
		StringBuffer sb = new StringBuffer();
		sb.append(mRes.getString(R.string.abta_has_new_version));
		sb.append("\n");
		sb.append(mRes.getString(R.string.abta_updata_content));
		sb.append("\n");
		sb.append(updateInfo);
		sb.append("\n");
		sb.append(mRes.getString(R.string.abta_if_update));
		mUpdateDialog = new AlertDialog.Builder(this)
				.setTitle(mRes.getString(R.string.abta_update_title))
				.setMessage(sb.toString())
				.setPositiveButton(mRes.getString(R.string.abta_update_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mUpdateDialog.dismiss();
								showProgressBar(apkUrl);
							}
						})
				.setNegativeButton(mRes.getString(R.string.abta_update_later),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Zero delay, because the user has already waited on the dialog.
								startAPP(0);
							}
						}).create();
		mUpdateDialog.show();
	}

	protected void showProgressBar(String apkUrl) {
		showDownloadDialog();
		DownloadQueue.getInstance(getApplicationContext()).setListener(
				new DownloadQueue.DownloadListener() {

					@Override
					public void onLoading(long count, long current) {
						// Multiplying before dividing keeps whole percentages, e.g. 512 of 2048
						// bytes gives 51200 / 2048 = 25.
						int value = (int) ((100 * current) / count);
						progressValue.setText(mRes.getString(R.string.sa_downloading_and_waitting)
								+ value + "%");
						progressBar.setProgress(value);
					}

					@Override
					public void onSuccess(File t) {
						// The absolute file travels as the message object, and handleMessage
						// rebuilds a File from its string form.
						mHandler.sendMessage(mHandler.obtainMessage(
								LOADSUCCESS, t.getAbsoluteFile()));
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						mProgressDialog.dismiss();
						// After a failed download the app starts with the usual 1000 ms delay
						// instead of blocking the user.
						startAPP(GETAPPINFOBACK);
					}

					public void onStartLoad() {
					};
				});
		// The download target is "apk.temp" in the root of external storage.
		DownloadQueue.getInstance(getApplicationContext()).start(
				apkUrl,
				Environment.getExternalStorageDirectory() + File.separator
						+ "apk.temp", false, false, 1000, "test-1");
	}

	protected void haveDownLoad(final File apkFile) {
		Dialog installDialog = new AlertDialog.Builder(this)
				.setTitle(mRes.getString(R.string.abta_download_finish))
				.setMessage(mRes.getString(R.string.abta_if_install))
				.setPositiveButton(mRes.getString(R.string.abta_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 安装新版本
								installNewApk(apkFile);
								// The splash finishes right after handing the archive to the
								// installer, and also if the user cancels.
								finish();
							}
						})
				.setNegativeButton(mRes.getString(R.string.abta_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create();
		// Showing a dialog for an activity that is already finishing would fail, so it is skipped
		// in that case.
		if (!isFinishing()) {
			installDialog.show();
		}
	}

	/**
	 * 安装新版本
	 */
	protected void installNewApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// As on the About screen, an archive not signed like this app is removed from the shared
		// storage and never reaches the installer.
		if (!AboutActivity.isSignedLikeInstalledApp(this, apkFile)) {
			apkFile.delete();
			DialogHelper.instance().showToast(this, R.string.abta_download_fail);
			return;
		}
		// A file URI with the package-archive MIME type lets the system installer handle the
		// download.
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void startAPP(int time) {
		// The remember flag and the first-login flag are read now, so the delayed runnable uses
		// the values from the moment of the call.
		mPreferencesHelper = PreferencesHelper.getInstance(this);
		final boolean isAutoLogin = mPreferencesHelper.isRemember();
		mPreferencesHelper.getAccountLogin();
		final boolean isFirstLogin = mPreferencesHelper.isFirstLogin();
		// The delay is in milliseconds, and posting through mHandler runs the navigation on the
		// main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A first login opens LoginActivity; otherwise the gesture unlock screen opens.
				// Both carry isAutoLogin and finish the splash so that Back does not return to it.
				if (isFirstLogin) {
					Intent i = new Intent();
					i.putExtra("isAutoLogin", isAutoLogin);
					i.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(i);
					finish();
				} else {
					Intent i = new Intent();
					i.putExtra("isAutoLogin", isAutoLogin);
					i.setClass(SplashActivity.this, UnlockGesturePasswordActivity.class);
					startActivity(i);
					finish();
				}
			}
		}, time);
	}
}
