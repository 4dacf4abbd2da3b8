package com.teldaren.forms.model;

/**
 * Enumeration of types of controls that can be inserted into a form.
 */
public enum PageControlType implements CodedValue {
	/**
	 * A button control.
	 */
	BUTTON("Button"),
	;

	private PageControlType(String value) {
		// This string is the serialized form returned by getValue, not the constant's name.
		this.value = value;
	}

	private String value;

	/**
	 * Gets the serialized form of the enumeration.
	 * 
	 * @return Enumeration value.
	 */
	@Override
	public final String getValue() {
		return value;
	}
}
