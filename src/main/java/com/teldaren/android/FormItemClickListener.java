/*
 * On a tap, takes the form template at that position from recentFormsAdapter and runs
 * StartDraftTask through formStore. StartDraftEvents shows progress and then opens the new draft
 * or the error.
 */
package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.Resource;
import com.teldaren.app.common.StartDraftParams;
import com.teldaren.app.common.StartDraftTask;

/**
 * Starts a new draft from the form template tapped in the home screen's (tablet) forms list.
 */
final class FormItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    FormItemClickListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Resource resource = this.activity.recentFormsAdapter.getItemAt(position);
        // StartDraftEvents receives the userSettings object as it is at the moment of the tap. If
        // the activity later replaces userSettings, that listener still writes the old session
        // into its intent. A chosen currentProject is required.
        this.activity.formStore.execute(StartDraftTask.class.getCanonicalName(),
                new StartDraftTask(this.activity.getApplicationContext()),
                new StartDraftEvents(this.activity, this.activity.userSettings),
                new StartDraftParams(resource.resourceKey, this.activity.userSettings.getUserKey(), this.activity.currentProject.getId()));
    }
}
