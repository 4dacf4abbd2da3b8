/*
 * Handles the confirming button of a delete dialog for the given drafts. It first removes their
 * keys from the activity's `selectedDrafts`. It then starts a `DeleteDraftTask` on them, with
 * `DeleteDraftsTaskCallback` receiving progress and the result.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.app.common.DeleteDraftTask;

import java.util.UUID;

final class DeleteDraftsClickListener implements android.content.DialogInterface.OnClickListener {
    final DraftListActivity activity;
    final UUID[] uuids;

    DeleteDraftsClickListener(DraftListActivity activity, UUID[] uuids) {
        this.activity = activity;
        this.uuids = uuids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removing the keys up front keeps the selection from holding keys of drafts that are
        // being deleted.
        for (UUID uuid : uuids) {
            activity.selectedDrafts.remove(uuid);
        }

        // The draft UUIDs are handed to the task as its parameters.
        activity.taskManager.execute(DeleteDraftTask.class.getCanonicalName(),
                                                new DeleteDraftTask(activity.getApplicationContext()),
                                                new DeleteDraftsTaskCallback(activity),
                                                (Object[]) uuids);
    }
}
