/*
 * On any click, resumes the suspended script dialog with button value 6, whatever which index the
 * dialog reports.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class DialogOption6ClickListener implements DialogInterface.OnClickListener {
    DialogOption6ClickListener(EditDraftActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.scriptHost.resumeScriptDialogContinuation(6);
    }

    final EditDraftActivity activity;
}
