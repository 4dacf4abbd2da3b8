/*
 * Chooses what a tap on the status line does from the activity's deviceStatus. NOT_ACTIVATED opens
 * ActivateActivity, and LOGIN_REQUIRED asks the activity to show its login prompt. Any other
 * state, UNKNOWN included, reruns LoadStatusTask, and StatusLoadCallback then updates deviceStatus
 * for the next tap.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;

/**
 * A tap on the status line goes to the screen the device's state needs: activation, login, or
 * (when ready) loads the status again.
 */
final class StatusButtonListener implements View.OnClickListener {
    private final MainActivity activity;

    StatusButtonListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        switch (this.activity.deviceStatus) {
        case NOT_ACTIVATED:
            this.activity.startActivity(new Intent(this.activity, ActivateActivity.class));
            break;
        case LOGIN_REQUIRED:
            this.activity.showLoginRequired();
            break;
        // Covers both READY and UNKNOWN. The task is keyed by its canonical class name and takes
        // no parameters.
        default:
            this.activity.formStore.execute(LoadStatusTask.class.getCanonicalName(),
                new LoadStatusTask(this.activity.getApplicationContext()), new StatusLoadCallback(this.activity), new Void[0]);
            break;
        }
    }
}
