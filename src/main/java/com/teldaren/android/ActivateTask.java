package com.teldaren.android;

import android.content.Intent;
import android.view.View;

import com.teldaren.app.common.BaseTaskListener;
import com.teldaren.app.common.ErrorHolder;

/**
 * Defines a <code>TaskListener</code> which handles the result of the
 * ActivateTask.
 */
final class ActivateTask extends BaseTaskListener {
    final ActivateActivity activity;

    /**
     * Initializes a new instance of the <code>ActivateTask</code> class.
     * 
     * @param activity
     *            The <code>ActivateActivity</code> to pass the task result to.
     */
    ActivateTask(ActivateActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void handleResult(Object result) {
        // A null error means activation succeeded. Any other result type makes this cast throw.
        ErrorHolder errorHolder = (ErrorHolder) result;

        super.handleResult(errorHolder);

        activity.setInputsEnabled(true);

        activity.progressBar.setVisibility(View.INVISIBLE);

        ActivateActivity host = activity;

        if (errorHolder.error == null) {
            // On success the activity is recorded for InactivityTimer before MainActivity opens.
            InactivityTimer.recordActivity(host);

            Intent intent = new Intent(host, MainActivity.class);

            // this will clear the activity stack so the back button doesn't
            // go back to the activate screen
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            activity.startActivity(intent);
        } else {
            host.statusView.setText(String.format(
                    activity.getString(R.string.common_errorFmt),
                    errorHolder.error.getMessage()));
        }
    }

    @Override
    public void onProgress(Object[] values) {
        // The values are expected as {current, max}. For example {3, 10} shows 3 of 10. The
        // superclass gets an empty array, not these values.
        Integer[] progress = (Integer[]) values;

        super.onProgress(new Integer[0]);

        activity.progressBar.setIndeterminate(false);

        activity.progressBar.setMax(progress[1]);
        activity.progressBar.setProgress(progress[0]);
    }

    @Override
    public void onStart() {
        super.onStart();

        activity.setInputsEnabled(false);

        // Clears the previous attempt's error text.
        activity.statusView.setText("");

        // Stays indeterminate until the first onProgress supplies a maximum.
        activity.progressBar.setIndeterminate(true);

        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
