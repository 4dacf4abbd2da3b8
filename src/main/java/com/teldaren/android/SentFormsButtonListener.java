/*
 * Starts SentFormsListActivity and carries the current session in the intent.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;

/**
 * Opens the sent forms list with the user session.
 */
final class SentFormsButtonListener implements View.OnClickListener {
    private final MainActivity activity;

    SentFormsButtonListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(this.activity, SentFormsListActivity.class);
        // The session goes into the intent before the launch, so the list opens for the user who
        // is logged in at the time of the tap.
        this.activity.userSettings.writeToIntent(intent);
        this.activity.startActivity(intent);
    }
}
