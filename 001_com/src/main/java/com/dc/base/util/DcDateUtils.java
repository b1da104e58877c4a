/*
 * Static JDK date helpers for formatting, parsing, end-of-day and arithmetic in the default time
 * zone. Each call builds its own SimpleDateFormat or Calendar, so no state is shared between
 * threads.
 */
package com.dc.base.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers shared by the server library and the Android apps (JDK only).
 */
public class DcDateUtils {

	private DcDateUtils() {
	}

	public static Date now() {
		return new Date();
	}

	/** The current time as yyyyMMddHHmmssSSS. */
	public static String getCurrentTimeAsString() {
		return toString(now(), "yyyyMMddHHmmssSSS");
	}

	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public static String getCurrentTimeAsString1() {
		return toString(now(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Formats with the first pattern; a null date or no pattern gives "".
	 */
	public static String toString(Date date, String... patterns) {
		if (date == null || patterns == null || patterns.length == 0 || patterns[0] == null) {
			return "";
		}
		// Only the first pattern is used; any further patterns are ignored.
		return new SimpleDateFormat(patterns[0]).format(date);
	}

	/**
	 * Parses the leading text with the pattern; null when it does not parse.
	 */
	public static Date toDate(String date, String pattern) {
		if (date == null || pattern == null) {
			return null;
		}
		try {
			// Lenient parsing of the leading text. Trailing characters after a match are ignored,
			// and out-of-range fields roll over instead of failing.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Tries the patterns in order; the first one that reads the whole text wins.
	 */
	public static Date parseDate(String date, String[] patterns) throws ParseException {
		if (date == null || patterns == null) {
			throw new ParseException("Unable to parse the date: " + date, 0);
		}
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient, so a month of 13 is rejected. The index check then rejects any pattern
			// that leaves text unread.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date result = format.parse(date, pos);
			if (result != null && pos.getIndex() == date.length()) {
				return result;
			}
		}
		// Reached when the date or patterns are null or no pattern reads the whole text. An empty
		// pattern array also ends here.
		throw new ParseException("Unable to parse the date: " + date, 0);
	}

	/**
	 * Reformats a date text from one pattern to another; "" when it does not parse.
	 */
	public static String formatDate(String date, String fromPattern, String toPattern) {
		// Any parse failure gives null from toDate, and toString turns null into "".
		return toString(toDate(date, fromPattern), toPattern);
	}

	/** The same day at 23:59:59.999. */
	public static Date setToNight(Date date) {
		// Uses the default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime();
	}

	public static Date add(Date date, DateField field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field.getCalendarField(), amount);
		return cal.getTime();
	}

	/** Whole units from 'from' to 'to', positive when 'to' is later. */
	public static long difference(Date from, Date to, DateField field) {
		// Integer division truncates toward zero: 90 seconds is 1 MINUTE, and -90 seconds is -1.
		return (to.getTime() - from.getTime()) / field.getMillis();
	}
}
