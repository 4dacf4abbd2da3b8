/*
 * Turns a tap in the home screen's drafts list into an EditDraftActivity launch.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the draft tapped in the home screen's (tablet) drafts list.
 */
final class DraftItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    DraftItemClickListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent intent = new Intent(this.activity, EditDraftActivity.class);
        this.activity.userSettings.writeToIntent(intent);
        // The draft is looked up by list position in the activity's draftsAdapter, and its
        // draftKey is sent as the "draftId" extra after the session.
        intent.putExtra("draftId", this.activity.draftsAdapter.getDraft(position).draftKey);
        this.activity.startActivity(intent);
    }
}
