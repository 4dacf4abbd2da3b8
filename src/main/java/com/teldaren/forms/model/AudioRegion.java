/*
 * A FileRegion of type AUDIO whose value-required message fills a localized template with the
 * region's name.
 */
package com.teldaren.forms.model;

/**
 * Audio recording region.
 *
 */
public final class AudioRegion extends FileRegion {

	public AudioRegion() { super(RegionType.AUDIO); }

	@Override
	protected final String getValueRequiredMessage() {
		return String.format(Messages.getMessage("AudioRegion.valueIsRequired"),
				getName());
	}

}
