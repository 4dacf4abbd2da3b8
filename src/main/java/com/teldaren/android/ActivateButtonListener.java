/*
 * On a tap, starts FileDownloadTask through the activity's task manager with the trimmed
 * activation ID, and reports back through the activity's own listener. The byte argument of the
 * constructor is not read.
 */
package com.teldaren.android;

import android.view.View;

import com.teldaren.app.common.FileDownloadTask;

final class ActivateButtonListener implements View.OnClickListener {
    final ActivateActivity activity;

    ActivateButtonListener(ActivateActivity a, byte unused){
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        // Run the activation task with the entered activation ID.
        this.activity.taskManager.execute(FileDownloadTask.class.getCanonicalName(),
            new FileDownloadTask(this.activity.getApplicationContext()), this.activity.createListener(),
            new String[]{this.activity.activationIdField.getText().toString().trim()});
    }
}
