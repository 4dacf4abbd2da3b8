package com.teldaren.forms.model;

/**
 * A region holding handwritten ink data.
 * 
 * <para>
 * An instance of a PenRegion represents a single pen region data field.
 * </para>
 */
public final class PenRegion extends Region2 {
	/**
	 * Creates an empty instance of the pen region.
	 */
	public PenRegion() {
		super(RegionType.PEN);
	}

	/**
	 * Gets the localized message reported when this region has no value.
	 */
	@Override
	protected final String getValueRequiredMessage() {
		return String.format(Messages.getMessage("PenRegion.valueIsRequired"), getName());
	}

	/**
	 * Copies the ink data of the given region if it has the same type.
	 * 
	 * @param field The region to copy from.
	 */
	@Override
	public final void onAttached(Region2 field) {
		// Ink is copied only from a region of the same type. Otherwise the current ink is left
		// unchanged.
		if (field.getType() == getType()) {
			setMobileInkData(field.mobileInkData, field.mobileInkOffsetX,
				field.mobileInkOffsetY, field.mobileInkScale);
		}
	}

	/**
	 * Sets the data stored in the field.
	 * 
	 * @param inkData The data stored in the field.
	 * @param inkOffsetX The X component of the offset of the ink.
	 * @param inkOffsetY The Y component of the offset of the ink.
	 * @param inkScale The scale of the ink.
	 */
	@Override
	public final void setMobileInkData(byte[] inkData, int inkOffsetX, int inkOffsetY,
		double inkScale) {
		// A locked region ignores the change and fires no event.
		if (checkNotLocked() == false) {
			return;
		}
		FormValue oldValue = null;
		// The event carries the INK_DATA marker instead of the bytes. Null on either side means no
		// ink, so clearing an empty region fires an event with both values null.
		if (mobileInkData != null) {
			oldValue = InkEvent.INK_DATA;
		}

		mobileInkData = inkData;
		mobileInkOffsetX = inkOffsetX;
		mobileInkOffsetY = inkOffsetY;
		mobileInkScale = inkScale;

		// Fire the change event, then notify the evaluator.
		FormValue newValue = null;
		if (mobileInkData != null) {
			newValue = InkEvent.INK_DATA;
		}
		// Fields are updated before the event fires, and the evaluator runs after it. Listeners
		// therefore see the new data first.
		getForm().dispatchValueChangedEvent(new InkEvent(getForm(), this, newValue, oldValue));
		getForm().getEvaluator().invokeFunction(getForm().getEventDataChanged(), new Object[] { getForm().getEvaluator().
				wrapRegion(this) });
	}

	/**
	 * Gets the data stored in the field.
	 */
	@Override
	public final byte[] getMobileInkData() {
		return mobileInkData;
	}

	/**
	 * Called after a region this one depends on changes.
	 * 
	 * @param oldTabOrder Previous tab order.
	 */
	@Override
	protected final void onDependencyChanged(int flag) {
		super.onDependencyChanged(flag);
		clearAndNotify();
	}

	/**
	 * Determines if this region contains a value.
	 */
	@Override
	public final boolean isComplete() {
		// Any non-null array counts as complete, including a zero-length one.
		return (mobileInkData != null);
	}

	/**
	 * Clears the ink data stored in the region.
	 */
	@Override
	public final void clearValue() {
		if (checkNotLocked() == false) {
			return;
		}
		// Refreshing clears the ink with zero offsets and zero scale, then signals that inking is
		// done. A locked region keeps its ink.
		setMobileInkData(null, 0, 0, 0.0d);
		fireDoneInking();
	}
}
