package com.teldaren.forms.model;

/**
 * Defines the action that forwarding of a region should entail.
 *
 */
public enum RegionAction implements CodedValue {

	/**
	 * getValue returns these strings exactly, so editing one changes the coded value.
	 */
	NONE("None"),
	REPROCESS("Reprocess"),
	FORWARD("Forward"),
	EDIT("Edit");
	
	private String displayName;
	
	RegionAction(String displayName) {
		this.displayName = displayName;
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
