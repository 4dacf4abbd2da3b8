/*
 * Resumes the paused script with code 2 when the dialog is cancelled instead of answered.
 * EditDraftActionListener3 sends the same code for its button.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftCancelListener implements DialogInterface.OnCancelListener {
    final EditDraftActivity activity;

    EditDraftCancelListener(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.scriptHost.resumeScriptDialogContinuation(2);
    }
}
