/*
 * Cancelling the dialog resumes the suspended script with button value 2, the same value
 * DialogOption2ClickListener sends.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    DialogCancelListener(EditDraftActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.scriptHost.resumeScriptDialogContinuation(2);
    }

    final EditDraftActivity activity;
}
