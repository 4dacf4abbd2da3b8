package com.teldaren.forms.model;

import java.util.UUID;

/**
 * Holds a field's settings in public mutable members.
 */
public final class FieldDefinition {

	/**
	 * The name of the field.
	 */
	public String title;
	
	/**
	 * The label for the field.
	 */
	public String label;
	
	/**
	 * The caption describing the field.
	 */
	public String caption;

	/**
	 * The unique identifier of the field.
	 */
	public UUID uuid;

	/**
	 * The position of the field. 
	 */
	public int position;
	
	/**
	 * The hint text for the field.
	 */
	public String hint;
	
	/**
	 * The default value of the field.
	 */
	public String defaultValue;
	
	/**
	 * A value indicating whether the field is required.
	 */
	public boolean required;
	
	/**
	 * A value indicating whether the field is visible.
	 */
	public boolean visible;
	
	/**
	 * A value indicating whether the field is read-only.
	 */
	public boolean readOnly;
	
	/**
	 * The pattern to apply to the field.
	 */
	public String pattern;
	
	/**
	 * The unit of this field.
	 */
	public String unit;
	
	/**
	 * The prefix of the field value.
	 */
	public String prefix;
	
	/**
	 * The suffix of the field value.
	 */
	public String suffix;
	
	/**
	 * The format of the field.
	 */
	public String format;
	
	/**
	 * The group that this field belongs to.
	 */
	public String group;
	
	/**
	 * The mail client policy of the field. */
	public MailClientPolicy visibility;
	
	/**
	 * The validation timing of the field.
	 */
	public ValidationTiming editPolicy;
	
	/**
	 * Initializes a new FieldDefinition instance.
	 */
	public FieldDefinition() {
		// New definitions default to DISALLOWED and NEVER. Every other member keeps the Java
		// default: null strings and UUID, position 0, and required, visible and readOnly false.
		this.visibility = MailClientPolicy.DISALLOWED;
		this.editPolicy = ValidationTiming.NEVER;
	}
}
