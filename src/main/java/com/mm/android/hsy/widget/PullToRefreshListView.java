package com.mm.android.hsy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.mm.android.gzyd.R;

/**
 * ListView whose first row is the refresh header (layout xlistview_header), folded away above
 * the list; item positions therefore count the header as row 0. Its one caller sets no refresh
 * listener, so the header stays folded.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View headView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headView.setPadding(0, -headView.getMeasuredHeight(), 0, 0);
		addHeaderView(headView, null, false);
	}
}
