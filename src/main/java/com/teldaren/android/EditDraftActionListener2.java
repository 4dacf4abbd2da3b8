/*
 * Passes a fixed answer code from a clicked dialog button to EditDraftActivity's scriptHost, so
 * the waiting script resumes; the button index is not used.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftActionListener2 implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftActionListener2(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Resumes the waiting script with 7 (No).
        activity.scriptHost.resumeScriptDialogContinuation(7);
    }
}
