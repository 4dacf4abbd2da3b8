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
        // Runs action 6 on the activity's action handler.
        activity.scriptHost.resumeScriptDialogContinuation(6);
    }
}
