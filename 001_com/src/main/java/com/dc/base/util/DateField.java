/*
 * Three time units, each with its Calendar field for adding and its length in milliseconds for
 * differences.
 */
package com.dc.base.util;

import java.util.Calendar;

/**
 * Time units for DcDateUtils.add and DcDateUtils.difference.
 */
public enum DateField {
	/**
	 * HOUR uses HOUR_OF_DAY, so adding hours is not bound to a 12-hour clock.
	 */
	SECOND(Calendar.SECOND, 1000L), MINUTE(Calendar.MINUTE, 60000L), HOUR(Calendar.HOUR_OF_DAY, 3600000L);

	private final int calendarField;
	private final long millis;

	private DateField(int calendarField, long millis) {
		this.calendarField = calendarField;
		this.millis = millis;
	}

	public int getCalendarField() {
		return calendarField;
	}

	public long getMillis() {
		return millis;
	}
}
