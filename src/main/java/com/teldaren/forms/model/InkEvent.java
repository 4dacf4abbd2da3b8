package com.teldaren.forms.model;

/**
 * Represents a change to a handwritten scribble.
 */
public final class InkEvent extends FormEvent {
	/**
	 * The text value standing for ink data.
	 */
	public static final FormValue INK_DATA =
		FormValue.ofText("<ink data>");
	
	private Region2 element;
	/**
	 * Strokes and bounds are kept as the given FormValue references, with no copy.
	 */
	private FormValue strokes;
	private FormValue bounds;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param element The changed scribble.
	 * @param strokes The stroke data.
	 * @param bounds The bounding rectangle.
	 */
	public InkEvent(
			Form context, Region2 element, FormValue strokes, FormValue bounds) {
		super(context);
		// The scribble that changed. Its stroke and bounds data travel alongside it in the event.
		this.element = element;
		this.strokes = strokes;
		this.bounds = bounds;
	}
	
	/**
	 * Gets the scribble which has changed.
	 * @return The scribble which has changed.
	 */
	public final Region2 getElement() {
		return this.element;
	}
	
	/**
	 * Gets the stroke data.
	 * @return The stroke data.
	 */
	public final FormValue getStrokes() {
		return this.strokes;
	}
	
	/**
	 * Gets the bounding rectangle.
	 * @return The bounding rectangle.
	 */
	public final FormValue getBounds() {
		return this.bounds;
	}
}
