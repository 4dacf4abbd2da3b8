/*
 * Clock builds UTC GregorianCalendars to turn Date values into text, read them back and check them
 * against fixed bounds. formatTimestamp and parseUtcTimestamp are a matched pair over one fixed
 * seven-digit-fraction UTC layout. The other format and parse work goes through TimestampFormat,
 * with a UTC calendar as the carrier. parseAnyFormat runs parseWithPattern over a fixed list of
 * patterns and returns the first one that succeeds. The only shared state is the static bound
 * dates, which are built once when the class loads.
 */
package com.teldaren.forms.model;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used for getting the current date/time and parsing other dates and times.
 */
public final class Clock {

	/**
	 * Earliest and latest supported dates.
	 */
	private static final GregorianCalendar minCalendar = new GregorianCalendar(2, 0, 1);
	/**
	 * These constructors use the default time zone, so minDate and maxDate are local midnights on
	 * the first of January (month 0).
	 */
	private static final GregorianCalendar maxCalendar = new GregorianCalendar(9998, 0, 1);
	public static final Date minDate = minCalendar.getTime();
	public static final Date maxDate = maxCalendar.getTime();

	/**
	 * Bounds checked by isBeforeMin and isAfterMax.
	 */
	private static final GregorianCalendar legacyMinCalendar = new GregorianCalendar(1905, 0, 2);
	/**
	 * Month 11 is December, so the upper check bound is the thirtieth of December of year 9997, at
	 * local midnight.
	 */
	private static final GregorianCalendar legacyMaxCalendar = new GregorianCalendar(9997, 11, 30);
	private static final Date legacyMinDate = legacyMinCalendar.getTime();
	private static final Date legacyMaxDate = legacyMaxCalendar.getTime();

	/**
	 * Format the timestamp using the given format. The value is treated as though it
	 * were in UTC.
	 */
	public static String format(Date timestamp, String format) throws ParseException {
		// Because the calendar is in UTC, the fields TimestampFormat reads are UTC wall-clock
		// values, whatever the JVM's zone is.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTime(timestamp);
		return TimestampFormat.format(format, calendar);
	}

