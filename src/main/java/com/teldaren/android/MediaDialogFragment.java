/*
 * Records audio into the file whose path is passed in through newInstance, then plays it back,
 * inside a dialog that the back button cannot dismiss. The listener and progress-task classes all
 * act on this fragment's package-visible fields (handler, player, recorder, the buttons and
 * filePath), so those fields are the shared state. onCreate reads the arguments, onCreateDialog
 * builds and wires the views, onResume creates the handler and loads the player from the file, and
 * onPause stops both progress loops and frees the player and recorder. A player exists only while
 * the file exists, and updateControls picks the idle button states from whether it does.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MediaDialogFragment extends DialogFragment implements
        MediaPlayer.OnCompletionListener {
    /**
     * The key for the path to the temporary media file.
     */
    private static final String KEY_FILE_PATH = "com.teldaren.android.MediaDialogFragment.KEY_FILE_PATH";

    /**
     * The key for the maximum file size in bytes to capture.
     */
    private static final String KEY_MAX_BYTES = "com.teldaren.android.MediaDialogFragment.KEY_MAX_BYTES";

    /**
     * Creates a new <code>MediaDialogFragment</code>.
     * 
     * @param filePath
     *            The path to the temporary media file.
     * @param maxBytes
     *            The maximum file size in bytes to capture.
     * 
     * @return The <code>MediaDialogFragment</code> instance.
     */
    public static MediaDialogFragment newInstance(String filePath,
            int maxBytes) {
        // The values go into the arguments bundle rather than fields so that onCreate can read
        // them back after the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putString(KEY_FILE_PATH, filePath);
        args.putInt(KEY_MAX_BYTES, maxBytes);

        MediaDialogFragment frag = new MediaDialogFragment();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Created anew in each onResume; both progress tasks post to it, and the close, done, error,
     * stop and onPause paths remove them from it.
     */
    Handler handler;

    SeekBar seekBar;
    private FilteredImageButton titleCloseButton;
    FilteredImageButton titleDoneButton;
    FilteredImageButton playPauseButton;
    FilteredImageButton stopButton;
    FilteredImageButton recordButton;
    private TextView timeView;

    /**
     * The same path serves as the recorder's output file and the player's data source, and the
     * close and error paths delete it.
     */
    String filePath;

    /**
     * Set by casting the host in onAttach and cleared in onDetach; the done listener calls it
     * before dismissing.
     */
    MediaDialogCallback callback;

    /**
     * Null until preparePlayer finds the file, and again after releasePlayer; updateControls and
     * PlaybackProgressTask both test for null.
     */
    MediaPlayer player;

    /**
     * Reposts itself every 50 ms only while the player is playing, so pausing or finishing ends
     * the loop.
     */
    final Runnable playbackTask = new PlaybackProgressTask(this);

    int recordButtonState = 0;
    MediaRecorder recorder;

    /**
     * Reposts itself every 50 ms for as long as recorder is non-null, so releaseRecorder also ends
     * this loop.
     */
    final Runnable recordingTask = new RecordingProgressTask(this);

    /**
     * RecordListener sets a recorder size limit only when this is greater than zero; zero or less
     * means no limit.
     */
    int maxBytes;

    /**
     * Uptime in milliseconds when recording started; RecordingProgressTask subtracts it from the
     * current uptime to show elapsed time.
     */
    long recordStartTime;

    /**
     * Initializes a new instance of the <code>MediaDialogFragment</code> class.
     */
    public MediaDialogFragment() {
        super();

        // With this, only the close button, the done button or an error path can dismiss the
        // dialog.
        setCancelable(false);
    }

    /**
     * Release the media recorder.
     */
    final void releaseRecorder() {
        // The null check means repeated calls from onPause, showError, close and stop do nothing
        // once the recorder is gone.
        if (recorder != null) {
            recorder.stop();
            recorder.release();

            recorder = null;
        }
    }

    /**
     * Updates the display with the given play time in milliseconds.
     * 
     * @param time
     *            The play time in milliseconds.
     */
    void updateTimeView(int time) {
        // Integer division drops the remainders, e.g. 125400 ms gives 125 s, then 2 min and 5 s,
        // shown as "2:05".
        int duration = time / 1000;

        int minutes = duration / 60;
        int seconds = duration % 60;

        timeView.setText(String.format(Locale.getDefault(), "%d:%02d", minutes,
                seconds));
    }

    /**
     * Shows an error to the user then stops playing, deletes the media file,
     * and closes the media dialog.
     * 
     * @param e
     *            The error to handle.
     */
    void showError(Throwable e) {
        Log.e("MediaDialogFragment", "error", e);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.common_error).setMessage(e.getMessage())
                .create().show();

        // The same teardown as the close button: progress loops stop first, then the player and
        // recorder are freed, the file is deleted and the dialog closes.
        handler.removeCallbacks(playbackTask);
        handler.removeCallbacks(recordingTask);

        releasePlayer();

        releaseRecorder();

        new File(filePath).delete();

        dismiss();
    }

    /**
     * Prepares the media player for playback.
     */
    final void preparePlayer() {
        try {
            File f = new File(filePath);

            // If nothing has been recorded yet there is no file, so player is left null and
            // updateControls disables playback and done.
            if (f.exists()) {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                // If setDataSource or prepare throws, showError releases this half-built player
                // through releasePlayer.
                player.setDataSource(filePath);

                player.prepare();
            } else {
                releasePlayer();
            }
        } catch (IOException e) {
            showError(e);
        }
    }

    /**
     * Release the media player.
     */
    final void releasePlayer() {
        if (player != null) {
            // Stop is called only while playing; release follows either way.
            if (player.isPlaying()) {
                player.stop();
            }

            player.release();

            player = null;
        }
    }

    /**
     * Update the state of the controls.
     */
    final void updateControls() {
        if (player != null) {
            // The seek bar range is the duration in milliseconds, so its progress values and
            // updateTimeView use the same unit.
            seekBar.setMax(player.getDuration());
            seekBar.setProgress(player.getCurrentPosition());
            seekBar.setEnabled(true);

            updateTimeView(player.getCurrentPosition());

            titleDoneButton.setEnabled(true);

            playPauseButton.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updateTimeView(0);

            titleDoneButton.setEnabled(false);

            playPauseButton.setEnabled(false);
        }

        // Every state this method is called from (resume, completion, stop, end of recording) has
        // no playback running, so the icon always returns to play.
        playPauseButton
                .setImageDrawable(ContextCompat
                        .getDrawable(getActivity(), R.drawable.ic_action_play_white));

        // Idle state: nothing to stop, and recording is allowed.
        stopButton.setEnabled(false);

        recordButton.setEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement MediaDialogCallback.
        callback = (MediaDialogCallback) activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback reaches the end, the buttons return to the idle state.
        updateControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the values that newInstance stored.
        filePath = getArguments().getString(KEY_FILE_PATH);
        maxBytes = getArguments().getInt(KEY_MAX_BYTES);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent because the AlertDialog becomes their container.
        View titleView = inflater.inflate(R.layout.mediadlg_title, null);
        View contentView = inflater.inflate(R.layout.mediadlg, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCustomTitle(
                titleView).setView(contentView).setCancelable(false).create();

        titleCloseButton = (FilteredImageButton) titleView
                .findViewById(R.id.mediadlg_title_close);
        titleDoneButton = (FilteredImageButton) titleView
                .findViewById(R.id.mediadlg_title_done);

        seekBar = (SeekBar) contentView.findViewById(R.id.mediadlg_seekbar);

        playPauseButton = (FilteredImageButton) contentView
                .findViewById(R.id.mediadlg_playpause);

        stopButton = (FilteredImageButton) contentView
                .findViewById(R.id.mediadlg_stop);

        recordButton = (FilteredImageButton) contentView
                .findViewById(R.id.mediadlg_record);

        timeView = (TextView) contentView.findViewById(R.id.mediadlg_timeview);

        // Each listener gets this fragment and works directly on its fields.
        titleCloseButton.setOnClickListener(new MediaDialogCloseListener(this));

        titleDoneButton.setOnClickListener(new MediaDialogDoneListener(this));

        playPauseButton.setOnClickListener(new PlayPauseListener(this));

        stopButton.setOnClickListener(new MediaStopListener(this));

        recordButton.setOnClickListener(new RecordListener(this));

        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        int titleIconColor = ContextCompat.getColor(
                getActivity(), R.color.dialog_title_color);

        titleCloseButton.setTintColor(titleIconColor);

        titleDoneButton.setTintColor(titleIconColor);

        int recordingTintColor = ContextCompat.getColor(
                getActivity(), R.color.record_button_recording);

        // A single multiply filter in the recording color; RecordListener later applies it via
        // applyCustomFilter with recordButtonState.
        List<ColorFilter> colorFilters = new ArrayList<ColorFilter>();

        colorFilters.add(new PorterDuffColorFilter(recordingTintColor,
                PorterDuff.Mode.MULTIPLY));
        
        recordButton.setCustomFilters(colorFilters);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment keeps no reference to the detached activity.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing ends playback and recording, and MediaRecorder.stop finalizes the file so
        // onResume can load it again.
        handler.removeCallbacks(playbackTask);
        handler.removeCallbacks(recordingTask);

        releasePlayer();

        releaseRecorder();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh handler, then the player is rebuilt from whatever file exists, so the controls
        // match what was recorded before the pause.
        handler = new Handler();

        preparePlayer();

        updateControls();
    }
}
