package com.teldaren.android;

import android.view.View;

import java.io.File;

/**
 * Implements <code>OnClickListener</code> for the close button in
 * <code>MediaDialogFragment</code>.
 */
final class MediaDialogCloseListener implements View.OnClickListener {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the
     * <code>MediaDialogCloseListener</code> class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply click events to.
     */
    MediaDialogCloseListener(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Cancels updates, frees the media objects, then deletes the file. The host is not
        // notified.
        fragment.handler.removeCallbacks(fragment.playbackTask);
        fragment.handler.removeCallbacks(fragment.recordingTask);

        fragment.releasePlayer();

        fragment.releaseRecorder();

        new File(fragment.filePath).delete();

        fragment.dismiss();
    }
}
