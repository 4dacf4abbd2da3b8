/*
 * Plain mutable bag of settings for one region, read and written directly through public fields,
 * with no validation. Most fields keep Java defaults of false, zero or null. The constructor gives
 * seven enum fields explicit defaults, and datasourceInvokeRule starts as an empty set.
 */
package com.teldaren.forms.model;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * A plain, mutable holder of mirrorSource settings with public fields.
 */
public final class RegionOptions {
	public boolean allowPictureImport;
	public String name;
	public String mirrorSource;
	public boolean emailRegionIsRecipient;
	public String checkGroup;
	public boolean usesSmartFill;
	public String initialValue;
	public String datasourceName;
	public String eventValueChanged;
	public int preFillOrder;
	public boolean usesPreFill;
	public boolean preFillMandatory;
	/**
	 * A double has no unset state, so haveMinNumericValue and haveMaxNumericValue, both false by
	 * default, mark whether these bounds are set.
	 */
	public double minNumericValue;
	public double maxNumericValue;
	public String uniqueIdTriggerRegion;
	public String uniqueIdQueue;
	/**
	 * Both date bounds stay null until assigned, so there is no date range by default.
	 */
	public Date minDateValue;
	public Date maxDateValue;
	public boolean haveMaxNumericValue;
	public String checkedValue;
	public String preFillInitialValue;
	public int decimalPlaces;
	public int maxTextLength;
	public boolean integerValue;
	public boolean emptyIsZeroForCalculations;
	public boolean stripTextRegionSpaces;
	public boolean usesPrivateInkLayer;
	public boolean userCanOverride;
	public String dateTimeFormat;
	public String toolTip;
	/**
	 * Raw lists that stay null until assigned, so readers have to handle null.
	 */
	public List declaredDependencies;
	public List datasourceParameters;
	public boolean trimTextWhitespace;
	public boolean haveMinNumericValue;
	public String eventDoneInking;
	public boolean includeInAnalytics;
	public String dataColumn;
	/**
	 * Created empty rather than null so that events can be added without a null check.
	 */
	public EnumSet datasourceInvokeRule = EnumSet.noneOf(RegionEvent.class);
	public PrivateLayerLinebreaking privateLayerLinebreaking;
	public PrivateLayerSizing privateLayerSizing;
	public GpsUpdateMode gpsUpdateMode;
	public EditMode initialEditMode;
	public TextDataType textDataType;
	public EmailValueMode emailRegionValueMode;
	public UniqueIdTrigger uniqueIdTrigger;
	/**
	 * The only enum field without a constructor default; it stays null until set.
	 */
	public RegionType regionType;
	public String formula;
	public boolean required;

	public RegionOptions() {
		privateLayerLinebreaking = PrivateLayerLinebreaking.NONE;
		privateLayerSizing = PrivateLayerSizing.NORMAL;
		gpsUpdateMode = GpsUpdateMode.STARTING_LOCATION;
		initialEditMode = EditMode.EDIT;
		textDataType = TextDataType.ANY;
		emailRegionValueMode = EmailValueMode.EDIT;
		uniqueIdTrigger = UniqueIdTrigger.FORM_STARTED;
	}
}
