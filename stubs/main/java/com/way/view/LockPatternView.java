/*
 * Stand-in for the gesture-lock library's LockPatternView (com.way.view, not served by any
 * registry): a 3x3 grid of dots the user joins by dragging a finger over them. Cells are numbered
 * 0 to 8 row by row; cell (row, col) is centred at ((col + 0.5) * width / 3, (row + 0.5) * height / 3).
 * A drag from ACTION_DOWN to ACTION_UP that touched at least one cell is handed to the listener as a
 * pattern: the touched cells in order, each once.
 */
package com.way.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LockPatternView extends View {

	public interface OnPatternListener {
		void onPatternDetected(List<Integer> pattern);
	}

	private final List<Integer> mPattern = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener mListener;
	private boolean mWrong;
	private boolean mInProgress;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(8);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** Shows the drawn pattern in red until it is cleared. */
	public void setWrong() {
		mWrong = true;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		mWrong = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
		setMeasuredDimension(side, side);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			mInProgress = true;
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress) {
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(event.getX(), event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mInProgress) {
				addCellAt(event.getX(), event.getY());
				mInProgress = false;
				if (!mPattern.isEmpty() && mListener != null) {
					mListener.onPatternDetected(new ArrayList<Integer>(mPattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			clearPattern();
			return true;
		default:
			return false;
		}
	}

	/** Adds the cell whose dot is under (x, y), if any and not yet in the pattern. */
	private void addCellAt(float x, float y) {
		float cw = getWidth() / 3f;
		float ch = getHeight() / 3f;
		int col = (int) (x / cw);
		int row = (int) (y / ch);
		if (col < 0 || col > 2 || row < 0 || row > 2) {
			return;
		}
		float dx = x - (col + 0.5f) * cw;
		float dy = y - (row + 0.5f) * ch;
		float r = Math.min(cw, ch) * 0.35f;
		int cell = row * 3 + col;
		if (dx * dx + dy * dy <= r * r && !mPattern.contains(cell)) {
			mPattern.add(cell);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 3f;
		float ch = getHeight() / 3f;
		int on = mWrong ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
		mPaint.setColor(on);
		for (int i = 1; i < mPattern.size(); i++) {
			int a = mPattern.get(i - 1);
			int b = mPattern.get(i);
			canvas.drawLine((a % 3 + 0.5f) * cw, (a / 3 + 0.5f) * ch, (b % 3 + 0.5f) * cw, (b / 3 + 0.5f) * ch, mPaint);
		}
		float r = Math.min(cw, ch) * 0.15f;
		for (int cell = 0; cell < 9; cell++) {
			mPaint.setColor(mPattern.contains(cell) ? on : Color.GRAY);
			canvas.drawCircle((cell % 3 + 0.5f) * cw, (cell / 3 + 0.5f) * ch, r, mPaint);
		}
	}
}
