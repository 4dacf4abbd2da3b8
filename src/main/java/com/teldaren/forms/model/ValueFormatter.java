package com.teldaren.forms.model;

import java.util.List;

/**
 * Converts between a text and value representation.
 */
public interface ValueFormatter {
	/**
	 * Gets the text representation of a value.
	 *
	 * @param value The value to be converted to text.
	 * @return The text for display or editing.
	 */
	String format(FormValue value);

	/**
	 * Parses a text expression into a value.
	 *
	 * @param text The text to parse into a value
	 * @return The parsed value.
	 */
	FormValue parse(String text);

	/**
	 * Binds formatting options.
	 *
	 * @param options A list of options.
	 */
	void bindOptions(List options);
}
