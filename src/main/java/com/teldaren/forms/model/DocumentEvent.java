package com.teldaren.forms.model;

/**
 * An event concerning a form page.
 */
public final class DocumentEvent extends FormEvent {
	/**
	 * The affected page. The form that owns it comes from the superclass.
	 */
	private FormPage document;
	
	/**
	 * Creates a new instance.
	 *
	 * @param context The form in which the event originated.
	 * @param document The affected page.
	 */
	public DocumentEvent(Form context, FormPage document) {
		super(context);
		this.document = document;
	}
}
