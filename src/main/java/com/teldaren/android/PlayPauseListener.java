/*
 * Toggles playback of the recorded file in MediaDialogFragment, swapping the button icon and
 * starting or stopping the seek-bar update loop.
 */
package com.teldaren.android;

import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Implements <code>OnClickListener</code> for the play/pause button in
 * <code>MediaDialogFragment</code>.
 */
final class PlayPauseListener implements View.OnClickListener {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the <code>PlayPauseListener</code> class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply click events to.
     */
    PlayPauseListener(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // updateControls enables this button only when player is non-null, so the player exists
        // when a click arrives.
        if (fragment.player.isPlaying()) {
            fragment.player.pause();

            fragment.playPauseButton.setImageDrawable(ContextCompat
                    .getDrawable(
                            fragment.getActivity(),
                            R.drawable.ic_action_play_white));

            // Removing the task freezes the seek bar and time display at the pause position.
            fragment.handler.removeCallbacks(fragment.playbackTask);
        } else {
            fragment.player.start();

            fragment.playPauseButton.setImageDrawable(ContextCompat
                    .getDrawable(
                            fragment.getActivity(),
                            R.drawable.ic_action_pause_white));

            // While playing, only stop is offered; record is disabled until updateControls runs
            // again.
            fragment.stopButton.setEnabled(true);

            fragment.recordButton.setEnabled(false);

            // The first update runs at once, and PlaybackProgressTask then reposts itself every 50
            // ms.
            fragment.handler.post(fragment.playbackTask);
        }
    }
}
