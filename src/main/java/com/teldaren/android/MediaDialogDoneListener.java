package com.teldaren.android;

import android.view.View;

/**
 * Implements <code>OnClickListener</code> for the done button in
 * <code>MediaDialogFragment</code>.
 */
final class MediaDialogDoneListener implements View.OnClickListener {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the
     * <code>MediaDialogDoneListener</code> class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply click events to.
     */
    MediaDialogDoneListener(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only progress updates are cancelled here. onDone runs before dismiss because onDetach
        // sets callback to null.
        fragment.handler.removeCallbacks(fragment.playbackTask);
        fragment.handler.removeCallbacks(fragment.recordingTask);

        fragment.callback.onDone();

        fragment.dismiss();
    }
}
