/*
 * Region whose value fills itself in: on reset it takes the current UTC date or its unquoted
 * initial text, and when attached to a complete scalar source it copies that source's value if
 * validation passes.
 */
package com.teldaren.forms.model;

public class AutoValueField extends ScalarRegion {
	public AutoValueField(RegionType type) {
		super(type);
	}
	
	/**
	 * Leaves the value unchanged when the initial value is null or empty.
	 */
	private void notifyPageChanged() {
		if (getInitialValue() != null && getInitialValue().length() > 0) {
			if (getType() == RegionType.DATE) {
				setValue(FormValue.ofDate(Clock.currentUtcCalendar().getTime()));
			} else {
				setValue(FormValue.ofText(StringUtil.unquote(getInitialValue())));
			}
		}
	}
	
	@Override
	public final void onAttached(Region2 source) {
		if (!(source instanceof ScalarRegion)) return;
		if (source.isComplete()) {
			FormValue value = ((ScalarRegion) source).getValue();
			if (validate(value) == null) {
				setValue(value);
			}
		} else {
			// An incomplete source clears this field.
			clearValue();
		}
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		notifyPageChanged();
	}

	@Override
	protected void onMarkClean() {
		super.onMarkClean();
		if (isLocked()) {
			
		}
	}

	@Override
	protected void onEditReset() {
		super.onEditReset();
		notifyPageChanged();
	}

}
