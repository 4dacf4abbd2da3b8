package com.teldaren.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.teldaren.app.common.SyncAction;
import com.teldaren.app.common.SynchronizeDraftController$SyncResult;
import com.teldaren.app.common.SynchronizeDraftService;

import java.util.UUID;

/**
 * Receives the outcome of SynchronizeDraftService for the open draft. The result code is the
 * sync status: 1 done, 2 failed, 3 conflict, 4 download error. After a download the draft changed
 * on disk, so the editor closes and reloads it.
 */
final class SynchronizeDraftResultReceiver extends ResultReceiver {
    final SyncProgressDialogFragment progressDialog;

    SynchronizeDraftResultReceiver(Handler handler, SyncProgressDialogFragment progressDialog) {
        super(handler);
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        EditDraftActivity activity = (EditDraftActivity) progressDialog.getActivity();
        progressDialog.dismissAllowingStateLoss();
        if (activity == null)
            return;

        SynchronizeDraftController$SyncResult result = resultData.getParcelable(SynchronizeDraftService.RESULT_KEY_SYNC_RESULT);
        if (resultCode == 1) {
            if (result.action == SyncAction.DOWNLOAD && activity.draft != null) {
                activity.releaseDraft();
                activity.pendingTasks.execute(LoadDraftSettingsTask.class.getCanonicalName(), new LoadDraftSettingsTask(activity.getApplicationContext()),
                                              new ApplyDraftSettingsTask(activity), new UUID[] { activity.draftId });
            }
        }
        else if (resultCode == 3) {
            activity.showError(activity.getString(R.string.editdraft_syncConflict));
        }
        else {
            activity.showError(String.format(activity.getString(R.string.common_errorFmt), result.message));
        }
    }
}
