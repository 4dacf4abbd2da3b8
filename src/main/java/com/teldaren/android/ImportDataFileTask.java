package com.teldaren.android;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.FileCopyProgress;
import com.teldaren.app.common.FileCopyResult;
import com.teldaren.app.common.ImmediateDialogListener;

/**
 * Tracks a data file import copy with a progress dialog. Any copy error, or null on success, is
 * passed to onDataFileImportFinished.
 */
final class ImportDataFileTask extends ImmediateDialogListener {
    ImportDataFileTask(EditDraftActivity activity) {
        this.activity = activity;
    }

    ImportDataFileTask(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void handleResult(Object result) {
        FileCopyResult fileResult = (FileCopyResult)result;
        super.handleResult(fileResult);
        activity.onDataFileImportFinished(fileResult.error);
    }

    @Override
    public final void onProgress(Object... values) {
        FileCopyProgress[] progress = (FileCopyProgress[]) values;
        super.onProgress(new FileCopyProgress[0]);
        // Switches from indeterminate to byte counts on the first update; only the first progress
        // entry is read.
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setMax((int)progress[0].totalBytes);
        this.progressDialog.setProgress((int)progress[0].bytesCopied);
    }

    @Override
    protected final Dialog createDialog() {
        ProgressDialog progress = new ProgressDialog(activity);
        progressDialog = progress;
        // Style 1 is the horizontal bar, needed for the byte counts set in onProgress.
        progress.setProgressStyle(1);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.editdraft_msgImportingDataFile));
        return progressDialog;
    }

    ProgressDialog progressDialog;
    final EditDraftActivity activity;
}
