/*
 * Checked exception with an optional message and no state of its own.
 */
package com.teldaren.forms.model;

public final class FormException extends Exception {

	public FormException() {
	}

	public FormException(String s) {
		super(s);
	}
}
