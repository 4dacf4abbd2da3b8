package com.teldaren.forms.model;

/**
 * Represents a message relevant to the state of a form.
 */
public final class MessageEvent extends FormEvent {
	private final int severity;
	private final String message;
	/**
	 * Null when the three-argument constructor is used. Only the four-argument form ties the
	 * message to an element.
	 */
	private Region2 element;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param severity The severity level of the message.
	 * @param message The text of the message.
	 */
	public MessageEvent(Form context, int severity, String message) {
		super(context);
		// ChangePageAction passes MessageLevel.WARNING here when it cannot navigate.
		this.severity = severity;
		this.message = message;
	}

	/**
	 * Creates a new instance which describes an element.
	 *
	 * @param context The form in which the event originated.
	 * @param element The relevant element.
	 * @param severity The severity level of the message.
	 * @param message The text of the message.
	 */
	public MessageEvent(
			Form context, Region2 element, int severity, String message) {
		super(context);
		this.element = element;
		this.severity = severity;
		this.message = message;
	}
	
	/**
	 * Gets the element to which this message is relevant.
	 * @return The element to which this message is relevant.
	 */
	public final Region2 getElement() {
		return this.element;
	}
	
	/**
	 * Gets the text of the message.
	 * @return The text of the message.
	 */
	public final String getMessage() {
		return this.message;
	}
}
