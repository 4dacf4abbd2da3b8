/*
 * Holds a double that reads as itself for numbers and as a serial day count for dates. Two
 * NumberValues are equal only when their doubles compare equal with ==.
 */
package com.teldaren.forms.model;

final class NumberValue extends FormValue {

	private final double number;

	public NumberValue(double d) {
		number = d;
	}

	@Override
	public final boolean equalsValue(FormValue other) {
		if (other != null && other instanceof NumberValue) {
			NumberValue otherNum = (NumberValue) other;
			if (number == otherNum.number)
				return true;
		}
		return false;
	}

	@Override
	public final boolean readNumber(ValueHolder valueHolder) {
		valueHolder.setValue(Double.valueOf(number));
		return true;
	}

	@Override
	public final boolean parseInto(String s, ValueHolder valueHolder) {
		// The pattern is ignored, and the number is read as serial days.
		return storeDate(number, valueHolder);
	}

	@Override
	public final boolean readDate(ValueHolder valueHolder) {
		return storeDate(number, valueHolder);
	}

	@Override
	public final String toString() {
		return NumberFormats.formatNumber(number);
	}
}
