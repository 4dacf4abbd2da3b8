package com.teldaren.forms.model;

/**
 * A region holding a video.
 */
public final class VideoRegion extends FileRegion
{
    /**
     * Creates an instance of this class.
     */
    public VideoRegion()
    {
        super(RegionType.VIDEO);
    }

    @Override
    protected final String getValueRequiredMessage()
    {
        // Message shown when a value is required, formatted with the region's name.
        return String.format(Messages.getMessage("VideoRegion.valueIsRequired"), this.getName());
    }
}
