/*
 * When run, dismisses the dialog fragment tagged running_form_logic, submits the pending send form
 * items, and then clears the pending send and the form logic listener. If there is no pending
 * send, it only logs.
 */
package com.teldaren.android;

import android.app.DialogFragment;
import android.util.Log;

final class StartSendFormContinuationRunnable implements Runnable {
    StartSendFormContinuationRunnable(EditDraftActivity activity) {
        this.activity = activity;
    }

    StartSendFormContinuationRunnable(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void run() {
        if (activity.pendingSendForm == null) {
            Log.e("EditDraftActivity", "There is no pending send form tracker in StartSendFormContinuationRunnable.");
        }
        else {
            final android.app.FragmentManager f = activity.getFragmentManager();
            ((DialogFragment)f.findFragmentByTag("running_form_logic")).dismiss();
            // submitDraft receives the send request before the pending send is cleared.
            activity.submitDraft(activity.pendingSendForm.items);
            activity.pendingSendForm = null;
            // Clearing the listener together with the pending send leaves no form logic state
            // behind after submission.
            activity.formLogicListener = null;
        }
    }

    final EditDraftActivity activity;
}
