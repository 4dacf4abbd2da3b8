package com.teldaren.forms.model;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * A plain, mutable holder of region settings with public fields.
 */
public final class RegionOptions {
	public boolean required;
	public String name;
	public String region;
	public boolean visible;
	public String key;
	public boolean enabled;
	public String label;
	public String description;
	public String unit;
	public int decimalPlaces;
	public boolean hasMinValue;
	public boolean hasMaxValue;
	public double minValue;
	public double maxValue;
	public String startText;
	public String endText;
	public Date minDate;
	public Date maxDate;
	public boolean multiline;
	public String hint;
	public String format;
	public int width;
	public int precision;
	public boolean password;
	public boolean autoFocus;
	public boolean readOnly;
	public boolean hidden;
	public boolean locked;
	public String tag;
	public String note;
	public List items;
	public List children;
	public boolean showNotes;
	public boolean hasValue;
	public String valueText;
	public boolean optional;
	public String outputName;
	/**
	 * Starts as an empty set rather than null, so RegionEvent flags can be added without a check.
	 */
	public EnumSet flags = EnumSet.noneOf(RegionEvent.class);
	public PrivateLayerLinebreaking alignment;
	public PrivateLayerSizing sizing;
	public GpsUpdateMode startLocation;
	public EditMode mode;
	public TextDataType scope;
	public EmailValueMode editMode;
	public UniqueIdTrigger uniqueIdTrigger;
	public RegionType regionType;
	public String caption;
	public boolean calculated;

	/**
	 * Only the enum settings get non-null defaults here. All other fields keep the Java defaults
	 * of false, 0 or null.
	 */
	public RegionOptions() {
		alignment = PrivateLayerLinebreaking.NONE;
		sizing = PrivateLayerSizing.NORMAL;
		startLocation = GpsUpdateMode.STARTING_LOCATION;
		mode = EditMode.EDIT;
		scope = TextDataType.ANY;
		editMode = EmailValueMode.EDIT;
		uniqueIdTrigger = UniqueIdTrigger.FORM_STARTED;
	}
}
