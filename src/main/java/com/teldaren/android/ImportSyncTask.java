/*
 * Wraps an image copy in a non-cancelable horizontal progress dialog. Nothing in this class sets
 * the dialog's max or progress, so the bar stays indeterminate for the whole copy.
 */
package com.teldaren.android;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.ImageCopyResult;
import com.teldaren.app.common.ImmediateDialogListener;

/**
 * Shares the data file import dialog text. The copy error, or null on success, goes to onDataFileImportFinished.
 */
final class ImportSyncTask extends ImmediateDialogListener {
    ImportSyncTask(EditDraftActivity activity) {
        this.activity = activity;
    }

    ImportSyncTask(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleResult(final Object result) {
        ImageCopyResult syncResult = (ImageCopyResult)result;
        // super.handleResult runs before the activity callback, so the base listener handles the
        // result first.
        super.handleResult(syncResult);
        activity.onDataFileImportFinished(syncResult.error);
    }

    @Override
    protected final Dialog createDialog() {
        ProgressDialog progress = new ProgressDialog(activity);
        progressDialog = progress;
        // Style 1 is the horizontal bar, the same style ImportDataFileTask uses.
        progress.setProgressStyle(1);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.editdraft_msgImportingDataFile));
        return progressDialog;
    }

    ProgressDialog progressDialog;
    final EditDraftActivity activity;
}
