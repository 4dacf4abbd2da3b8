/*
 * Dialog button handler that calls discardDraft before finish, so the draft is discarded while the
 * activity is still open.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftExitListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftExitListener(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.discardDraft();
        activity.finish();
    }
}
