/*
 * On any click, resumes the suspended script dialog with button value 7, whatever which index the
 * dialog reports.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class DialogOption7ClickListener implements DialogInterface.OnClickListener {
    DialogOption7ClickListener(EditDraftActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.scriptHost.resumeScriptDialogContinuation(7);
    }

    final EditDraftActivity activity;
}
