package com.teldaren.forms.model;

/**
 * Represents a change to an element.
 */
public final class ElementChangeEvent extends FormEvent {
	/**
	 * The changed element, stored as given with the form from the superclass.
	 */
	private Region2 element;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param element The relevant element. 
	 */
	public ElementChangeEvent(Form context, Region2 element) {
		super(context);
		this.element = element;
	}
	
	/**
	 * Gets the element to which the change is relevant.
	 * @return The element which this event represents.
	 */
	public final Region2 getElement() {
		return this.element;
	}
}
