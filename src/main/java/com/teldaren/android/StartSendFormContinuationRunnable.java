package com.teldaren.android;

import android.app.DialogFragment;
import android.util.Log;

final class StartSendFormContinuationRunnable implements Runnable {
    private StartSendFormContinuationRunnable(EditDraftActivity activity) {
        this.activity = activity;
    }

    StartSendFormContinuationRunnable(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void run() {
        // Without a pending tracker there is no request to send, so only an error is logged.
        if (activity.pendingSendFormTracker == null) {
            Log.e("EditDraftActivity", "There is no pending send form tracker in StartSendFormContinuationRunnable.");
        }
        else {
            // Expects a running_form_logic dialog fragment to be added; if none is found, dismiss
            // throws.
            final android.app.FragmentManager f = activity.getFragmentManager();
            ((DialogFragment)f.findFragmentByTag("running_form_logic")).dismiss();
            // access$1600 receives the send request before access$3700 runs.
            EditDraftActivity.access$1600(activity, activity.pendingSendFormTracker.sendRequest);
            EditDraftActivity.access$3700(activity);
        }
    }

    final EditDraftActivity activity;
}