	/**
	 * The result has the local wall-clock reading but is labelled UTC. For example, 09:30 local in
	 * a UTC+2 zone gives a calendar that reads 09:30 UTC, so its getTime() is two hours later than
	 * the real instant.
	 */
	public static Calendar currentUtcCalendar() {
		// Set up a UTC calendar to have the same date/time as the system's local time, whatever
		// that happens to be.
		GregorianCalendar local = new GregorianCalendar();
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.set(Calendar.YEAR, local.get(Calendar.YEAR));
		utc.set(Calendar.MONTH, local.get(Calendar.MONTH));
		utc.set(Calendar.DATE, local.get(Calendar.DATE));
		utc.set(Calendar.HOUR_OF_DAY, local.get(Calendar.HOUR_OF_DAY));
		utc.set(Calendar.MINUTE, local.get(Calendar.MINUTE));
		utc.set(Calendar.SECOND, local.get(Calendar.SECOND));
		utc.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));

		// Every field from year down to millisecond was overwritten, so nothing from the UTC
		// calendar's own "now" is left except the era.
		return utc;
	}

	/**
	 * Parse a value stored in the format returned by formatTimestamp.
	 */
	public static Date parseUtcTimestamp(String value) throws ParseException {
		// Parse the pieces.
		Pattern pattern = Pattern.compile("^(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)T(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d\\d\\d\\d\\d\\d\\d)Z$");
		// The anchored pattern accepts only the exact layout that formatTimestamp writes, with
		// four-digit year, two-digit fields and exactly seven fraction digits.
		Matcher matcher = pattern.matcher(value);
		if (matcher.matches() == false) {
			throw new ParseException("Could not parse value as a serialized UTC timestamp.", 0);
		}
		int year = Integer.parseInt(matcher.group(1));
		// Calendar months are zero-based, so "01" becomes 0.
		int month = Integer.parseInt(matcher.group(2)) - 1;
		int day = Integer.parseInt(matcher.group(3));
		int hour = Integer.parseInt(matcher.group(4));
		int minute = Integer.parseInt(matcher.group(5));
		int second = Integer.parseInt(matcher.group(6));
		// The seven fraction digits are in units of 100 ns, so dividing by 10000 keeps
		// milliseconds. For example, ".1234567" gives 1234567 / 10000 = 123.
		int millisecond = Integer.parseInt(matcher.group(7)) / 10000;

		// This calendar starts at the current time, but the following set calls replace every
		// field that matters.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);

		return calendar.getTime();
	}

	/**
	 * Parse an input timestamp with the given format.
	 */
	public static Date parseWithPattern(String filteredInput, String pattern) throws ParseException {
		// The calendar starts at a fixed base in UTC before TimestampFormat.parse fills it from
		// the input. Day 0 of January is rolled back by the lenient calendar to the last day of
		// the year before.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.YEAR, 1905);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DATE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		TimestampFormat.parse(pattern, calendar, filteredInput);
		return calendar.getTime();
	}

	/**
	 * Check the timestamp against the minimum date.
	 *
	 * @param timestamp
	 *            A timestamp to validate.
	 *
	 * @return True if the timestamp is before the minimum valid date, false otherwise.
	 */
	public static boolean isBeforeMin(Date timestamp) {
		// The comparison is strict, so a timestamp equal to the bound is not reported.
		return timestamp.compareTo(legacyMinDate) < 0;
	}

	/**
	 * Attempt to parse the input using any supported format. A ParseException is raised
	 * if the value is in an unknown format.
	 */
	public static Date parseAnyFormat(String value) throws ParseException {
		// The patterns are tried in a fixed order and the first one that parses wins. Reordering
		// them can change which reading an ambiguous input gets. Each failure is swallowed, so
		// only the final exception reaches the caller.
		try {
			return parseWithPattern(value, "M/d/yyyy");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "M/d/yy");
		} catch (ParseException pe) {}

		try {
			return parseWithPattern(value, "M/d/yyyy h:m:s tt");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "M/d/yy h:m:s tt");
		} catch (ParseException pe) {}

		try {
			return parseWithPattern(value, "M/d/yyyy H:m:s");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "M/d/yy H:m:s");
		} catch (ParseException pe) {}

		try {
			return parseWithPattern(value, "h:m:s tt");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s");
		} catch (ParseException pe) {}

		// Reverse date/time in one order.
		try {
			return parseWithPattern(value, "h:m:s tt M/d/yyyy");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "h:m:s tt M/d/yy");
		} catch (ParseException pe) {}

		// Reverse date/time in the other order.
		try {
			return parseWithPattern(value, "H:m:s M/d/yyyy");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s M/d/yy");
		} catch (ParseException pe) {}

		// Date only.
		try {
			return parseWithPattern(value, "MMMM d, yyyy");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-dd");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMdd");
		} catch (ParseException pe) {}

		// The patterns from here on are ISO-style forms with a trailing Z, tried with zero to
		// seven fraction digits.
		try {
			return parseWithPattern(value, "H:m:sZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s.fZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s.ffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s.fffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s.ffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s.fffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s.ffffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "H:m:s.fffffffZ");
		} catch (ParseException pe) {}
		// This group is the same as the one above, with a dashed date in front joined by a literal
		// T.
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:sZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:s.fZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:s.ffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:s.fffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:s.ffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:s.fffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:s.ffffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyy-MM-ddTH:m:s.fffffffZ");
		} catch (ParseException pe) {}
		// This group is the same again, with a compact eight-digit date in front.
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:sZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:s.fZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:s.ffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:s.fffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:s.ffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:s.fffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:s.ffffffZ");
		} catch (ParseException pe) {}
		try {
			return parseWithPattern(value, "yyyyMMddTH:m:s.fffffffZ");
		} catch (ParseException pe) {}

		// This is reached only when every pattern above failed, and the error offset is always 0.
		throw new ParseException(Messages.getMessage("TimestampUtil.unknownFormat"), 0);
	}

	public static boolean isAfterMax(Date timestamp) {
		// The comparison is strict, so the bound itself is accepted.
		return timestamp.compareTo(legacyMaxDate) > 0;
	}

	/**
	 * Format a timestamp as a UTC string in the form read by parseUtcTimestamp.
	 */
	public static String formatTimestamp(Date date) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTime(date);

		// The milliseconds are printed with three digits and then the literal "0000", which gives
		// the seven fraction digits that parseUtcTimestamp requires. For example, 45 ms is written
		// ".0450000" and is read back as 450000 / 10000 = 45.
		return String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03d0000Z", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
				calendar.get(Calendar.MILLISECOND));
	}

}
