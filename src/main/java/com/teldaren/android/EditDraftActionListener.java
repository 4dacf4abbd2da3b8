/*
 * Dialog button handler for EditDraftActivity that gives a fixed code to the activity's
 * scriptHost, so a script paused on a dialog can continue.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftActionListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftActionListener(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Resumes the waiting script with 6 (Yes).
        activity.scriptHost.resumeScriptDialogContinuation(6);
    }
}
