package com.mm.android.hsy.widget;

import android.content.Intent;

/**
 * One tab of a TabHostActivity: its tag, title and icon string/drawable ids, background drawable
 * id and the intent of its content.
 */
public class TabItem {
	private String mId;
	private int mTitle;
	private int mIcon;
	private int mBg;
	private Intent mIntent;

	public TabItem(String id, int title, int icon, int bg, Intent intent) {
		mId = id;
		mTitle = title;
		mIcon = icon;
		mBg = bg;
		mIntent = intent;
	}

	public String getId() {
		return mId;
	}

	public int getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}

	public int getBg() {
		return mBg;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
