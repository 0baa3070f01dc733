/*
 * Stands in for android.support.v4.widget.SwipeRefreshLayout of the Android support library
 * (support-v4 r7, the version served, predates it). Only what the message screens call: pulling
 * the content down from its top past a distance calls OnRefreshListener.onRefresh() once; a
 * coloured bar across the top grows with the pull and shows the four scheme colours while
 * refreshing, until setRefreshing(false).
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	private float mDownY;
	private float mPull;
	private final int mTouchSlop;
	private final float mDistanceToRefresh;
	private final float mBarHeight;
	private final int[] mColors = { 0xB3000000, 0x80000000, 0x4D000000, 0x1A000000 };
	private final Paint mPaint = new Paint();

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// The trigger distance is a fixed 120dp here, while the support library's older
		// SwipeRefreshLayout uses the smaller of 120dp and 60% of its parent's height.
		mDistanceToRefresh = 120 * density;
		mBarHeight = 4 * density;
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** The four colours of the bar, as colour resource ids. */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		mColors[0] = getResources().getColor(colorRes1);
		mColors[1] = getResources().getColor(colorRes2);
		mColors[2] = getResources().getColor(colorRes3);
		mColors[3] = getResources().getColor(colorRes4);
		invalidate();
	}

	/** Shows or hides the refreshing bar; it does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mPull = 0;
		invalidate();
	}

	private boolean canChildScrollUp() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child != null && child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mDownY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mPull = Math.max(0, ev.getY() - mDownY);
			if (mPull > mDistanceToRefresh) {
				mBeingDragged = false;
				setRefreshing(true);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			mPull = 0;
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (mRefreshing) {
			for (int i = 0; i < mColors.length; i++) {
				mPaint.setColor(mColors[i]);
				canvas.drawRect(width * i / 4f, 0, width * (i + 1) / 4f, mBarHeight, mPaint);
			}
		} else if (mPull > 0) {
			float half = width / 2f * Math.min(1f, mPull / mDistanceToRefresh);
			mPaint.setColor(mColors[0]);
			canvas.drawRect(width / 2f - half, 0, width / 2f + half, mBarHeight, mPaint);
		}
	}
}
