/*
 * Shows the JPG snapshots kept under external storage, grouped by their date-named subfolders, and
 * lets the user open, share or bulk-delete them. initData builds the per-user record path,
 * getFilePath scans it into mFileList, and sort orders the groups newest first before the adapter
 * displays them. The adapter is created once in onStart and is re-fed from initData after playback
 * returns or after a "refresh_image" broadcast. The title button and a popup menu switch edit
 * mode. The "video_item_check" broadcast keeps isEditMode, the adapter's edit mode and the title
 * icon in step.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.ListGridAdapter;
import com.mm.android.hsy.widget.ListGridItem;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabMediaActivity extends BaseFragmentActivity {
	private static final int OPEN_DETAIL = 100;
	private ListGridAdapter mAdapter;
	/**
	 * One item per date folder, rebuilt in place by initData; the adapter receives this same list
	 * instance.
	 */
	private List<ListGridItem> mFileList = new ArrayList<ListGridItem>();
	private ListView mListView;
	private Broadcast mBroadcast;
	private View mNullView;
	private String mPath;
	/**
	 * Index passed to notifyIndexData on refresh: 0 when the newest group is today's, otherwise
	 * size - 1 (which is -1 when the list is empty).
	 */
	private int mIndex;
	/**
	 * Set by the receiver and consumed in onResume, so a rescan happens only once the activity is
	 * back in front.
	 */
	private boolean mNeedRefresh = false;
	/**
	 * onStart runs on every return to the foreground, so this guard keeps the adapter and its
	 * listeners from being created again.
	 */
	private boolean mIsFirst = true;
	private PopupWindow pWindow;
    private ImageView right;
    private String[] btnsName;
    private boolean isEditMode = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_center);
		mListView = (ListView) findViewById(R.id.listView);
		mNullView = (View) findViewById(R.id.media_center_null);
		btnsName = getResources().getStringArray(R.array.media_menu_btn);
		initData();
		initTitle();
		register();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mIsFirst) {
			// The adapter gets the application context and mFileList itself, so later in-place
			// rebuilds of the list are what it shows.
			mAdapter = new ListGridAdapter(getApplicationContext(), mFileList);
			mListView.setAdapter(mAdapter);
			mAdapter.setOnItemClickListener(new ListGridAdapter.ItemClickListener() {

				@Override
				public void onGridItemClick(String path) {
					OpenVideoPlayBack(path);
				}

				@Override
				public void onGridItemLongClick(String path) {
					ArrayList<Uri> list= new ArrayList<Uri>();
			        Intent emailIntent=new Intent(Intent.ACTION_SEND_MULTIPLE); 
			        for(int i=0;i<1;i++){
			               Uri u=Uri.parse("file://"+path);
			               list.add(u);  
			        }
			        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,list);
			        emailIntent.setType("application/octet-stream"); 
			        startActivity(Intent.createChooser(emailIntent,"Email:")); 
				}
			});
			mIsFirst = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNeedRefresh) {
			refresh();
			mNeedRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Progress dialog is dismissed, the adapter cleared and the receiver unregistered before
		// super.onDestroy().
		DialogHelper.instance().dismissProgressDialog();
		if (mAdapter != null) {
			mAdapter.clear();
		}
		unRegister();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the playback screen triggers a rescan, and it uses the
		// overload without mIndex.
		if (requestCode == OPEN_DETAIL && resultCode == Activity.RESULT_OK) {
			initData();
			mAdapter.notifyIndexData(mFileList);
		}
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_center)).setText(R.string.tab_media);
		findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
		right = (ImageView) findViewById(R.id.title_right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.title_edit);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With nothing listed, the title button does nothing, so edit mode cannot be
				// entered on an empty screen.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					return;
				}
	    			if (isEditMode) {
	    				// isEditMode is cleared before the GONE broadcast goes out, so this
	    				// activity's own receiver finds it already false and does not toggle it a
	    				// second time.
	    				isEditMode = !isEditMode;
	    				mAdapter.setEditMode(false);
	    				((ImageView) v).setImageResource(R.drawable.title_edit);
	    				Intent intent = new Intent("video_item_check");
						intent.putExtra("isShowSaveBtn", View.GONE);
						sendBroadcast(intent);
	    			} else {
	    				openPopupWindow(v);
	    			}
			}
		});
	}

	private void refresh() {
		initData();
		mAdapter.notifyIndexData(mIndex, mFileList);
	}

	private void OpenVideoPlayBack(String path) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), VideoPlayBackFileActivity.class);
		i.putExtra("path", path);
		startActivityForResult(i, OPEN_DETAIL);
	}

	/**
	 * Rescans from scratch: clears the list, rebuilds the path as external storage /
	 * App.appFileName / record / user name /, and derives mIndex and empty-view visibility from
	 * the result.
	 */
	private void initData() {
		mFileList.clear();
		String packageName = getApplicationInfo().packageName;
		String filePath = App.appFileName;
		String userName = UserInfoHelper.getInstance().mName;
		mPath = Environment.getExternalStorageDirectory().toString()
				+ File.separator + filePath + "/record/" + userName + "/";
		getFilePath(mPath);

		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String today = df.format(now);
		// After sort, element 0 is the latest date, so comparing its folder name with today's
		// yyyy-MM-dd string tells whether today has any snapshots.
		if (!mFileList.isEmpty() && mFileList.get(0).time.equals(today)) {
			mIndex = 0;
		} else {
			mIndex = mFileList.size() - 1;
		}
		if (mFileList.isEmpty()) {
			mNullView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNullView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void delete() {
		if (!mFileList.isEmpty()) {

			// Confirmation dialog for deleting everything under mPath; nothing happens when the
			// list is already empty.
			new AlertDialog.Builder(TabMediaActivity.this)
					.setTitle(R.string.common_msg_title)
					.setMessage(R.string.common_msg_del_allfile_confirm)
					.setPositiveButton(
							R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									boolean open = DialogHelper.instance()
											.showProgressDialog(
													TabMediaActivity.this,
													false);
									// Deletion proceeds only if showProgressDialog reports the
									// dialog was opened; otherwise the confirm click has no
									// effect.
									if (open) {
										// Folder deletion runs off the main thread; the list and
										// view updates are posted back through runOnUiThread
										// because views must be changed on the UI thread.
										new Thread() {
											public void run() {
												Utils.DeleteFolder(mPath);
												DialogHelper.instance()
														.dismissProgressDialog();
												TabMediaActivity.this
														.runOnUiThread(new Runnable() {
															public void run() {
																mFileList
																		.clear();
																mAdapter.notifyDataSetChanged();
																mNullView
																		.setVisibility(View.VISIBLE);
																mListView
																		.setVisibility(View.GONE);
															}
														});
											};
										}.start();
									}
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Looks only at direct subdirectories of path; loose files at the top level are ignored.
	 * listFiles returns null when the path is missing or is not a directory, leaving the list
	 * empty.
	 */
	private void getFilePath(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		File[] fileList = file.listFiles();
		if (fileList == null) {
			return;
		}
		for (File tempFile : fileList) {
			if (tempFile.isDirectory()) {
				File[] nameList = tempFile.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						// Match is case-insensitive, so both .JPG and .jpg count.
						return pathname.getName().toLowerCase().endsWith(".jpg");
					}
				});
				// Folders with no matching images produce no group.
				if (nameList == null || nameList.length <= 0) {
					continue;
				}
				ListGridItem item = new ListGridItem();
				item.time = tempFile.getName();
				int size = nameList.length;
				item.photoList = new ArrayList<String>(size);
				for (int i = 0; i < size; i++) {
					item.photoList.add(nameList[i].getPath());
				}
				mFileList.add(item);
			}
		}
		sort();

	}

	/**
	 * Bubble sort that swaps a neighbouring pair when comPath reports the left date as earlier,
	 * giving descending date order. For example, two names in the same year with months 1 and 2
	 * compare as -1, so the month-2 folder moves ahead.
	 */
	private void sort() {
		if (mFileList == null || mFileList.isEmpty()) {
			return;
		}
		for (int i = 0; i < mFileList.size(); i++) {
			for (int j = 0; j < mFileList.size() - i - 1; j++) {
				String path1 = mFileList.get(j).time;
				String path2 = mFileList.get(j + 1).time;
				if (comPath(path1, path2) == -1) {
					ListGridItem tmp = mFileList.get(j);
					mFileList.set(j, mFileList.get(j + 1));
					mFileList.set(j + 1, tmp);
				}
			}
		}

		// Each group's paths are then sorted ascending and reversed, so they end up in descending
		// string order.
		for (ListGridItem item : mFileList) {
			Collections.sort(item.photoList);
			Collections.reverse(item.photoList);
		}

	}

	/**
	 * Compares two year-month-day folder names field by field as integers and returns 1, -1 or 0.
	 * Each name needs three dash-separated parts, and a differing part that is not numeric makes
	 * parseInt throw.
	 */
	private int comPath(String path1, String path2) {
		String[] path1Array = path1.split("-");
		String[] path2Array = path2.split("-");
		int result;
		if (!path1Array[0].equals(path2Array[0])) {
			int year1 = Integer.parseInt(path1Array[0]);
			int year2 = Integer.parseInt(path2Array[0]);
			result = (year1 > year2) == true ? 1 : -1;
		} else if (!path1Array[1].equals(path2Array[1])) {
			int month1 = Integer.parseInt(path1Array[1]);
			int month2 = Integer.parseInt(path2Array[1]);
			result = (month1 > month2) == true ? 1 : -1;
		} else if (!path1Array[2].equals(path2Array[2])) {
			int day1 = Integer.parseInt(path1Array[2]);
			int day2 = Integer.parseInt(path2Array[2]);
			result = (day1 > day2) == true ? 1 : -1;
		} else {
			result = 0;
		}
		return result;
	}

	private void openPopupWindow(View anchor) {
        // Any popup that is already showing is closed first, so at most one stays open.
        closePopWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.media_menu_pop, null);
        ListView scenceList = (ListView) view.findViewById(R.id.dropdown_lv);
        scenceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                clickMenuBtn(position);
                closePopWindow();
            }});
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mediamenu_switch_item, btnsName);
        scenceList.setAdapter(adapter);
        pWindow = new PopupWindow(view ,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it.
        pWindow.setBackgroundDrawable(new BitmapDrawable());
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        // The x offset centres a menu 160dp wide under the anchor: with a 100px anchor and 160dp
        // equal to 320px, the offset is 50 - 160 = -110px.
        pWindow.showAsDropDown(anchor, anchor.getWidth()/2 - Utils.dip2px(this, 160f)/2, 0);
    }
    private void closePopWindow() {
        // Dismissal is skipped while the activity is finishing, and any exception thrown by
        // dismiss is ignored.
        if (null != pWindow && !isFinishing()) {
            try {
                pWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }
    
    private void clickMenuBtn(int position) {
        // Positions follow the order of the R.array.media_menu_btn entries: 0 deletes everything,
        // 1 enters edit mode.
        switch (position) {
            case 0:
                delete();
                break;
            case 1:
            {
            	isEditMode = !isEditMode;
            	mAdapter.setEditMode(true);
            	right.setImageResource(R.drawable.title_close);
            	Intent intent = new Intent("video_item_check");
    			// Sent without the isShowSaveBtn extra, so the receiver reads the default VISIBLE
    			// and leaves edit mode on.
    			sendBroadcast(intent);
            }
            	break;
            default:
                break;
        }
    }

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_image");
		filter.addAction("video_item_check");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, filter);
	}

	private void unRegister() {
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
			// Nulling the field makes a second call do nothing.
			mBroadcast = null;
		}
	}

	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This branch only sets the flag; the rescan itself waits for the next onResume.
			if (action.equals("refresh_image")) {
				mNeedRefresh = true;
			} else if (action.equals("video_item_check")) {
				// A GONE value received while in edit mode turns edit mode off and resets the
				// title icon. VISIBLE, or no extra at all, changes nothing.
				int visiable = intent.getIntExtra("isShowSaveBtn", View.VISIBLE);
				if (isEditMode) {
					if (visiable == View.GONE) {
						isEditMode = !isEditMode;
						mAdapter.setEditMode(false);
						right.setImageResource(R.drawable.title_edit);
					}
				}
			}
		}

	}
}
