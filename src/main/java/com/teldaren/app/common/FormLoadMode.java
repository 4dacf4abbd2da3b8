package com.teldaren.app.common;

/**
 * Enumeration that indicates the reason why a form is being loaded.
 */
public enum FormLoadMode {
	/**
	 * The reasson that this form is being loaded is not specified.
	 */
	UNSPECIFIED(0),

	/**
	 * The form is being loaded to create a new record from a blank template.
	 */
	NEW(1),

	/**
	 * The form is being loaded to create a new record using a smart-fill method.
	 */
	SMARTFILL(2),

	/**
	 * The form is being loaded to create a new record using a pre-fill method.
	 */
	PREFILL(3),

	/**
	 * The form is being reloaded from the existing record. 
	 */
	RELOAD(4);

	/**
	 * Codes are explicit rather than ordinals, so reordering the constants does not change them.
	 */
	private int code;

	/**
	 * Constructs a new instance of the load mode and specifies the enumerated 
	 * code for that value
	 * 
	 * @param code the integer code for the load mode.
	 */
	private FormLoadMode(final int code) {
		this.code = code;
	}

	/**
	 * Retrieves the associated enumeration code for the form load mode.
	 * 
	 * @return the integer code associated with the form load mode.
	 */
	public int getCode() {
		return this.code;
	}
}
