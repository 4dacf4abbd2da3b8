/*
 * When the log screen's dialog is cancelled, it stops log collection and closes that screen.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class LogCancelListener implements DialogInterface.OnCancelListener {
    final LogActivity activity;
    LogCancelListener(LogActivity a){
        this.activity = a;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // The task is cancelled before finish, so collection does not keep running for a closed
        // screen.
        this.activity.cancelLogTask();
        this.activity.finish();
    }
}
