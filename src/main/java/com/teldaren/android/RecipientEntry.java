/*
 * One row of the recipient picker, holding the key used for selection and the names shown.
 */
package com.teldaren.android;

import com.teldaren.app.common.ContactKey;

final class RecipientEntry {
	
	public ContactKey contact;
	public String email;
	public String firstName;
	public String lastName;
	
	public boolean mandatory;
	
	RecipientEntry() {}
	
	/**
	 * Joins first and last name with a space, falls back to whichever is non-empty, or returns ""
	 * when both are null or empty, so the result is never null.
	 */
	public final String getDisplayName() {
		if (firstName != null && firstName.length() > 0) {
			if (lastName != null && lastName.length() > 0) {
				return firstName + " " + lastName;
			} else {
				return firstName;
			}
		} else {
			if (lastName != null && lastName.length() > 0) {
				return lastName;
			} else {
				return "";
			}
		}
	}
}
