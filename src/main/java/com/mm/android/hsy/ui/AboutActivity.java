/*
 * Shows the about screen: the app version, links to help, feedback and the declaration page, an
 * enlargeable QR image, and an update check. The check runs on a worker thread. It turns the
 * installed and server version strings into integers, then posts a mandatory or optional update
 * dialog, or a toast, to the UI thread. Accepting an update shows a spinner, downloads the package
 * to external storage on a second thread, and offers installation once the file is written.
 * Installation starts only when the downloaded archive has this app's package name and signature
 * set. mUpdateDialog and mProgressDialog are shared by these steps and closed in onDestroy.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.AppInfo;
import com.mm.android.hsy.widget.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AboutActivity extends BaseFragmentActivity {
    /**
     * Spinner shown while the package downloads; created in showProgressBar, shown by downAppFile,
     * and closed by the download thread on failure or by haveDownLoad on success.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds whichever update or download-failure dialog was created last; each new dialog
     * overwrites the reference, so onDestroy closes only the latest one.
     */
    private Dialog mUpdateDialog;
    /**
     * Set in onCreate and read by every dialog builder, so no dialog may be built before onCreate
     * has run.
     */
    private Resources mRes = null;
    /**
     * Worker running the current update check; checkUpdate reads it to refuse a second check while
     * this one is still alive.
     */
    private Thread mNetThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_about);
        mRes = getResources();
        // Keeps the keyboard hidden on entry and resizes the window, rather than panning it, if
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initUI();
    }

    @Override
    protected void onDestroy() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Dialogs are closed first so they do not outlive the window, then the running check is
        // dropped without waiting for it.
        cancelThread();
        super.onDestroy();
    }

    private void initUI() {
        initTitle();

        TextView versionView = (TextView) findViewById(R.id.about_version);
        versionView.setText(Utils.getVersionName(getApplicationContext()));

        // Each row of the screen starts its own action: update check, help page, feedback,
        // declaration screen and QR enlargement.
        View updateView = findViewById(R.id.about_upadte);
        updateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }

        });

        View helpView = findViewById(R.id.about_help);
        helpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        View feedView = findViewById(R.id.about_option);
        feedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeed();
            }
        });

        View declareView = findViewById(R.id.about_declare);
        declareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeclare();
            }
        });
        
        View erweima = findViewById(R.id.imgV_erweima);
        erweima.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				enlargeEWM();
				
			}
		});
    }

    //放大二维码
    protected void enlargeEWM() {
    	// Builds a dialog over the QR image, sized to the full display width and height, with a
    	// transparent background so only the inflated layout shows. The close icon dismisses it.
    	// No field refers to it, so onDestroy does not close it.
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_enlarge_erweima, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        LayoutParams mParams = dialog.getWindow().getAttributes();  
        mParams.width=display.getWidth();  
        mParams.height=display.getHeight();  
        window.setAttributes(mParams); 
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView close = (ImageView)view.findViewById(R.id.imgv_close_dialog);
        close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}


	private void initTitle() {
        // Shows the title bar's left control and routes it through exit(), so leaving by this
        // control also drops any running update check.
        View left = findViewById(R.id.title_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        TextView center = (TextView) findViewById(R.id.title_center);
        center.setText(R.string.about_title);
    }

    private void checkUpdate() {
        // Returns at once while an earlier check is still alive, so repeated taps on the update
        // row send only one request.
        if (mNetThread != null && mNetThread.isAlive()) {
            return;
        }
        // Clears the field of any finished previous thread before a new one is stored.
        cancelThread();
        // The spinner is shown here on the UI thread before the worker starts. The worker closes
        // it as soon as the web-service call returns.
        DialogHelper.instance().showProgressDialog(this, false);
        mNetThread = new Thread() {
            @Override
            public void run() {
                PackageManager manager = getApplication().getPackageManager();
                // Used when the package lookup below fails; after conversion it gives 100000.
                String versonName = "1.00.000";
                try {
                    PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
                    versonName = info.versionName;
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                int currentVersion = channgeVersionToInt(versonName);
                // Blocking web-service call on this worker thread; a null result is treated as a
                // network failure and only the reconnect toast is shown.
                AppInfo appInfo = WebServiceHelper.getInstance().getAppInfo();
                DialogHelper.instance().dismissProgressDialog();
                if (appInfo != null) {
                    int baseVersion = channgeVersionToInt(appInfo.baseVersion);
                    int lastVersion = channgeVersionToInt(appInfo.lastVersion);
                    // Below the base version the update is mandatory, below the latest it is
                    // optional, and otherwise the app is up to date. Example: current 1.00.000
                    // gives 100000 and base 1.01.000 gives 101000, so the mandatory dialog is
                    // shown. An unparseable server version becomes -1 and is never above the
                    // current one.
                    if (currentVersion < baseVersion) {
                        showMustUpdateDialog(appInfo.apkUrl, appInfo.updateInfo);
                    } else if (currentVersion < lastVersion) {
                        showUpdateDialog(appInfo.apkUrl, appInfo.updateInfo);
                    } else {
                        DialogHelper.instance().showToast(AboutActivity.this, R.string.about_version_last);
                    }
                } else {
                    DialogHelper.instance().showToast(AboutActivity.this, R.string.reconnect_failed);
                }
            }
        };
        mNetThread.start();
    }

    private void openHelp() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), HelpWebViewActivity.class);
        startActivity(i);
    }

    private void openFeed() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), FeedbackActivity.class);
        startActivity(i);
    }

    private void openDeclare() {
        Intent i = new Intent();
        i.putExtra("isAbout", true);
        i.setClass(getApplicationContext(), RegisterOneActivity.class);
        startActivity(i);
    }

    /**
     * Drops the network thread without waiting for it; a check still running finishes on its own
     * and shows no update dialog once the screen is finishing.
     */
    private void cancelThread() {
        if (mNetThread != null) {
            mNetThread = null;
        }
    }

    /**
     * Removes dots and the letters v and V, then parses the remaining digits, so V2.01.003 gives
     * 201003. Any failure, including null input or other letters, is caught and gives -1. Results
     * compare correctly only when both strings use the same segment widths: 1.2 gives 12 but 1.10
     * gives 110.
     */
    private int channgeVersionToInt(String strVersion) {
        int version = -1;
        try {
            version = Integer.parseInt(strVersion.replace(".", "").replace("v", "").replace("V", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Mandatory update: the only choices are to download now or to close this screen with
     * finish(). It runs on the UI thread and does nothing once the activity is finishing, so no
     * dialog is attached to a window that is going away.
     */
    private void showMustUpdateDialog(final String apkUrl, final String updateInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mUpdateDialog = new AlertDialog.Builder(AboutActivity.this)
                        .setTitle(mRes.getString(R.string.abta_update_title))
                        .setMessage(mRes.getString(R.string.abta_version_too_low))
                        .setPositiveButton(mRes.getString(R.string.abta_update_ok), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressBar(apkUrl);
                            }
                        })
                        .setNegativeButton(mRes.getString(R.string.abta_update_exit), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
                mUpdateDialog.show();
            }
        });
    }

    private void showUpdateDialog(final String apkUrl, final String updateInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // The message has four lines: a new-version notice, a content heading, the
                // server's update text, and the question whether to update.
                StringBuffer sb = new StringBuffer();
                sb.append(mRes.getString(R.string.abta_has_new_version));
                sb.append("\n");
                sb.append(mRes.getString(R.string.abta_updata_content));
                sb.append("\n");
                sb.append(updateInfo);
                sb.append("\n");
                sb.append(mRes.getString(R.string.abta_if_update));
                mUpdateDialog = new AlertDialog.Builder(AboutActivity.this)
                        .setTitle(mRes.getString(R.string.abta_update_title))
                        .setMessage(sb.toString())
                        .setPositiveButton(mRes.getString(R.string.abta_update_ok), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mUpdateDialog.dismiss();
                                showProgressBar(apkUrl);
                            }
                        })
                        .setNegativeButton(mRes.getString(R.string.abta_update_later), new android.content.DialogInterface.OnClickListener() {
                            // Later does nothing more; AlertDialog closes itself when any of its
                            // buttons is pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                mUpdateDialog.show();
            }
        });
    }

    /**
     * 显示下载进度框
     */
    protected void showProgressBar(String apkUrl) {
        // Indeterminate spinner that a tap outside cannot close. Only its settings are made here;
        // downAppFile shows it just before the download worker starts.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(mRes.getString(R.string.abta_downloading));
        mProgressDialog.setMessage(mRes.getString(R.string.abta_waitting));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCanceledOnTouchOutside(false);
        downAppFile(apkUrl);
    }

    /**
     * 下载新版本的apk
     */
    protected void downAppFile(String murl) {
        // The URL passes through Utils.encode first. mProgressDialog must already exist, so this
        // is called only through showProgressBar.
        final String url = Utils.encode(murl);
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The client gives up after 3 s while connecting or 5 s without data. A timeout
                // surfaces as an IOException and ends in the failure toast below.
                HttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 3000);// 设置连接超时
                HttpConnectionParams.setSoTimeout(httpParams, 5000); // 设置读取超时
                HttpGet get = new HttpGet(url);

                try {
                    HttpResponse response = client.execute(get);
                    StatusLine statuLine = response.getStatusLine();

                    // Only HTTP 200 is downloaded. Any other status closes the spinner and shows a
                    // failure dialog on the UI thread, then the worker returns.
                    if (statuLine.getStatusCode() == HttpStatus.SC_OK) {

                        HttpEntity entity = response.getEntity();
                        long totalSize = (int) entity.getContentLength();
                        Log.isLoggable("DownTag", (int) totalSize);

                        InputStream is = entity.getContent();
                        if (is == null) {
                            throw new RuntimeException("isStream is null");
                        }
                        // Writes HHY.apk at the external storage root, replacing any earlier
                        // download; installNewApk reads the same path.
                        File file = new File(Environment.getExternalStorageDirectory(), "HHY.apk");
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((ch = is.read(buf)) > 0) {
                            fileOutputStream.write(buf, 0, ch);
                        }

                        is.close();
                        fileOutputStream.close();
                        haveDownLoad(); // 下载完成后调用确认安装更新
                    } else {
                        mProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mUpdateDialog = new AlertDialog.Builder(AboutActivity.this).setTitle(mRes.getString(R.string.abta_download_result_title))
                                        .setMessage(mRes.getString(R.string.abta_download_fail))
                                        .setPositiveButton(mRes.getString(R.string.abta_confirm), new AlertDialog.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mUpdateDialog.dismiss();
                                            }
                                        }).create();
                                mUpdateDialog.show();
                            }

                        });

                        return;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                    DialogHelper.instance().showToast(AboutActivity.this, R.string.abta_download_fail);
                } catch (IOException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                    DialogHelper.instance().showToast(AboutActivity.this, R.string.abta_download_fail);
                }
            }
        }.start();
    }

    /**
     * 下载完成后调用确认安装
     */
    protected void haveDownLoad() {
        // Replaces the spinner with an install prompt on the UI thread. Both buttons end with
        // finish(), so this screen closes whether or not installation starts.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mProgressDialog.cancel();
                Dialog installDialog = new AlertDialog.Builder(AboutActivity.this).setTitle(mRes.getString(R.string.abta_download_finish))
                        .setMessage(mRes.getString(R.string.abta_if_install))
                        .setPositiveButton(mRes.getString(R.string.abta_confirm), new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 安装应用
                                installNewApk();
                                AboutActivity.this.finish();
                            }
                        }).setNegativeButton(mRes.getString(R.string.abta_cancel), new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 終了
                                AboutActivity.this.finish();
                            }
                        }).create();
                installDialog.show();
            }
        });
    }

    /**
     * 安装新的apk
     */
    protected void installNewApk() {
        // Checks the file's signature first: on a mismatch it deletes the file and shows the
        // download-failure toast instead of opening the installer. Otherwise an ACTION_VIEW intent
        // with the package-archive MIME type passes the file URI to the system installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStorageDirectory(), "HHY.apk");
        if (!isSignedLikeInstalledApp(this, file)) {
            file.delete();
            DialogHelper.instance().showToast(AboutActivity.this, R.string.abta_download_fail);
            return;
        }
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /** Also used by the start's update (SplashActivity). */
    static boolean isSignedLikeInstalledApp(Context context, File apk) {
        // Returns true only when the archive can be parsed, declares this app's package name, and
        // carries exactly the same set of signatures as the installed app. The set comparison
        // ignores order and duplicates. Missing data or a failed lookup gives false.
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
            Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archive.signatures));
            return expected.equals(actual);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops any running update check, without waiting for it, before closing.
     */
    private void exit() {
        cancelThread();
        finish();
    }
}
