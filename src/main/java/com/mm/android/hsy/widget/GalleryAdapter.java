/*
 * Binds one row per ChannelInfo. The name is shown in white when isOnline is 1 and in red
 * otherwise, a play icon marks the row at the selected position, and the channel picture comes
 * from picPath through Universal Image Loader with App.options. Rows are recycled with their child
 * views cached in a ViewHolder tag.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mDownLoadList = new ArrayList<String>();

	private List<ChannelInfo> mChannelList;

	/**
	 * Defaults to 0, so the first row shows the play icon until setSelectPosition is called;
	 * setting it does not notify the list, so rows update only when next bound.
	 */
	private int mPosition;

	/**
	 * 设置选中的位置
	 * 
	 * @param position
	 */
	public void setSelectPosition(int position) {
		mPosition = position;
	}

	public GalleryAdapter(Context context, List<ChannelInfo> channelList,
			String FilePath) {
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list; getCount reads its size on every call and treats null as empty.
		this.mChannelList = channelList;
	}

	@Override
	public int getCount() {
		return mChannelList == null ? 0 : mChannelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ChannelInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and looks up child views only for a new row; a recycled row reuses the cached
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_gallery_item, null);
			vh = new ViewHolder();
			vh.textView = (TextView) convertView.findViewById(R.id.gallery_text);
			vh.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ChannelInfo ci = mChannelList.get(position);
		vh.textView.setText(ci.name);
		// 1 表示在线
		if(ci.isOnline==1){
			vh.textView.setTextColor(Color.WHITE);
		}else{
			vh.textView.setTextColor(Color.RED);
		}
		// The icon goes in the right-hand drawable slot. Other rows clear it, because a recycled
		// row may still carry it.
		if (mPosition == position) {
			vh.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.gallery_play, 0);
		} else {
			vh.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		String url = ci.picPath;
		ImageLoader.getInstance().displayImage(url, vh.imageView, App.options);
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		ImageView imageView;
	}
}
