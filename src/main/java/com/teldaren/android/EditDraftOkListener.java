/*
 * Resumes the script waiting in EditDraftActivity's scriptHost with code 1 when the button is
 * clicked, ignoring which button it was.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftOkListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftOkListener(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.scriptHost.resumeScriptDialogContinuation(1);
    }
}
