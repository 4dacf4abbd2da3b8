/*
 * Starts DraftListActivity and carries the current session in the intent.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;

/**
 * Opens the drafts list with the user session.
 */
final class OpenDraftListListener implements View.OnClickListener {
    private final MainActivity activity;

    OpenDraftListListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(this.activity, DraftListActivity.class);
        // The session object held by the activity at click time is what gets written into the
        // intent.
        this.activity.userSettings.writeToIntent(intent);
        this.activity.startActivity(intent);
    }
}
