/*
 * Starts recording audio over the dialog's file and switches the controls so that only stop is
 * enabled. The recorder is stored on the fragment, and MediaStopListener later releases it and
 * loads the new file into a player. If prepare or start throws IOException, the recorder is
 * dropped, and showError deletes the file and closes the dialog.
 */
package com.teldaren.android;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;

final class RecordListener implements View.OnClickListener {
    final MediaDialogFragment fragment;

    /**
     * Initializes a new instance of the <code>RecordListener</code> class.
     * 
     * @param fragment
     *            The
     *            <code>MediaDialogFragment</code>
     *            to apply click events to.
     */
    RecordListener(MediaDialogFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Playback must end before the same file is opened as recorder output.
        fragment.releasePlayer();

        try {
            fragment.releasePlayer();

            fragment.recorder = new MediaRecorder();

            fragment.recorder.setOutputFile(fragment.filePath);

            // MediaRecorder requires the audio source before the output format, and the format
            // before the encoder and prepare.
            fragment.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

            fragment.recorder
                    .setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            fragment.recorder
                    .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // A limit is set only for a positive byte count.
            if (fragment.maxBytes > 0) {
                fragment.recorder.setMaxFileSize(fragment.maxBytes);
            }

            fragment.recorder.prepare();
            fragment.recorder.start();

            // Taken just after start, so the elapsed-time display begins at zero.
            fragment.recordStartTime = SystemClock.uptimeMillis();

            // RecordingProgressTask updates the time display every 50 ms until recorder becomes
            // null.
            fragment.handler.post(fragment.recordingTask);
        } catch (IOException e) {
            // A recorder that never started can't be stopped, so it is released before showError.
            fragment.recorder.release();
            fragment.recorder = null;
            fragment.showError(e);
            // Returning here skips the control changes below, because showError has already
            // dismissed the dialog.
            return;
        }

        // Recording state: playback and done are disabled, and stop is the only way out.
        fragment.seekBar.setEnabled(false);
        fragment.seekBar.setProgress(0);

        fragment.updateTimeView(0);

        fragment.titleDoneButton.setEnabled(false);

        fragment.playPauseButton.setEnabled(false);

        fragment.stopButton.setEnabled(true);

        fragment.recordButton.setEnabled(false);

        fragment.recordButton
                .applyCustomFilter(fragment.recordButtonState);
    }
}
