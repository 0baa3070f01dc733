package com.mm.android.hsy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mm.android.gzyd.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The week's schedule at a glance: one bar of 24 hours per day, Monday first, under an hour scale.
 * A day's label comes from R.array.detect_view_date_array and finds the day's sections in the map
 * under the same name (the keys are R.array.week_short). A section is painted over the bar from
 * its start to its end, orange when nervous (flag 1) and blue when private (flag 2); the rest of
 * the bar is normal time.
 */
public class DetectView extends View {
	private static final int NERVOUS_COLOR = Color.rgb(251, 140, 0);
	private static final int PRIVATE_COLOR = Color.rgb(30, 136, 229);
	private static final int NORMAL_COLOR = Color.rgb(224, 224, 224);
	private static final int TEXT_COLOR = Color.rgb(102, 102, 102);
	/**
	 * 86400 seconds; a section's start and end seconds are scaled against it onto the bar's width.
	 */
	private static final int SECONDS_OF_DAY = 24 * 60 * 60;

	private LinkedHashMap<String, List<SetTime>> mTimes = new LinkedHashMap<String, List<SetTime>>();
	private String[] mDays;
	private Paint mTextPaint;
	private Paint mBarPaint;

	public DetectView(Context context) {
		super(context);
		init(context);
	}

	public DetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mDays = context.getResources().getStringArray(R.array.detect_view_date_array);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(TEXT_COLOR);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
		mBarPaint = new Paint();
	}

	/**
	 * Shows the sections of each day, keyed by the day's short name.
	 */
	public void setTimes(LinkedHashMap<String, List<SetTime>> times) {
		// Null shows every day as plain normal time.
		mTimes = times == null ? new LinkedHashMap<String, List<SetTime>>() : times;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textHeight = mTextPaint.getTextSize();
		float gap = textHeight / 2;
		float labelWidth = 0;
		for (String day : mDays) {
			labelWidth = Math.max(labelWidth, mTextPaint.measureText(day));
		}
		float left = getPaddingLeft() + labelWidth + gap;
		// The bar ends half the width of "24" short of the edge, so the centred last hour label
		// fits.
		float right = getWidth() - getPaddingRight() - mTextPaint.measureText("24") / 2;
		float top = getPaddingTop() + textHeight + gap;
		// The room below the hour scale is split evenly among the days.
		float rowHeight = (getHeight() - getPaddingBottom() - top) / mDays.length;
		// A view too small for any bar draws nothing.
		if (right <= left || rowHeight <= 0) {
			return;
		}
		float barWidth = right - left;

		// Hour scale: 0, 6, 12, 18 and 24 over the bars.
		mTextPaint.setTextAlign(Align.CENTER);
		for (int hour = 0; hour <= 24; hour += 6) {
			canvas.drawText(String.valueOf(hour), left + barWidth * hour / 24, getPaddingTop() + textHeight,
					mTextPaint);
		}

		mTextPaint.setTextAlign(Align.LEFT);
		float textMiddle = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int i = 0; i < mDays.length; i++) {
			// Each bar takes the middle two thirds of its row: a 60 px row gives a 40 px bar with
			// 10 px above and below.
			float barTop = top + rowHeight * i + rowHeight / 6;
			float barBottom = top + rowHeight * (i + 1) - rowHeight / 6;
			// Subtracting the mean of ascent and descent centres the label vertically on the bar.
			canvas.drawText(mDays[i], getPaddingLeft(), (barTop + barBottom) / 2 - textMiddle, mTextPaint);
			mBarPaint.setColor(NORMAL_COLOR);
			canvas.drawRect(left, barTop, right, barBottom, mBarPaint);
			List<SetTime> sections = mTimes.get(mDays[i]);
			if (sections == null) {
				continue;
			}
			for (SetTime section : sections) {
				// Other flags count as normal time and stay unpainted.
				if (section == null || (section.flag != 1 && section.flag != 2)) {
					continue;
				}
				int start = secondOfDay(section.start);
				int end = secondOfDay(section.end);
				// A section ending at or before its start, including one crossing midnight, is not
				// drawn.
				if (end <= start) {
					continue;
				}
				mBarPaint.setColor(section.flag == 1 ? NERVOUS_COLOR : PRIVATE_COLOR);
				// A section from 06:00 (21600 s) to 12:00 (43200 s) on a 480 px bar spans left+120
				// to left+240.
				canvas.drawRect(left + barWidth * start / SECONDS_OF_DAY, barTop,
						left + barWidth * end / SECONDS_OF_DAY, barBottom, mBarPaint);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static int secondOfDay(java.sql.Time time) {
		return time.getHours() * 3600 + time.getMinutes() * 60 + time.getSeconds();
	}
}
