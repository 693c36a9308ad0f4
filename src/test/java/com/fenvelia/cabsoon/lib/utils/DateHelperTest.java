/*
 * Checks DateHelper against java.util.Calendar and the system clock: the current date parts,
 * adding a calendar field, whole days until a dd/MM/yyyy date, and parsing and printing with a
 * pattern and a locale.
 */
package com.fenvelia.cabsoon.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateHelperTest {

	@Test
	public void currentDatePartsFollowTheCalendar() {
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), DateHelper.getCurrentYear());
		// Calendar.MONTH is zero-based, so DateHelper's month must be zero-based too, with January
		// as 0.
		assertEquals(now.get(Calendar.MONTH), DateHelper.getCurrentMonthOfYear());
		assertEquals(now.get(Calendar.DAY_OF_MONTH), DateHelper.getCurrentDayOfMonth());
		assertTrue(Math.abs(DateHelper.getCurrentDate().getTime() - now.getTimeInMillis()) < 5000);
	}

	@Test
	public void dateArithmeticMovesBothWays() {
		long day = 24L * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		// The extra hour of tolerance covers a daylight-saving change within the last day, when
		// one calendar day lasts 23 or 25 hours.
		assertEquals(now - day, DateHelper.getDateAdd(Calendar.DAY_OF_MONTH, -1).getTime(), 5000 + 3600000);
		// Adding hours moves the clock by exact hours, so only the run-time tolerance of 5000 ms
		// applies.
		assertEquals(now + 2 * 3600000, DateHelper.getDateAdd(Calendar.HOUR_OF_DAY, 2).getTime(), 5000);
	}

	@Test
	public void daysUntilADateCountWholeDaysFromNow() {
		Date inThreeDays = DateHelper.getDateAdd(Calendar.DAY_OF_MONTH, 3);
		String text = new SimpleDateFormat("dd/MM/yyyy").format(inThreeDays);
		// midnight of that day is between two and three days away
		assertEquals(2, DateHelper.diffDateAndCurrentDate(text, null));
		// An unparseable text gives 0, not an exception.
		assertEquals(0, DateHelper.diffDateAndCurrentDate("not a date", null));
	}

	@Test
	public void datesAreParsedAndPrintedWithTheGivenPattern() {
		Date date = DateHelper.getDateFromString("16/12/2026 18:30", "dd/MM/yyyy HH:mm", Locale.US);
		assertEquals("2026-12-16 18:30", DateHelper.getStirngDateFromLong(date.getTime(), "yyyy-MM-dd HH:mm", Locale.US));
		// Text lacking the pattern's date part cannot be parsed, and the result is null.
		assertNull(DateHelper.getDateFromString("18:30", "dd/MM/yyyy", Locale.US));
	}
}
