package com.teldaren.forms.model;

/**
 * Helper class that provides routines for formatting of values.
 */
public final class NumberFormats {
	/**
	 * Formats a number as a string.
	 * 
	 * @param number The number to format.
	 * @return The string representation of the number.
	 */
	public static String formatNumber(double number) {
		// Whole values print without a fraction: 3.0 gives "3" and 2.5 gives "2.5". NaN and
		// out-of-range values fall back to Double.toString.
		long rounded = (long)number;
		if (number == rounded) {
			return Long.toString(rounded);
		}
		else {
			return Double.toString(number);
		}
	}
}
