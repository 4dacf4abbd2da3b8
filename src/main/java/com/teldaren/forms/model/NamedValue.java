package com.teldaren.forms.model;

/**
 * A named value.
 */
public final class NamedValue {
	/**
	 * The number of the value.
	 */
	public int number;

	/**
	 * The name of the value.
	 */
	public String name;

	/**
	 * A description for the value.
	 */
	public String description;

	/**
	 * Creates a new, empty instance of a named value.
	 */
	public NamedValue() {
	}

	/**
	 * Creates a copy of a named value.
	 * 
	 * @param value Entry to copy.
	 */
	public NamedValue(NamedValue value) {
		// Plain field copy. All fields are an int or immutable strings, so the copy does not
		// change with the source.
		this.number = value.number;
		this.name = value.name;
		this.description = value.description;
	}
}
