/*
 * Base for the values a region holds, with factories for number, text and date values and helpers
 * that convert dates to and from serial day numbers. Dates become NumberValue serials counted in
 * days from MIN_DATE, and storeDate turns a serial back into a Date placed in a ValueHolder.
 * create builds the ValueFormatter for a DataType.
 */
package com.teldaren.forms.model;

import java.util.Date;

public abstract class FormValue {

	// Day zero of the serial date numbers (1899-12-30 UTC)
	public static final Date MIN_DATE = new Date(-2209161600000L);

	protected FormValue() {
	}

	public static FormValue of(double d) {
		return new NumberValue(d);
	}

	public static FormValue ofText(String s) {
		// Null or empty text gives null, meaning no value, rather than an empty TextValue.
		if (s != null && s.length() != 0)
			return new TextValue(s);
		else
			return null;
	}

	public static FormValue ofDate(Date date) {
		return new NumberValue(toSerial(date));
	}

	public static ValueFormatter create(DataType dataType, String s) {
		ValueFormatter valueFormatter;
		switch (dataType) {
			case TEXT:
				valueFormatter = new PlainTextConverter();
				break;
			case DECIMAL:
				valueFormatter = new NumberValueType();
				break;
			case CURRENCY:
				valueFormatter = new CurrencyFormat();
				break;
			case DATE_TIME:
				valueFormatter = new DateValueType();
				break;
			case TIME_SPAN:
				valueFormatter = new TimeOfDayConverter();
				break;
			default:
				valueFormatter = null;
				break;
		}
		// UNSPECIFIED yields null, and then no options are parsed or bound.
		if (valueFormatter != null)
			valueFormatter.bindOptions(FieldReader.parseList(s));
		return valueFormatter;
	}

	public abstract boolean equalsValue(FormValue formValue);

	public abstract boolean readNumber(ValueHolder valueHolder);

	public abstract boolean parseInto(String s, ValueHolder valueHolder);

	public abstract boolean readDate(ValueHolder valueHolder);

	public abstract String toString();

	public static boolean storeDate(double d, ValueHolder valueHolder) {
		long l = toMillis(d);
		valueHolder.setValue(new Date(l + MIN_DATE.getTime()));
		return true;
	}

	/**
	 * The same instance or two nulls are equal, and a null first value never equals a non-null
	 * one; otherwise the first value's equalsValue decides.
	 */
	public static boolean equalValues(FormValue formValue, FormValue formValue1) {
		if (formValue == formValue1)
			return true;
		if (formValue == null)
			return false;
		else
			return formValue.equalsValue(formValue1);
	}

	public static double toSerial(Date date) {
		// Example: a date 36 hours after MIN_DATE is 129600000 ms past it, which gives 1.5 days.
		return (double) (date.getTime() - MIN_DATE.getTime()) / 86400000D;
	}

	public static long toMillis(double d) {
		// Rounds to the nearest millisecond; toMillis(1.5) is 129600000, so storeDate(1.5) gives
		// MIN_DATE plus 36 hours.
		return Math.round(((24D * d) * 60D * 60D) * 1000D);
	}

	public static String toText(FormValue formValue) {
		if (formValue == null)
			return null;
		else
			return formValue.toString();
	}
}
