/*
 * Static date helpers built on Calendar, SimpleDateFormat and Joda-Time. They read current date
 * parts, shift the current moment, count days to a dd/MM/yyyy date, and convert between Date,
 * DatePicker values, pattern strings and epoch milliseconds.
 */
package com.fenvelia.cabsoon.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class DateHelper {

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	// Calendar months are zero-based, so January returns 0, the same numbering DatePicker.getMonth
	// uses.
	public static int getCurrentMonthOfYear() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

	// type is a Calendar field constant: getDateAdd(Calendar.DAY_OF_MONTH, 1) returns this moment
	// one day later, and a negative count moves back.
	public static Date getDateAdd(int type, int count) {
		Calendar cal = Calendar.getInstance();
		cal.add(type, count);
		return cal.getTime();
	}

	public static long diffDateAndCurrentDate(String dateFin, Context context) {
		// Whole days from now until the given dd/MM/yyyy date; 0 if it cannot be parsed

		long days = 0;
		long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

		try {
			Date date = dateFormatter.parse(dateFin);
			Date now = new Date(System.currentTimeMillis());
			// The parsed date is midnight at its start and the division truncates toward zero, so
			// tomorrow's date seen at 10:00 today gives 14 hours, which is 0 days; past dates give
			// negative counts.
			long tempDif = date.getTime() - now.getTime();
			days = (tempDif / MILLISECS_PER_DAY);
		} catch (Exception e) {
		}
		return days;
	}

	public static Date getDateFromDatePicket(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		// Only year, month and day are replaced, so the result keeps the current time of day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	public static Date getDateFromString(String stringDate, String pattern, Locale locale) {
		Date date = null;
		try {
			date = new SimpleDateFormat(pattern, locale).parse(stringDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when the string does not match the pattern.
		return date;
	}

	public static String getStirngDateFromLong(long longDate, String pattern, Locale locale) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern).withLocale(locale);
		return formatter.print(longDate);
	}
}
