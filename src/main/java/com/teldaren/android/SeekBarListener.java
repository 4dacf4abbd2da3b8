package com.teldaren.android;

import android.widget.SeekBar;

/**
 * Implements <code>OnSeekBarChangeListener</code> for the seek bar in
 * <code>MediaDialogFragment</code>.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the <code>SeekBarListener</code> class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply events to.
     */
    SeekBarListener(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user drags seek. The progress task's own setProgress calls also trigger this
        // callback, and seeking on those would fight playback.
        if (fromUser) {
            // Assumes a player exists. The seek bar is disabled whenever player is null. Progress
            // is in milliseconds.
            fragment.player.seekTo(progress);

            fragment.updateTimeView(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
