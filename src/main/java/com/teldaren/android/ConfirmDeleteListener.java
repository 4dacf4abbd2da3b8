/*
 * Deletes one draft after the user confirms in a dialog, handing the work to the activity's form
 * store with the draft's key as the single parameter.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.app.common.DeleteDraftTask;
import com.teldaren.app.common.Draft;

import java.util.UUID;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final Draft draft;

    ConfirmDeleteListener(MainActivity a, Draft d){
        this.activity = a;
        this.draft = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The task's canonical class name is the tag. The result goes to a DeleteDraftCallback,
        // which refreshes the lists or shows the error.
        this.activity.formStore.execute(DeleteDraftTask.class.getCanonicalName(),
            new DeleteDraftTask(this.activity.getApplicationContext()), new DeleteDraftCallback(this.activity), new UUID[]{this.draft.draftKey});
    }
}
