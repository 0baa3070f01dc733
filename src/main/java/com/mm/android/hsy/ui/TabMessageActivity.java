/*
 * Hosts three message tabs (camera, online, system) on a TabHostActivity base, with a title bar
 * whose edit icon opens a dialog at the bottom of the screen. The base class reads the tabs
 * through prepare, getTabItemCount, getTabItemId, getTabItemIntent and setTabItemTextView. prepare
 * fills mTabItems, so those accessors only work after it has run. The dialog's choices are not
 * acted on here: each one is sent as a "delete_cam" broadcast carrying an action code and the
 * index of the current tab.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.widget.TabHostActivity;
import com.mm.android.hsy.widget.TabItem;

import java.util.ArrayList;
import java.util.List;

public class TabMessageActivity extends TabHostActivity {
	/**
	 * Filled by prepare. The list index equals the tab position, and each item's id is that
	 * position as a string: "0", "1" or "2".
	 */
	private List<TabItem> mTabItems;
	private ImageView mEditView;
	private Dialog mEditDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view and the tab strip's layout are set before super.onCreate runs.
		this.setContentView(R.layout.tab_message_host);
		View title = this.findViewById(android.R.id.tabs);
		// The tab strip gets a fixed dp_40 height, a dp_60 top margin and dp_20 side margins.
		// RelativeLayout params are used, so its parent must be a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				this.getResources().getDimensionPixelOffset(R.dimen.dp_40));
		params.topMargin = this.getResources().getDimensionPixelOffset(
				R.dimen.dp_60);
		params.leftMargin = this.getResources().getDimensionPixelOffset(
				R.dimen.dp_20);
		params.rightMargin = this.getResources().getDimensionPixelOffset(
				R.dimen.dp_20);
		title.setLayoutParams(params);
		super.onCreate(savedInstanceState);
		// The screen opens on the camera tab, index 0.
		setCurrentTab(0);
	}

	@Override
	protected void onDestroy() {
		cancelDialog();
		super.onDestroy();
	}

	@Override
	protected void prepare() {
		int[] tabName = { R.string.tab_message_camera,
				R.string.tab_message_online, R.string.tab_message_system };
		Class<?>[] tabCalss = { MessageCameraActivity.class,
				MessageOnlineActivity.class, MessageSystemActivity.class };
		int[] tabBg = { R.drawable.sc_left, R.drawable.sc_middle,
				R.drawable.sc_right };

		// The three arrays are read with the same index i, so they must keep the same length and
		// order.
		mTabItems = new ArrayList<TabItem>();
		for (int i = 0; i < tabName.length; i++) {
			Intent intent = new Intent(getApplicationContext(), tabCalss[i]);
			TabItem item = new TabItem(String.valueOf(i), tabName[i], 0,
					tabBg[i], intent);
			mTabItems.add(item);
		}
		// Removes the dividers so the left, middle and right background drawables sit directly
		// next to each other.
		this.getTabWidget().setDividerDrawable(null);
	}

	@Override
	protected void setTabItemTextView(TextView textView, Button icon, int position) {
		textView.setPadding(3, 3, 3, 3);
		// The title, background and top icon all come from the item at this position. The icon is
		// 0 for every item built in prepare, which means no drawable is shown.
		textView.setText(mTabItems.get(position).getTitle());
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(mTabItems.get(position).getBg());
		textView.setCompoundDrawablesWithIntrinsicBounds(0, mTabItems
				.get(position).getIcon(), 0, 0);
		textView.setGravity(Gravity.CENTER);

	}
	
	@Override
	protected void setTabItemTextView(ImageView textView,Button icon, int position){
		
	}

	@Override
	protected String getTabItemId(int position) {
		return mTabItems.get(position).getId();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mTabItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mTabItems.size();
	}

	@Override
	protected View getTop() {
		View title = this.getLayoutInflater().inflate(R.layout.title, null);
		TextView textView = (TextView) title.findViewById(R.id.title_center);
		textView.setText(R.string.tab_message);
		title.findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
		// mEditView is assigned only here, and onTabHostChanged dereferences it, so the title must
		// be built before any tab change is reported.
		mEditView = (ImageView) title.findViewById(R.id.title_right);
		mEditView.setVisibility(View.VISIBLE);
		mEditView.setImageResource(R.drawable.title_edit);
		mEditView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditDialog();
			}
		});
		return title;
	}

	@Override
	protected void onTabHostChanged(String tabId) {
		super.onTabHostChanged(tabId);
		// Tab id "2" is the system tab from prepare; only on that tab is the edit icon hidden.
		if (!tabId.equals("2")) {
			mEditView.setVisibility(View.VISIBLE);
		} else {
			mEditView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The type codes come from openEditDialog: 0 is delete all, 1 is delete, 2 is read all. The
	 * dialog is closed before sending. tabID is the current tab index, which matches the item ids
	 * set in prepare.
	 */
	private void sendEditBroadCast(int type) {
		mEditDialog.cancel();
		Intent intent = new Intent("delete_cam");
		intent.putExtra("type", type);
		intent.putExtra("tabID", getTabHost().getCurrentTab());
		sendBroadcast(intent);
	}

	private void openEditDialog() {
		Builder builder = new AlertDialog.Builder(this);
		// Each open creates a new dialog and overwrites mEditDialog, so sendEditBroadCast and
		// cancelDialog only ever act on the latest one.
		mEditDialog = builder.create();
		mEditDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
		mEditDialog.show();
		View v = View.inflate(this, R.layout.message_edit, null);
		View deleteAll = v.findViewById(R.id.message_edit_delete_all);
		deleteAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEditBroadCast(0);
			}
		});
		View delete = v.findViewById(R.id.message_edit_delete);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEditBroadCast(1);
			}
		});
		View readAll = v.findViewById(R.id.message_edit_read_all);
		readAll.setVisibility(View.VISIBLE);
		// "Read all" is hidden while tab index 1 is current.
		if (getTabHost().getCurrentTab() == 1) {
			readAll.setVisibility(View.GONE);
		}
		readAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEditBroadCast(2);
			}
		});
		View cancel = v.findViewById(R.id.message_edit_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditDialog.cancel();
			}
		});
		// The custom view is set after show(). AlertDialog installs its own layout when it is
		// first shown, so setting the view before show() would be overwritten.
		mEditDialog.setContentView(v);

	}

	private void cancelDialog() {
		// The null check covers destruction before the dialog was ever opened. Nulling the field
		// stops a second dismiss.
		if (mEditDialog != null) {
			mEditDialog.dismiss();
			mEditDialog = null;
		}
	}
}
