/*
 * On a tap, takes the pre-fill at that position and runs StartDraftWithPreFillTask through the
 * activity's formStore. CreateDraftCallback handles the progress dialog and the outcome.
 */
package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.LoadFormParams;
import com.teldaren.app.common.ResourceEntry;
import com.teldaren.app.common.StartDraftWithPreFillTask;

/**
 * Starts a new draft from the pre-fill tapped in the home screen's (tablet) pre-fills list.
 */
final class FormClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    FormClickListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ResourceEntry entry = this.activity.preFillsAdapter.getPreFill(position);
        // The parameters are the entry's key, the user key of the current session and the current
        // project's id. The activity must have a chosen project, or currentProject.getId() throws.
        // The task is keyed by its canonical class name.
        this.activity.formStore.execute(StartDraftWithPreFillTask.class.getCanonicalName(),
                new StartDraftWithPreFillTask(this.activity.getApplicationContext()),
                new CreateDraftCallback(this.activity, (byte) 0),
                new LoadFormParams[] { new LoadFormParams(entry.key, this.activity.userSettings.getUserKey(), this.activity.currentProject.getId()) });
    }
}
