/*
 * Resumes the script paused in EditDraftActivity's scriptHost with code 2 when its button is
 * clicked. EditDraftCancelListener sends this same code on cancel.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftActionListener3 implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftActionListener3(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.scriptHost.resumeScriptDialogContinuation(2);
    }
}
