/*
 * On any click, resumes the suspended script dialog with button value 2 and ignores which button
 * index was pressed.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class DialogOption2ClickListener implements DialogInterface.OnClickListener {
    DialogOption2ClickListener(EditDraftActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.scriptHost.resumeScriptDialogContinuation(2);
    }

    final EditDraftActivity activity;
}
