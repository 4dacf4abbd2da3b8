package com.teldaren.forms.model;

/**
 * Severity levels of a MessageEvent.
 */
public final class MessageLevel {
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	private MessageLevel() {
	}
}
