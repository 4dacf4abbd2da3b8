/*
 * Holds text and reads it as a number or a date on demand, trying several interpretations in turn
 * and reporting through the return value whether any of them worked.
 */
package com.teldaren.forms.model;

import java.text.ParseException;
import java.util.Date;

final class TextValue extends FormValue {

	private final String text;

	public TextValue(String s) {
		text = s;
	}

	@Override
	public final boolean equalsValue(FormValue other) {
		if (other != null && other instanceof TextValue) {
			TextValue otherText = (TextValue) other;
			if (text == null ? otherText.text == null : text.equals(otherText.text))
				return true;
		}
		return false;
	}

	@Override
	public final boolean readNumber(ValueHolder valueHolder) {
		// A plain number is tried first, so "1.5" gives 1.5; text that only parses as a date gives
		// its day count since MIN_DATE.
		try {
			valueHolder.setValue(Double.valueOf(Double.parseDouble(text)));
			return true;
		} catch (NumberFormatException e) {
			try {
				Date date = Clock.parseAnyFormat(text);
				valueHolder.setValue(Double.valueOf(toSerial(date)));
				return true;
			} catch (ParseException exc) {
				// On failure the holder still receives 0.0, so callers must check the result
				// rather than the holder.
				valueHolder.setValue(Double.valueOf(0.0D));
			}
		}
		return false;
	}

	@Override
	public final boolean parseInto(String format, ValueHolder valueHolder) {
		// Tries the given pattern, then any known format, then the text as a serial day number; if
		// all of these fail, the holder gets MIN_DATE and the result is false.
		try {
			Date date = Clock.parseWithPattern(text, format);
			valueHolder.setValue(date);
			return true;
		} catch (ParseException e) {
			try {
				// Try string without parsing pattern
				valueHolder.setValue(Clock.parseAnyFormat(text));
				return true;
			} catch (ParseException e1) {
				try {
					// Try string as number
					double d = Double.parseDouble(text);
					storeDate(d, valueHolder);
					return true;
				} catch (NumberFormatException nfe) {
					// Neither a date nor a number
					valueHolder.setValue(MIN_DATE);
					return false;
				}
			}
		}
	}

	@Override
	public final boolean readDate(ValueHolder valueHolder) {
		// Same order as parseInto, without the pattern step.
		try {
			Date date = Clock.parseAnyFormat(text);
			valueHolder.setValue(date);
			return true;
		} catch (ParseException e) {
			try {
				// Try string as number
				double d = Double.parseDouble(text);
				storeDate(d, valueHolder);
				return true;
			} catch (NumberFormatException ex) {
				// Neither a date nor a number
				valueHolder.setValue(MIN_DATE);
				return false;
			}
		}
	}

	@Override
	public final String toString() {
		return text;
	}
}
