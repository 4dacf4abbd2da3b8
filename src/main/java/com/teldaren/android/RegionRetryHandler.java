package com.teldaren.android;

/**
 * Interface for handler to retry a region task after an error has occurred
 */
public interface RegionRetryHandler {
    /**
     * Called with the region name the error dialog was created for.
     */
    public void retryRegion(String regionName);
}
