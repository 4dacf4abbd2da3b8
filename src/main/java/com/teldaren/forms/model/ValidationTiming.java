package com.teldaren.forms.model;

/**
 * An enumeration for message validation timings.
 *
 */
public enum ValidationTiming implements CodedValue {

	/**
	 * getValue returns these strings exactly, so editing one changes the coded value.
	 */
	NEVER("Never"),
	WHEN_NO_MANDATORY("WhenNoMandatory"),
	ALWAYS("Always");
	
	private String displayName;
	
	ValidationTiming(String displayName) {
		this.displayName=displayName;
	}
	
	/**
	 * Returns the string representation of this enumeration
	 * @return string representation of the enumeration
	 */
	@Override
	public final String getValue() {
		// Returns the coded string, not the constant name.
		return displayName;
	}
}
