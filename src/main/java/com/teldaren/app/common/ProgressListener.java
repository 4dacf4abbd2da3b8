package com.teldaren.app.common;

/**
 *
 * Listener for reporting progress on long-running async operations.
 *
 */
public interface ProgressListener {
    /**
     * Reports the current progress.
     * @param count The current count.
     * @param total The total count.
     */
    void onProgress(int count, int total);
}
