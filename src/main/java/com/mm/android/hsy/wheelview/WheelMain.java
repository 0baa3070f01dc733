package com.mm.android.hsy.wheelview;

import android.content.Context;
import android.view.View;

import com.mm.android.gzyd.R;

import java.util.Calendar;

/**
 * Drives the wheels of a picker layout: hours and minutes (R.id.hours, R.id.min), the date
 * wheels year, month and day (R.id.year, R.id.month, R.id.day), and, where the picker hasDate, the
 * day wheel R.id.custom_day that counts days from today with the labels of
 * R.array.wheelmain_customdays ("Today", "Tomorrow", ...). Text size is 3% of screenheight.
 */
public class WheelMain {
	/**
	 * Year wheel index 0 is 1990, so index = year - START_YEAR; 1995 is index 5.
	 */
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private boolean hasDate;
	private Context context;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private WheelView wv_customDay;
	private boolean isDateSet = false;
	/**
	 * Must be set before setTime or setDate, since initWheel reads it then; 0 leaves TEXT_SIZE as
	 * it is.
	 */
	public int screenheight;

	public WheelMain(View view, boolean hasDate, Context context) {
		this.hasDate = hasDate;
		this.context = context;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hours);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_customDay = (WheelView) view.findViewById(R.id.custom_day);
	}

	/**
	 * Shows hour h and minute m; a picker that hasDate starts its day wheel at today.
	 */
	public void setTime(int h, int m) {
		// Index equals the hour (0 to 23), so h is passed straight to setCurrentItem.
		initWheel(wv_hours, new NumericWheelAdapter(0, 23), true);
		wv_hours.setCurrentItem(h);
		initWheel(wv_mins, new NumericWheelAdapter(0, 59), true);
		wv_mins.setCurrentItem(m);
		if (hasDate && wv_customDay != null) {
			// The label index is the number of days getCustomTime adds to today.
			final String[] days = context.getResources().getStringArray(R.array.wheelmain_customdays);
			initWheel(wv_customDay, new WheelAdapter() {
				public int getItemsCount() {
					return days.length;
				}

				public int getMaximumLength() {
					int max = 0;
					for (String day : days) {
						max = Math.max(max, day.length());
					}
					return max;
				}

				public String getItem(int index) {
					return index >= 0 && index < days.length ? days[index] : null;
				}
			}, false);
			// Index 0 is today; if the wheel already stood there, no listener is told.
			wv_customDay.setCurrentItem(0);
		}
	}

	/**
	 * Shows the date wheels at year y, month m (0 for January, as Calendar counts) and day d; the
	 * day wheel follows the length of the month chosen.
	 */
	public void setDate(int y, int m, int d) {
		isDateSet = true;
		initWheel(wv_year, new NumericWheelAdapter(START_YEAR, END_YEAR), false);
		// A year outside 1990 to 2100 gives an index the non-cyclic year wheel ignores.
		wv_year.setCurrentItem(y - START_YEAR);
		initWheel(wv_month, new NumericWheelAdapter(1, 12), true);
		// The wheel shows 1 to 12 but its index counts from 0 like Calendar's month, so m passes
		// straight.
		wv_month.setCurrentItem(m);
		// Must come after the year and month are set, since getDaysOfMonth reads those wheels.
		initWheel(wv_day, new NumericWheelAdapter(1, getDaysOfMonth()), true);
		wv_day.setCurrentItem(d - 1);
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// setAdapter clamps the day: day 31 with February of 2001 chosen ends on 28. The
				// listener is added after the first setCurrentItem calls, so those do not fire it.
				wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth()));
			}
		};
		wv_year.addChangingListener(monthListener);
		wv_month.addChangingListener(monthListener);
	}

	/**
	 * The hour and minute chosen, "HH:mm".
	 */
	public String getTime() {
		return String.format("%02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	/**
	 * The moment chosen, "yyyy-MM-dd HH:mm:ss": the date of the date wheels once setDate ran,
	 * else today moved by the day wheel; the seconds are 0.
	 */
	public String getCustomTime() {
		Calendar calendar = Calendar.getInstance();
		if (isDateSet) {
			calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(),
					wv_day.getCurrentItem() + 1);
		} else if (hasDate && wv_customDay != null) {
			// Calendar.add rolls into the next month or year: 2 days from the 30th of a 31-day
			// month gives the 1st.
			calendar.add(Calendar.DAY_OF_MONTH, wv_customDay.getCurrentItem());
		}
		return String.format("%04d-%02d-%02d %02d:%02d:00", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
				wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	private int getDaysOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time so only year, month and day 1 remain; getActualMaximum
		// then counts leap years, so February 2000 gives 29.
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void initWheel(WheelView wheel, WheelAdapter adapter, boolean cyclic) {
		if (screenheight > 0) {
			// Integer division comes first: screenheight 1280 gives 12 * 3 = 36.
			wheel.TEXT_SIZE = screenheight / 100 * 3;
		}
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setVisibility(View.VISIBLE);
	}
}
