package com.teldaren.forms.model;

/**
 * Wrapper for the long type in order to allow us to pass it by reference.
 */
final class MutableLong {

	/**
	 * Constructor.
	 * 
	 * @param value
	 *            Initial value for the mutable type.
	 */
	public MutableLong(long value) {
		// Lets matchTokens and parseNumber update a caller's running total in place.
		this.value = value;
	}

	/**
	 * Current value held by the mutable data type.
	 */
	public long value = 0;
}
