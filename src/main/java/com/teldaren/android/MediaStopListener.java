package com.teldaren.android;

import android.view.View;

import java.io.IOException;

/**
 * Implements <code>OnClickListener</code> for the stop button in
 * <code>MediaDialogFragment</code>.
 */
final class MediaStopListener implements View.OnClickListener {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the <code>MediaStopListener</code> class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply click events to.
     */
    MediaStopListener(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // A non-null recorder means this click ends a recording; otherwise it ends playback.
            if (fragment.recorder != null) {
                fragment.handler.removeCallbacks(fragment.recordingTask);

                fragment.releaseRecorder();

                // Builds a player on the file just written so it can be played back at once.
                fragment.preparePlayer();

                fragment.updateControls();
            } else {
                fragment.handler.removeCallbacks(fragment.playbackTask);

                // After stop, MediaPlayer needs prepare before it can start again. seekTo(0)
                // rewinds to the beginning.
                fragment.player.stop();
                fragment.player.prepare();
                fragment.player.seekTo(0);

                fragment.updateControls();
            }
        } catch (IOException e) {
            fragment.showError(e);
        }
    }
}
