package com.teldaren.android;

/**
 * Updates the media dialog's seek bar as the media file plays back.
 */
final class PlaybackProgressTask implements Runnable {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the <code>PlaybackProgressTask</code>
     * class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply events to.
     */
    PlaybackProgressTask(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Lets a run that was already queued end quietly after the player has been released.
        if (fragment.player != null) {
            int currentPosition = fragment.player.getCurrentPosition();

            fragment.seekBar.setProgress(currentPosition);

            fragment.updateTimeView(currentPosition);

            // Reposts itself every 50 ms only while playing, so pausing or reaching the end stops
            // the loop.
            if (fragment.player.isPlaying()) {
                fragment.handler.postDelayed(fragment.playbackTask, 50);
            }
        }
    }
}
