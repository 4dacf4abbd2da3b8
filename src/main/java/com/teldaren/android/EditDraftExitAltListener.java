/*
 * Discards the draft and then closes EditDraftActivity. Its body is the same as
 * EditDraftExitListener's.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditDraftExitAltListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftExitAltListener(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.discardDraft();
        activity.finish();
    }
}
