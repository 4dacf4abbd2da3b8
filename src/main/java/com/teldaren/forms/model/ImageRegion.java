package com.teldaren.forms.model;

import java.io.IOException;

/**
 * Image regions (camera and scan type regions).
 *
 */
public final class ImageRegion extends FileRegion {
    public ImageRegion(RegionType regionType) {
        // The type is checked after the superclass has been built; only CAMERA and SCAN pass.
        super(regionType);

        // this class handles only camera and scan region types
        if ((regionType != RegionType.CAMERA) && (regionType != RegionType.SCAN))
            throw new IllegalArgumentException("Cannot use ImageRegion to create " + regionType + " regions.");
    }

    @Override
    protected final String getValueRequiredMessage() {
        return String.format(Messages.getMessage("ImageRegion.valueIsRequired"), getName());
    }

    @Override
    public final void onAttached(Region2 previousRegion) throws IOException {
        // pull in ink data from a previous region of the same type
        if (previousRegion.getType() == getType()) {
            // Ink is copied before super.onAttached runs. previousRegion must not be null, since
            // it is read here.
            setMobileInkData(previousRegion.mobileInkData, previousRegion.mobileInkOffsetX,
                    previousRegion.mobileInkOffsetY, previousRegion.mobileInkScale);
        }

        super.onAttached(previousRegion);
    }

    @Override
    public final void setMobileInkData(byte[] value, int offsetx, int offsety, double scale) {
        // A locked region keeps its ink and fires no events.
        if (!checkNotLocked())
            return;

        // value for old ink
        FormValue oldValue = (this.mobileInkData != null) ? InkEvent.INK_DATA : null;

        // replace the stroke
        mobileInkData = value;
        mobileInkOffsetX = offsetx;
        mobileInkOffsetY = offsety;
        mobileInkScale = scale;

        // fire event for new ink
        FormValue newValue = (mobileInkData != null) ? InkEvent.INK_DATA : null;
        // Fired after all four fields are replaced, so listeners see the new ink. Events tell only
        // whether ink exists.
        getForm().dispatchValueChangedEvent(new InkEvent(getForm(), this, newValue, oldValue));

        getForm().getEvaluator().invokeFunction(getForm().getEventDataChanged(),
                new Object[] { getForm().getEvaluator().wrapRegion(this) });
    }

    @Override
    public final byte[] getMobileInkData() {
        return mobileInkData;
    }

    @Override
    public final void clearValue() {
        // Clearing the ink fires the change events first, then the done-inking event, and only
        // then the superclass reset.
        this.setMobileInkData(null, 0, 0, 0);
        fireDoneInking();

        super.clearValue();
    }
}
