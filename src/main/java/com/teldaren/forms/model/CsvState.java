package com.teldaren.forms.model;

/**
 * States of CsvReader.readField. AFTER_QUOTE means a quote was just read inside a quoted field.
 */
enum CsvState {
	FIELD_START,
	IN_QUOTES,
	AFTER_QUOTE,
	UNQUOTED,
	DONE
}
