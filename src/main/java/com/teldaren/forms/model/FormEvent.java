package com.teldaren.forms.model;

/**
 * An event triggered by a form.
 */
public class FormEvent {
	/**
	 * Every subclass passes the originating form up, so handlers can reach the form from any
	 * event.
	 */
	private Form context;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 */
	public FormEvent(Form context) {
		this.context = context;
	}
	
	/**
	 * Gets the form in which the event originated.
	 * @return The form in which the event originated.
	 */
	public final Form getContext() {
		return this.context;
	}
}
