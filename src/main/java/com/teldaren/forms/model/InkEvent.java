package com.teldaren.forms.model;

/**
 * Represents a change of a region's value.
 */
public final class InkEvent extends FormEvent {
	/**
	 * The text value standing for ink data.
	 */
	public static final FormValue INK_DATA =
		FormValue.ofText("<ink data>");
	
	private Region2 element;
	/**
	 * The new and old values are kept as the given FormValue references, with no copy.
	 */
	private FormValue newValue;
	private FormValue oldValue;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param element The changed region.
	 * @param newValue The new value.
	 * @param oldValue The old value.
	 */
	public InkEvent(
			Form context, Region2 element, FormValue newValue, FormValue oldValue) {
		super(context);
		// The region that changed. Its new and old values travel alongside it in the event.
		this.element = element;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}
	
	/**
	 * Gets the region which has changed.
	 * @return The region which has changed.
	 */
	public final Region2 getElement() {
		return this.element;
	}
	
	/**
	 * Gets the new value.
	 * @return The new value.
	 */
	public final FormValue getNewValue() {
		return this.newValue;
	}
	
	/**
	 * Gets the old value.
	 * @return The old value.
	 */
	public final FormValue getOldValue() {
		return this.oldValue;
	}
}
