package com.teldaren.forms.model;

import java.io.IOException;
import java.util.Date;

/**
 * A region holding a single scalar value that is formatted, parsed and validated according to
 * the region type or the formatter of the layout control showing it.
 */
public abstract class ScalarRegion extends Region2 {

	private FormValue valueParser;

	protected ScalarRegion(RegionType regionType) {
		super(regionType);
	}

	/**
	 * Default formatter by region type. Numbers and calculations use the region's decimal places,
	 * dates use its date format, and every other type uses plain text.
	 */
	private ValueFormatter notifyPageChanged() {
		switch (getType()) {
			case NUMERIC:
			case CALCULATION:
				NumberValueType numberType = new NumberValueType();
				numberType.setDecimals(getDecimalPlaces());
				return numberType;

			case DATE:
				DateValueType dateType = new DateValueType();
				dateType.setFormat(getDateTimeFormat());
				return dateType;
		}

		return new PlainTextConverter();
	}

	@Override
	protected String getValueRequiredMessage() {
		// Formatted with the region name and the number of its page.
		return String.format(Messages.getMessage("ScalarRegion.valueIsRequired"), getName(), getPage().getUserPageNumber());
	}

	/**
	 * Gets the current value formatted for the given layout.
	 */
	@Override
	public String getValueDisplayString(FormLayout layout) {
		return formatFor(layout, valueParser);
	}

	/**
	 * Formats a value with the formatter of the layout's control for this region, or with the
	 * default formatter of the region type if there is none.
	 */
	public String formatFor(FormLayout layout, FormValue value) {
		FormRegion control = null;

		ValueFormatter formatter;
		// A null layout, a missing control or an unspecified format type all fall back to the
		// region's default formatter.
		if (layout != null && (control = layout.getControl(this)) != null) {
			formatter = FormValue.create(control.getScalarFormatType(), control.getScalarFormatProperties());
		} else {
			formatter = null;
		}

		// Use the default converter if none exists
		if (formatter == null) {
			formatter = notifyPageChanged();
		}

		return formatter.format(value);
	}

	/**
	 * Checks a value against the region's settings.
	 *
	 * @param value The value being validated
	 * @return {@code null} if the value is valid, else a validation failure message.
	 */
	public String validate(FormValue value) {
		switch (getType()) {
			case TEXT:
				// If too long, return an error
				if (value != null && getMaxTextLength() >= 0 && value.toString().length() > getMaxTextLength()) {
					return Messages.getMessage("ScalarRegion.valueIsTooLong");
				}
				break;
			case NUMERIC:
				if (value != null) {
					// Based on the region options for minimum and maximum values, determine whether the
					// current edit conforms
					ValueHolder valueHolder = new ValueHolder();
					// Text that reads neither as a number nor as a date fails here.
					if (!value.readNumber(valueHolder)) {
						return Messages.getMessage("ScalarRegion.valueIsNotValidNumber");
					}
					// Integer regions reject any fraction, such as 2.5. Values outside the int
					// range also fail, because the cast clamps them.
					if (isIntegerValue() && (int) (double) (Double) valueHolder.getValue() != (Double) valueHolder.getValue()) {
						return Messages.getMessage("ScalarRegion.valueIsNotValidInteger");
					}

					// Both bounds are inclusive, and at most one of the two messages is returned.
					if (isHaveMinNumericValue() && (Double) valueHolder.getValue() < getMinNumericValue()) {
						return String.format(Messages.getMessage("ScalarRegion.valueTooLow"), getName(), getMinNumericValue());
					} else if (isHaveMaxNumericValue() && (Double) valueHolder.getValue() > getMaxNumericValue()) {
						return String.format(Messages.getMessage("ScalarRegion.valueTooHigh"), getName(), getMaxNumericValue());
					}
				}
				break;

			case DATE:
				if (value != null) {
					// Based on the region options for minimum and maximum values, determine whether the
					// current edit conforms
					ValueHolder valueHolder = new ValueHolder();
					if (value.readDate(valueHolder)) {
						Date date = (Date) valueHolder.getValue();

						// The minimum date is inclusive.
						if (!Clock.isBeforeMin(getMinDate()) && date.compareTo(getMinDate()) == -1) {
							return String.format(Messages.getMessage("ScalarRegion.valueTooEarly"), getMinDate().toString());
						} else if (!Clock.isAfterMax(getMaxDate()) && date.compareTo(new Date(getMaxDate().getTime() + 1000 * 60 * 60 * 24)) >= 0) {
							return String.format(Messages.getMessage("ScalarRegion.valueTooLate"), getMaxDate().toString());
						}
					} else {
						return Messages.getMessage("ScalarRegion.notRecognziedDateFormat");
					}
				}
				break;
		}

		return null;
	}

