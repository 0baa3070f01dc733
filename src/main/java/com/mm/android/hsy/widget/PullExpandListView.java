/*
 * The pull is tracked with four states in mState, and onTouchEvent moves between them as the
 * finger moves. setState makes the hint text, progress bar and header padding match the new state.
 * The header hides behind a negative top padding equal to its measured height, and the pull
 * shrinks that padding. While the list is REFRESHING, touches pass straight to the list until
 * onRefreshComplete returns it to DONE.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.gzyd.R;

/**
 * ExpandableListView with pull-to-refresh: pulling the list down from its top shows the header
 * (layout xlistview_header); releasing it once the whole header is out calls
 * OnRefreshListener.onRefresh, and the header stays with its progress bar until
 * onRefreshComplete.
 */
public class PullExpandListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	private View mHeadView;
	private TextView mHintText;
	private ProgressBar mProgressBar;
	private int mHeadHeight;
	private int mState = DONE;
	private boolean mIsRecored = false;
	private float mStartY;
	private OnRefreshListener mRefreshListener;

	public PullExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHintText = (TextView) mHeadView.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.xlistview_header_progressbar);
		// The header is measured unconstrained here, before any layout, so mHeadHeight is known
		// for the padding math. The header is fully shown when its top padding reaches 0.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Added as a header that cannot be selected, the header is position 0, so a first visible
		// position of 0 means the list is at its top.
		addHeaderView(mHeadView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					mIsRecored = true;
					mStartY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts recording once the top comes into
				// view, and takes that point as its start.
				if (!mIsRecored && getFirstVisiblePosition() == 0) {
					mIsRecored = true;
					mStartY = ev.getY();
				}
				if (mIsRecored) {
					// For example, a 200-pixel drag gives a pull of 100. With a header 80 high,
					// that is RELEASE_TO_REFRESH with a padding of 20.
					int pull = (int) (ev.getY() - mStartY) / RATIO;
					if (pull > 0) {
						setState(pull >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
						// Keeps the list at its top while the header grows.
						setSelection(0);
					} else if (mState != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release before the whole header is out only hides it again.
				mIsRecored = false;
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mHintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case RELEASE_TO_REFRESH:
			mHintText.setText(R.string.xlistview_header_hint_ready);
			break;
		case REFRESHING:
			mHintText.setText(R.string.xlistview_header_hint_loading);
			mProgressBar.setVisibility(View.VISIBLE);
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		default:
			mProgressBar.setVisibility(View.GONE);
			mHintText.setText(R.string.xlistview_header_hint_normal);
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			break;
		}
	}
}
