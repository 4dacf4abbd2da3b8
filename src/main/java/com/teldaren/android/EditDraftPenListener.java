/*
 * Resumes the paused script with code 1 from a dialog button. EditDraftOkListener passes this same
 * code, and the clicked index is unused here too.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftPenListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftPenListener(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        activity.scriptHost.resumeScriptDialogContinuation(1);
    }
}
