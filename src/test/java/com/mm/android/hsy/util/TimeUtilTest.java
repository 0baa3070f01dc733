package com.mm.android.hsy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.android.hsy.ui.TimeHandler;
import com.mm.android.hsy.ui.TimeSectionEntity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time rules the scene schedule rests on, as the schedule screen and TimeHandler use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilTest {

	/**
	 * Parses into a Date on 1 Jan 1970 in the default zone, so every time in these tests shares
	 * one day and compares by time of day alone.
	 */
	private static Date time(String hms) throws Exception {
		return new SimpleDateFormat("HH:mm:ss").parse(hms);
	}

	/** The schedule screen's checks: a section before the other's end overlaps it, an end before the start is refused. */
	@Test
	public void overlapStartAfterEndAndDays() throws Exception {
		// the screen widens an end minute to :59, so 08:00-10:00 and 10:00-12:00 share a minute
		assertTrue(overlap("08:00:00", "10:00:59", "10:00:00", "12:00:59"));
		// Without the widened minute, 08:00-09:59:59 ends one second before 10:00:00, so the
		// sections do not overlap.
		assertFalse(overlap("08:00:00", "09:59:59", "10:00:00", "12:00:59"));
		// Within one section a span over midnight counts as start after end, so 22:00-06:00 is
		// refused.
		assertTrue(TimeUtil.isStartAfterEnd("22:00", "06:00"));
		assertFalse(TimeUtil.isStartAfterEnd("06:00", "22:00"));
		// Two "-" placeholders (no time set) are not an error.
		assertFalse(TimeUtil.isStartAfterEnd("-", "-"));
		// the repeat labels: Monday first, Sunday last, unknown words dropped
		assertEquals("周一 周三 周日", new TimeHandler().sortWeekDays("周日 周一 周三"));
		// The "-" placeholder passes through unsorted.
		assertEquals("-", new TimeHandler().sortWeekDays("-"));
	}

	/**
	 * Asks isTimeOverLap about the later start and the earlier end. For the cases above that is
	 * 10:00:00 and 10:00:59, which is true, then 10:00:00 and 09:59:59, which is false.
	 */
	private static boolean overlap(String b1, String e1, String b2, String e2) throws Exception {
		Date start = TimeUtil.GetMaxOrMinTime(new Date[] { time(b1), time(b2) }, true);
		Date end = TimeUtil.GetMaxOrMinTime(new Date[] { time(e1), time(e2) }, false);
		return TimeUtil.isTimeOverLap(start, end);
	}

	/** The mode at a time of day: the first section (by start) holding it, begin and end included; a once rule by date. */
	@Test
	public void modeAtATimeAndTheOnceRule() throws Exception {
		// Given out of order on purpose, so the lookups below rely on the sort by begin time.
		List<TimeSectionEntity> day = TimeUtil.sortOneDayTimeSection(Arrays.asList(
				section("private", "12:00:00", "18:00:00"), section("nervous", "08:00:00", "12:00:00")));
		TimeHandler handler = new TimeHandler();
		assertEquals("nervous", handler.getModeFromCurrentDay(day, time("08:00:00")));
		// 12:00:00 lies in both sections, and the earlier one wins.
		assertEquals("nervous", handler.getModeFromCurrentDay(day, time("12:00:00")));
		assertEquals("private", handler.getModeFromCurrentDay(day, time("18:00:00")));
		// One second past the last end no section holds the time, so it falls back to "normal".
		assertEquals("normal", handler.getModeFromCurrentDay(day, time("18:00:01")));
		// normal time lasts until the next section, or to the end of the day
		assertEquals("08:00:00", TimeUtil.getNormalDateWithDate("07:00:00", day));
		// After the last section, normal time runs to the last second of the day.
		assertEquals("23:59:59", TimeUtil.getNormalDateWithDate("19:00:00", day));
		// a once rule over midnight
		assertTrue(TimeUtil.isInManualDateTime("2024-03-02 01:00:00", "2024-03-01 22:00:00", "2024-03-02 06:00:00"));
		assertFalse(TimeUtil.isInManualDateTime("2024-03-02 06:00:01", "2024-03-01 22:00:00", "2024-03-02 06:00:00"));
		// An empty start and end give false rather than a failure.
		assertFalse(TimeUtil.isInManualDateTime("2024-03-02 01:00:00", "", ""));
	}

	/**
	 * Sets only Mode, BeginTime and EndTime, which are the fields these lookups read.
	 */
	private static TimeSectionEntity section(String mode, String begin, String end) {
		TimeSectionEntity entity = new TimeSectionEntity();
		entity.Mode = mode;
		entity.BeginTime = begin;
		entity.EndTime = end;
		return entity;
	}
}
