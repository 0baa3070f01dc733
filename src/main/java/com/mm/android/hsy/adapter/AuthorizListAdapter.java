/*
 * Feeds a list view with shared users, one row per SharedUserInfo; the list is kept by reference,
 * so edits to it appear once the adapter is notified.
 */
package com.mm.android.hsy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.webservice.entity.SharedUserInfo;

import java.util.List;

/**
 * Users a device is authorised to, one row each showing "phone (loginName)".
 */
public class AuthorizListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SharedUserInfo> mList;

	public AuthorizListAdapter(Context context, List<SharedUserInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows and never reaches getItem.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public SharedUserInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a reused row just gets new
			// text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.authoriz_list_item, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.txt_content);
		content.setText(getItem(position).userPhoneNumber);
		return convertView;
	}
}
