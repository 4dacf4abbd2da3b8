package com.teldaren.forms.model;

import java.util.UUID;

/**
 * Holds a field's settings in public mutable members.
 */
public final class FieldDefinition {

	/**
	 * The schema's ObjectVersion.
	 */
	public String objectVersion;
	
	/**
	 * The template's name.
	 */
	public String name;
	
	/**
	 * The template's description.
	 */
	public String description;

	/**
	 * The template's FormTemplateId.
	 */
	public UUID formTemplateId;

	/**
	 * The template's revision number.
	 */
	public int revisionNumber;
	
	/**
	 * The format of a filled form's friendly name.
	 */
	public String friendlyDataNameFormat;
	
	/**
	 * The path of the pre-fill file applied at start, or empty.
	 */
	public String automaticPrefillFile;
	
	/**
	 * A value indicating whether ink outside the regions is discarded.
	 */
	public boolean discardNonRegionInk;
	
	/**
	 * A value indicating whether page navigation is disabled.
	 */
	public boolean navigationDisabled;
	
	/**
	 * A value indicating whether smart fill is disabled.
	 */
	public boolean smartFillDisabled;
	
	/**
	 * The form's script.
	 */
	public String script;
	
	/**
	 * The script handler run when the form starts.
	 */
	public String eventStarted;
	
	/**
	 * The script handler run when the form is validated.
	 */
	public String eventValidating;
	
	/**
	 * The script handler run when the form is sent.
	 */
	public String eventSending;
	
	/**
	 * The script's language.
	 */
	public String scriptLanguage;
	
	/**
	 * The script handler run when the form's data changes.
	 */
	public String eventDataChanged;
	
	/**
	 * The rule for e-mail recipients the user adds. */
	public MailClientPolicy customEmailRecipientRule;
	
	/**
	 * The rule for when optional recipients may be chosen.
	 */
	public ValidationTiming optionalRecipientRule;
	
	/**
	 * Initializes a new FieldDefinition instance.
	 */
	public FieldDefinition() {
		// New definitions default to DISALLOWED and NEVER. Every other member keeps the Java
		// default: null strings and UUID, revision 0, and false flags.
		this.customEmailRecipientRule = MailClientPolicy.DISALLOWED;
		this.optionalRecipientRule = ValidationTiming.NEVER;
	}
}
