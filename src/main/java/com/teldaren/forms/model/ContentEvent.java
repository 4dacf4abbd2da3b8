package com.teldaren.forms.model;

/**
 * An event carrying a payload.
 */
public final class ContentEvent extends FormEvent {
	/**
	 * The payload is stored as given and returned unchanged by getPayload().
	 */
	private NamedIndex payload;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param payload The payload of the event.
	 */
	public ContentEvent(Form context, NamedIndex payload) {
		super(context);
		this.payload = payload;
	}
	
	/**
	 * Gets the payload of the event.
	 * @return The payload of the event.
	 */
	public final NamedIndex getPayload() {
		return this.payload;
	}
}
