package com.teldaren.forms.model;

/**
 * An event triggered in an item.
 */
public final class ItemEvent extends FormEvent {
	/**
	 * The item in which the event arose. It is stored as given, together with the form from the
	 * superclass.
	 */
	private Region2 item;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param item The item in which the event originated.
	 */
	public ItemEvent(Form context, Region2 item) {
		super(context);
		this.item = item;
	}
	
	/**
	 * Gets the item in which the event originated.
	 * @return The item in which the event originated.
	 */
	public final Region2 getItem() {
		return this.item;
	}
}
