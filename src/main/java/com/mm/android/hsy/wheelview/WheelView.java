package com.mm.android.hsy.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker: the adapter's items stand one under the other and the current one sits
 * in the middle between two lines. A drag moves the items with the finger, a fling lets them run
 * on, and when the wheel stops it snaps to the nearest item. Each change of the current item is
 * told to the changing listeners. A cyclic wheel follows its last item with the first again.
 */
public class WheelView extends View {
	/** Text size of the items in pixels; the pickers set it from the screen height. */
	public int TEXT_SIZE = 24;

	private static final int ITEM_COLOR = Color.rgb(136, 136, 136);
	private static final int VALUE_COLOR = Color.BLACK;
	private static final int LINE_COLOR = Color.rgb(30, 136, 229);
	/** Duration of the snap to the nearest item, in milliseconds. */
	private static final int SCROLL_DURATION = 300;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	/** How far the items stand below their rest place, in pixels, less than one item. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isDragging;
	private boolean isJustifying;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(ITEM_COLOR);
		itemPaint.setTextAlign(Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_COLOR);
		valuePaint.setTextAlign(Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// A shorter list (a month of fewer days) keeps the wheel on its last item.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		// A new adapter drops any partial scroll; the clamp above tells no listener.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item; a cyclic wheel takes any index round its items, another one
	 * ignores an index outside them.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		}
		// Listeners hear only real changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemHeight() {
		if (getHeight() > 0 && visibleItems > 0) {
			// 250 pixels and 5 items give 50; at least 1, so doScroll never divides by zero.
			// Before layout the height is 0 and twice the text size is used.
			return Math.max(getHeight() / visibleItems, 1);
		}
		return TEXT_SIZE * 2;
	}

	/**
	 * The text of the item index, round the items on a cyclic wheel; null past the ends.
	 */
	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = (index % count + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		// The width fits the longest item written as zeros, plus one text size on each side.
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		StringBuilder widest = new StringBuilder();
		for (int i = 0; i < length; i++) {
			widest.append('0');
		}
		int width = (int) itemPaint.measureText(widest.toString()) + TEXT_SIZE * 2
				+ getPaddingLeft() + getPaddingRight();
		// Each item gets twice the text size, the same height getItemHeight uses before layout.
		int height = visibleItems * TEXT_SIZE * 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		FontMetrics fm = itemPaint.getFontMetrics();
		// ascent is negative, so subtracting this midpoint centres the glyphs on rowCenter.
		float textMiddle = (fm.ascent + fm.descent) / 2;

		// One extra row on each side draws the items sliding in during a scroll; 5 visible items
		// draw rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float rowCenter = centerY + i * itemHeight + scrollingOffset;
			canvas.drawText(text, centerX, rowCenter - textMiddle, i == 0 ? valuePaint : itemPaint);
		}
		// The lines stand half an item above and below the centre and frame the current item.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when disabled, so the event goes no further.
		if (adapter == null || !isEnabled()) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// isDragging is set only by onScroll, so a tap without movement does not snap.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isDragging) {
			isDragging = false;
			// A fling carries on in computeScroll; a plain release snaps at once.
			if (!handled || scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Stops any fling or snap, so the finger takes the wheel where it stands.
			scroller.forceFinished(true);
			isJustifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			isDragging = true;
			isScrollingPerformed = true;
			// distanceY is the old position minus the new, so negating it moves the items with the
			// finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			isScrollingPerformed = true;
			isJustifying = false;
			lastScrollY = 0;
			// The fling starts at 0 with very wide bounds; computeScroll passes only the change
			// per frame to doScroll, which is why lastScrollY is reset to 0.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	};

	/**
	 * Moves the items down by delta pixels (up when negative); each whole item passed changes the
	 * current item. A wheel that is not cyclic stops at its first and last item; then this
	 * returns true.
	 */
	private boolean doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		boolean atEnd = false;
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Java division truncates toward zero, so passed and offset share a sign: with items of
		// 50, 120 gives 2 and 20, and -120 gives -2 and -20.
		int passed = scrollingOffset / itemHeight;
		int offset = scrollingOffset - passed * itemHeight;
		// Moving the items down brings earlier items to the middle, so the index goes back.
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else {
			if (pos < 0) {
				pos = 0;
				offset = 0;
				atEnd = true;
			} else if (pos >= count) {
				pos = count - 1;
				offset = 0;
				atEnd = true;
			}
			// At the ends nothing may stand past the first item downward or past the last item
			// upward.
			if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
				offset = 0;
				atEnd = true;
			}
		}
		scrollingOffset = offset;
		setCurrentItem(pos);
		invalidate();
		return atEnd;
	}

	/**
	 * Snaps the items to the nearest one, so the current item stands between the lines.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int distance = -scrollingOffset;
		// With items of 50: an offset of 30 moves 20 on to the next item, and an offset of 10
		// moves 10 back.
		if (scrollingOffset > itemHeight / 2) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		isScrollingPerformed = true;
		isJustifying = true;
		// startScroll runs from 0 so the deltas computeScroll passes on add up to distance.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		invalidate();
	}

	private void finishScrolling() {
		isScrollingPerformed = false;
		isJustifying = false;
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Nothing runs while the finger holds the wheel or when no scroll was started.
		if (!isScrollingPerformed || isDragging) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			// A wheel that is not cyclic stops the fling at its ends.
			if (delta != 0 && doScroll(delta)) {
				scroller.forceFinished(true);
			}
			// Asks for another frame, which calls computeScroll again.
			postInvalidate();
		} else if (isJustifying) {
			// The snap has ended; reset the state.
			finishScrolling();
		} else {
			// A fling has ended; snap to the nearest item.
			justify();
		}
	}
}
