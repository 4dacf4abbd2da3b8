package com.teldaren.forms.model;

/**
 * Represents a new selection of a form element.
 */
public final class ElementSelectEvent extends FormEvent {
	/**
	 * The newly selected element, stored as given with the form from the superclass.
	 */
	private Region2 element;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param element The newly selected item.
	 */
	public ElementSelectEvent(Form context, Region2 element) {
		super(context);
		this.element = element;
	}
	
	/**
	 * Gets the newly selected element.
	 * @return The element which is newly selected. 
	 */
	public final Region2 getElement() {
		return this.element;
	}
}
