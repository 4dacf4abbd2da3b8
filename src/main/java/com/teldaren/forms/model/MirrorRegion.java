package com.teldaren.forms.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A region which mirrors the value stored in another region.
 */
public final class MirrorRegion extends ScalarRegion {
	/**
	 * Creates a new instance of the region.
	 */
	public MirrorRegion() {
		super(RegionType.MIRROR);
	}

	/**
	 * Gets the display string of the mirrored region's value.
	 */
	@Override
	public final String getValueDisplayString(FormLayout layout) {
		// A missing source gives null, which matches neither type test and falls through to "".
		Region2 field = getForm().getFieldByName(getMirrorSource());
		if (field instanceof ScalarRegion ||
			field instanceof GpsRegion) {
			return (field).getValueDisplayString(layout);
		}
		else if (field instanceof CheckboxRegion) {
			// An unchecked or incomplete checkbox source displays as an empty string.
			if (field.isComplete()) {
				return ((CheckboxRegion)field).getCheckedValue();
			}
		}
		return "";
	}

	/**
	 * Formats a value for display.
	 * 
	 * @param value The value to format.
	 * @return The formatted value for display.
	 */
	@Override
	public final String formatFor(FormLayout layout, FormValue value) {
		Region2 field = getForm().getFieldByName(getMirrorSource());
		if (field instanceof ScalarRegion) {
			return ((ScalarRegion)field).formatFor(layout, value);
		}
		else if (field instanceof GpsRegion) {
			// For GPS sources the passed value only decides empty versus non-empty. The text comes
			// from the source's current display string.
			return value != null ? field.getValueDisplayString(layout) : "";
		}
		else if (field instanceof CheckboxRegion) {
			return value != null ? value.toString() : "";
		}
		return "";
	}

	/**
	 * Called after the region has been moved.
	 * 
	 * @param sourcePageIndex Source page index.
	 * @param destPageIndex Destination page index.
	 */
	@Override
	protected final void onRegionMoved(int sourcePageIndex, int destPageIndex) {
		if(getMirrorSource() == null) { return; }
		// The "@" ends the page prefix, so page 1 does not match "Page10@". For example,
		// "Page2@Total" moved from page 2 to page 5 becomes "Page5@Total". The match ignores case.
		String sourcePrefix = "Page" + sourcePageIndex + '@';
		String destPrefix = "Page" + destPageIndex + '@';
		if (StringUtil.startsWithIgnoreCase(getMirrorSource(), sourcePrefix)) {
			setMirrorSource(destPrefix + getMirrorSource().substring(sourcePrefix.length()));
		}
	}

	/**
	 * Determines if this region occurs on the given page.
	 * 
	 * @param pageIndex Page index to test.
	 * @return <b>true</b> if this region occurs on the given page, <b>false</b> if not.
	 */
	@Override
	public final boolean isOnPage(int pageIndex) {
		if(getMirrorSource() == null) { return false; }
		// Page membership follows the mirror source's prefix, not where this region itself is
		// placed.
		String page = "Page" + pageIndex + '@';
		return StringUtil.startsWithIgnoreCase(getMirrorSource(), page);
	}

	/**
	 * Gets a list of dependencies for this field.
	 */
	@Override
	public final List getDependencies() {
		List list = new ArrayList();
		if (getMirrorSource() != null) {
			list.add(getMirrorSource());
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Resets the region and marks it clean.
	 */
	@Override
	protected final void onReset() {
		super.onReset();
		// Marking clean after the reset runs onMarkClean, which copies the source value again.
		markClean();
	}

	/**
	 * Copies the value of the input region into this region.
	 */
	@Override
	protected final void onMarkClean() {
		super.onMarkClean();

		// Skip if we're locked.
		if (isLocked()) {
			return;
		}

		// Bail if the user hasn't assigned us an input region.
		String field = getMirrorSource();
		if (field == null || field.length() == 0) {
			getForm().dispatchMessageEvent(new MessageEvent(getForm(), MessageLevel.ERROR, String.format(Messages.getMessage("MirrorRegion.noInputRegion"), getName())));
			return;
		}

		// Find the input region by name.
		Region2 region = getForm().getFieldByName(field);
		if (region == null) {
			getForm().dispatchMessageEvent(new MessageEvent(getForm(), MessageLevel.ERROR, String.format(Messages.getMessage("MirrorRegion.inputRegionNotFound"), getName(), field)));
			return;
		}

		// Only copy contents if input is complete.
		if (!region.isComplete()) {
			clearValue();
			return;
		}

		// Determine the input region's type.
		if (region instanceof ScalarRegion) {
			setValue(((ScalarRegion)region).getValue());
		}
		else if (region instanceof CheckboxRegion) {
			CheckboxRegion cb = (CheckboxRegion)region;
			setValue(FormValue.ofText(cb.getCheckedValue()));
		}
		else {
			// Other region types are not a supported parent.
			setValue(FormValue.ofText("<unknown value>"));
		}
	}

	/**
	 * Resets the edit state of the region and marks it clean.
	 */
	@Override
	protected final void onEditReset() {
		super.onEditReset();
		markClean();
	}
}
