package com.mm.android.hsy.util;

import com.mm.android.hsy.ui.TimeSectionEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Time rules of the scene schedule. Times of day are "HH:mm:ss" (the picker gives "HH:mm"), parsed
 * onto the same base day, and a once rule's times are "yyyy-MM-dd HH:mm:ss". A section holds its
 * begin and its end second. Week days are counted two ways: getWeekOfDate gives Sunday 0 to
 * Saturday 6 (the order of TimeHandler's lists), getIntegerDays gives Monday 1 to Sunday 7 (the
 * order of the "周一 周二 …" labels).
 */
public class TimeUtil {
	/**
	 * The order matters: position plus one is the day number, Monday 1 to Sunday 7.
	 */
	private static final String[] WEEK_DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/**
	 * Sorts one day's sections by begin time, the earliest first, into a new list.
	 */
	public static List<TimeSectionEntity> sortOneDayTimeSection(List<TimeSectionEntity> list) {
		// Sorting a copy leaves the caller's list in its order.
		List<TimeSectionEntity> sorted = new ArrayList<TimeSectionEntity>(list);
		Collections.sort(sorted, new Comparator<TimeSectionEntity>() {
			@Override
			public int compare(TimeSectionEntity lhs, TimeSectionEntity rhs) {
				// A begin that is no time counts as -1 and sorts first.
				return secondOfDay(lhs.BeginTime) - secondOfDay(rhs.BeginTime);
			}
		});
		return sorted;
	}

	/**
	 * Whether a start "HH:mm" lies after the end "HH:mm" of the same day. An unset time ("-") is
	 * after nothing.
	 */
	public static boolean isStartAfterEnd(String start, String end) {
		int s = secondOfDay(start);
		int e = secondOfDay(end);
		// An unset time gives -1 and so makes this false, and equal times are not "after". "08:00"
		// against "07:30" compares 28800 with 27000, giving true.
		return s >= 0 && e >= 0 && s > e;
	}

	/**
	 * The latest (max) or the earliest (!max) of the times.
	 */
	public static Date GetMaxOrMinTime(Date[] times, boolean max) {
		Date result = null;
		// Null entries are skipped; an empty or all-null array gives null.
		for (int i = 0; i < times.length; i++) {
			if (times[i] == null) {
				continue;
			}
			if (result == null || (max ? times[i].after(result) : times[i].before(result))) {
				result = times[i];
			}
		}
		return result;
	}

	/**
	 * Two sections overlap when the later of their starts is not after the earlier of their ends.
	 */
	public static boolean isTimeOverLap(Date laterStart, Date earlierEnd) {
		// Touching sections overlap: an end equal to the other's start counts.
		return !laterStart.after(earlierEnd);
	}

	/**
	 * Day numbers of a label like "周一 周三 周日": Monday 1 to Sunday 7, each day once, in the
	 * label's order. Other words ("-") give nothing.
	 */
	public static List<Integer> getIntegerDays(String days) {
		List<Integer> list = new ArrayList<Integer>();
		if (days == null) {
			return list;
		}
		// Trimming first keeps a leading space from giving an empty first name.
		String[] names = days.trim().split(" +");
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < WEEK_DAYS.length; j++) {
				// contains gets a boxed Integer, so it compares values, and each day is added
				// once.
				if (WEEK_DAYS[j].equals(names[i]) && !list.contains(j + 1)) {
					list.add(j + 1);
				}
			}
		}
		return list;
	}

	/**
	 * The end "HH:mm:ss" of the section-free stretch that holds time: the begin of the first
	 * section starting after it, or "23:59:59" when none does.
	 */
	public static String getNormalDateWithDate(String time, List<TimeSectionEntity> list) {
		int now = secondOfDay(time);
		String next = "23:59:59";
		// Only a begin strictly after time and before 23:59:59 can take its place, and the
		// earliest such begin wins.
		int nextSecond = secondOfDay(next);
		for (int i = 0; i < list.size(); i++) {
			int begin = secondOfDay(list.get(i).BeginTime);
			if (begin > now && begin < nextSecond) {
				next = list.get(i).BeginTime;
				nextSecond = begin;
			}
		}
		return next;
	}

	/**
	 * Today's week day, Sunday 0 to Saturday 6.
	 */
	public static int getWeekOfDate() {
		return getWeekOfDate(new Date());
	}

	/**
	 * The week day of a "yyyy-MM-dd HH:mm:ss" time, Sunday 0 to Saturday 6.
	 */
	public static int getWeekOfDate(String dateTime) throws ParseException {
		// A new SimpleDateFormat per call, because the class is not thread-safe; the time is read
		// in the device's time zone.
		return getWeekOfDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
	}

	private static int getWeekOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives 0 to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/**
	 * Whether now lies from begin to end, all "yyyy-MM-dd HH:mm:ss". A time that does not parse
	 * lies in nothing.
	 */
	public static boolean isInManualDateTime(String now, String begin, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(now);
			// Both ends count as inside.
			return !date.before(format.parse(begin)) && !date.after(format.parse(end));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Whether a time of day (parsed from "HH:mm:ss") lies from the section's BeginTime to its
	 * EndTime.
	 */
	public static boolean isInTimeSection(Date date, TimeSectionEntity section) {
		// Both times are parsed onto the same base day, so date must be parsed from "HH:mm:ss" as
		// well for the comparison to be about the time of day.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		try {
			return !date.before(format.parse(section.BeginTime))
					&& !date.after(format.parse(section.EndTime));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Whether the once rule's begin comes before the time of day.
	 */
	public static boolean isOnceBeginBeforeDate(Date onceBegin, Date date) {
		return onceBegin.before(date);
	}

	/**
	 * Seconds since midnight of "HH:mm" or "HH:mm:ss", or -1 when the text is no time.
	 */
	private static int secondOfDay(String time) {
		if (time == null) {
			return -1;
		}
		// "-" splits into one part, which gives -1.
		String[] parts = time.trim().split(":");
		if (parts.length < 2 || parts.length > 3) {
			return -1;
		}
		try {
			// "07:30" gives 7*3600 + 30*60 = 27000 and "07:30:15" gives 27015. The parts are not
			// range-checked, so "25:00" gives 90000.
			int second = Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1].trim()) * 60;
			if (parts.length == 3) {
				second += Integer.parseInt(parts[2].trim());
			}
			return second;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
