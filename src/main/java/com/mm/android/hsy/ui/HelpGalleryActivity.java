/*
 * Shows one help topic as swipeable pages. onCreate reads the drawable id array from the intent
 * into mImages, then initUI wires the back button to finish, sets the title and attaches
 * ImageAdapter, which builds one ImageView per id on demand.
 */
package com.mm.android.hsy.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;

/**
 * One help topic: its pictures (extra "images", drawable ids in order) one per page under its
 * title (extra "title", a string id).
 */
public class HelpGalleryActivity extends BaseFragmentActivity {
	private int[] mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_gallery_layout);
		mImages = getIntent().getIntArrayExtra("images");
		initUI();
	}

	private void initUI() {
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_center);
		// Without a "title" extra, the heading falls back to the general more-help string.
		title.setText(getIntent().getIntExtra("title", R.string.con_more_help));

		ViewPager pager = (ViewPager) findViewById(R.id.help_viewpager);
		pager.setAdapter(new ImageAdapter());
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so a page matches its
			// object by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(HelpGalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(mImages[position]);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager drops are removed from the container, and a revisited page is
			// rebuilt by instantiateItem.
			container.removeView((View) object);
		}
	}
}
