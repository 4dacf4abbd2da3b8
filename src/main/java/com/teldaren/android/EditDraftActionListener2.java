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
        // Runs action 7 on the activity's action handler.
        activity.scriptHost.resumeScriptDialogContinuation(7);
    }
}
