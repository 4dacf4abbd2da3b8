/*
 * Enumerates the data types a form value can have, each carrying a fixed text label that getValue
 * returns as its code.
 */
package com.teldaren.forms.model;

public enum DataType implements CodedValue {
	UNSPECIFIED("Unspecified"),
	TEXT("Text"),
	DECIMAL("Decimal"),
	CURRENCY("Currency"),
	DATE_TIME("DateTime"),
	TIME_SPAN("TimeSpan");

	private String label;

	DataType(String text) {
		label = text;
	}

	@Override
	public final String getValue() {
		return label;
	}
}
