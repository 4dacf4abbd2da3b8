/*
 * Deletes a set of drafts on a background task, one key at a time, and returns a
 * DeleteDraftResult. After each deletion it broadcasts that drafts changed and publishes a
 * count/total pair. The badge is refreshed once, after the loop.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

/**
 * <p>Task for deleting drafts in the background.</p>
 *
 */
public class DeleteDraftTask extends ListenableAsyncTask
{
    // Context in which the task runs.
    private Context context;

    /**
     * Constructs a new DeleteDraftTask instance.
     * @param context Context in which the task is being run.
     */
    public DeleteDraftTask(Context context) {
        this.context = context;
    }

    /**
     * Stops at the first failure: the exception is logged and stored in the result, the remaining
     * keys are left alone, and the badge is not updated. On success the result's exception stays
     * null.
     */
    private DeleteDraftResult deleteDrafts(UUID... draftKeys) {
        final String TAG = "DeleteDraftTask";

        final DeleteDraftResult result = new DeleteDraftResult();

        try {
            int count = 0;

            for (UUID key : draftKeys) {
                FormDraft.deleteDraft(this.context, key);

                // Broadcasts once per draft, so listeners see each removal as it happens. For
                // three keys the progress goes 1/3, 2/3, 3/3; an empty key array sends nothing and
                // only updates the badge.
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(
                    new Intent("com.teldaren.android.intent.action.DRAFTS_CHANGED"));

                // Report progress
                this.publishProgress(new Integer[] { ++count, draftKeys.length });
            }

            // Update the badge count
            ShortcutBadgeUpdater.updateBadge(this.context);
        } catch (Exception ex) {
            Log.e(TAG, "Unhandled exception", ex);
            result.exception = ex;
        }

        return result;
    }


    @Override
    protected Object doInBackground(Object[] keys) {
        // The cast needs the task to have been executed with a UUID[]; an array of any other
        // runtime type fails with ClassCastException before any deletion.
        return this.deleteDrafts((UUID[]) keys);
    }
}
