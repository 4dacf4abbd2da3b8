package com.teldaren.android;

import android.os.SystemClock;

/**
 * Shows the elapsed recording time, refreshed every 50 ms until recorder is cleared.
 */
final class RecordingProgressTask implements Runnable {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the
     * <code>RecordingProgressTask</code> class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply events to.
     */
    RecordingProgressTask(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.recorder != null) {
            long recordTime = SystemClock.uptimeMillis()
                    - fragment.recordStartTime;

            // The int cast holds up to about 24 days of milliseconds.
            fragment.updateTimeView((int) recordTime);

            fragment.handler.postDelayed(fragment.recordingTask, 50);
        }
    }
}
