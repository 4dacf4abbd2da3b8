package com.teldaren.forms.model;

/**
 * An enumeration for mail client policies.
 *
 */
public enum MailClientPolicy implements CodedValue {

	/**
	 * getValue returns these strings exactly, so changing one changes the coded value.
	 */
	DISALLOWED("Disallowed"),
	HOST_APPLICATION("HostApplication"),
	DEFAULT_MAIL_CLIENT("DefaultMailClient");

	private String displayName;
	
	MailClientPolicy(String displayName) {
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