	/**
	 * Reads the value of the region.
	 *
	 * @param reader The stream from which to read the value.
	 */
	@Override
	public void readState(ValueReader reader) throws DataException, IOException {
		super.readState(reader);
		// A missing or empty stored value loads as no value.
		valueParser = FormValue.ofText(reader.readStringOrDefault("Value", null));
	}

	/**
	 * Writes the value to the specified stream.
	 *
	 * @param writer The stream to write to.
	 */
	@Override
	protected void writeState(ValueWriter writer) throws DataException, IOException {
		super.writeState(writer);
		// Nothing is written for an empty region, and readState reads that back as null.
		if (valueParser != null) {
			writer.writeString("Value", valueParser.toString());
		}
	}

	/**
	 * Parses the given text with the layout's formatter and assigns it as the value; empty text
	 * clears the value.
	 *
	 * @param layout The layout the text was entered in.
	 */
	@Override
	public final void setValueDisplayString(FormLayout layout, String s) {
		// Empty text clears the value instead of being parsed.
		if (s == null || s.length() == 0) {
			clearValue();
		} else {
			ValueFormatter formatter = null;
			FormRegion region;
			if (layout != null) {
				region = layout.getControl(this);
				if (region != null) {
					formatter = FormValue.create(region.getScalarFormatType(), region.getScalarFormatProperties());
				}
			}

			// If no converter was provided, use the default
			if (formatter == null) {
				formatter = notifyPageChanged();
			}
			// Goes through setValue, so the lock check, space handling and change events all
			// apply.
			setValue(formatter.parse(s));
		}
	}

	/**
	 * Validates the region and adds a failure to the list if the value is not valid.
	 *
	 * @param list List receiving the validation failures.
	 * @return {@code false} if a validation error was found.
	 */
	@Override
	public final boolean validate(RegionList list) {
		// Value checks run only when the base checks pass and a value is present; an empty region
		// adds no failure here.
		boolean flag = super.validate(list);
		if (flag) {
			String errorMessage;
			if (isComplete()) {
				errorMessage = validate(valueParser);
			} else {
				errorMessage = null;
			}

			// If there is a message, add it to the list
			if (errorMessage != null) {
				// At most one value failure is added for each region.
				list.addRegion(new ValidationFailure(this, errorMessage));
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Gets the current value of the region.
	 */
	public final FormValue getValue() {
		return valueParser;
	}

	/**
	 * Sets the value specified in this region.
	 *
	 * @param formValue Value to be assigned to the Region.
	 */
	public final void setValue(FormValue formValue) {
		// If the region is locked against changes, the Value is not set
		if (!checkNotLocked())
			return;
		// Stripping runs before trimming. Either one can leave empty text, which ofText turns into
		// null.
		if (getType() == RegionType.TEXT && formValue != null) {
			// Remove all spaces if requested
			if (isStripTextRegionSpaces()) {
				formValue = FormValue.ofText(formValue.toString().replace(" ", ""));
			}

			// Remove leading and trailing spaces if requested
			if (isTrimTextWhitespace() && formValue != null) {
				formValue = FormValue.ofText(formValue.toString().trim());
			}
		}

		// Email values are always trimmed, whatever the trim setting is.
		if (getType() == RegionType.EMAIL && formValue != null) {
			formValue = FormValue.ofText(formValue.toString().trim());
		}

		clearAndNotify();
		// Events fire only on a real change. An equal value skips them, but linked regions and
		// pending fields are still refreshed below.
		if (!FormValue.equalValues(valueParser, formValue)) {
			FormValue pValue = valueParser;
			// The new value is stored before the events fire, so handlers read it; the old value
			// travels in the event.
			valueParser = formValue;

			notifyDependents(RegionFlags.FLAG_TWO);
			getForm().dispatchValueChangedEvent(new InkEvent(getForm(), this, valueParser, pValue));

			// Fire the region events
			getForm().getEvaluator().invokeFunction(getEventValueChanged(),
					new Object[]{getForm().getEvaluator().wrapRegion(this)});
			getForm().getEvaluator().invokeFunction(getForm().getEventDataChanged(),
					new Object[]{getForm().getEvaluator().wrapRegion(this)});

			// If the value is not valid, raise an error
			String errorMessage = validate(valueParser);
			// An invalid value is still kept. The error is only reported as a message event.
			if (errorMessage != null) {
				getForm().dispatchMessageEvent(new MessageEvent(getForm(), this, MessageLevel.ERROR, errorMessage));
			}
		}

		refreshLinkedRegions();
		getForm().processPendingFields();
	}

	/**
	 * Checks if the user has provided a value for this region.
	 *
	 * @return {@code true} if a value has been assigned.
	 */
	@Override
	public boolean isComplete() {
		// Any non-null value counts, and ofText never produces empty text.
		return valueParser != null;
	}

	/**
	 * Clears the value of the region.
	 */
	@Override
	public void clearValue() {
		setValue(null);
	}
}
