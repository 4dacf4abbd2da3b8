/*
 * Starts PreFillListActivity and carries the current session in the intent.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;

/**
 * Opens the pre-fills list with the user session.
 */
final class PreFillButtonListener implements View.OnClickListener {
    private final MainActivity activity;

    PreFillButtonListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(this.activity, PreFillListActivity.class);
        // writeToIntent runs before startActivity, so the launched list receives the session that
        // is current at the time of the tap.
        this.activity.userSettings.writeToIntent(intent);
        this.activity.startActivity(intent);
    }
}
