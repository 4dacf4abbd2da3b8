/*
 * Copies a data file for export under a horizontal progress dialog that switches to byte counts
 * once progress arrives, then opens the copy in an external viewer. The region key and file path
 * are read from activity.pendingDataFileExport. If the copy fails, the partial file is deleted and
 * the pending export is cleared.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.teldaren.app.common.FileCopyProgress;
import com.teldaren.app.common.FileCopyResult;
import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.forms.model.RegionType;

import java.io.File;

final class MediaExportTask extends ImmediateDialogListener {
    MediaExportTask(final EditDraftActivity inActivity) {
        this.activity = inActivity;
    }

    MediaExportTask(final EditDraftActivity inActivity, byte unused) {
        this(inActivity);
    }

    @Override
    public final void handleResult(final Object result) {
        final FileCopyResult copyResult = (FileCopyResult)result;
        super.handleResult(copyResult);
        if (copyResult.error != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(
                            String.format(activity.getString(R.string.common_errorFmt),
                                    new Object[] { copyResult.error.getMessage() })).show();
            if (activity.pendingDataFileExport != null) {
                // Deletes the file at the pending path so that a failed copy does not leave a
                // partial file behind.
                new File(activity.pendingDataFileExport.value).delete();
                activity.pendingDataFileExport = null;
            }
        }

        else if (activity.pendingDataFileExport == null) {
            Log.e("EditDraftActivity", "The pending data file export object is null after file copy completes.");
        }
        else {
            final Uri videoFile = Uri.fromFile(new File(activity.pendingDataFileExport.value));

            String mimeType;

            if (activity.draft.getDataSource().getFieldByName(activity.pendingDataFileExport.key).getType() == RegionType.AUDIO) {
                mimeType = "audio/*";
            }
            else {
                mimeType = "video/*";
            }

            final Intent mediaActivity = new Intent("android.intent.action.VIEW");
            mediaActivity.setDataAndType(videoFile, mimeType);
            activity.startActivity(mediaActivity);
        }
    }

    @Override
    public final void onProgress(final Object... values) {
        final FileCopyProgress[] progress = (FileCopyProgress[]) values;
        // The base class receives an empty array, not the values passed in.
        super.onProgress(new FileCopyProgress[0]);
        // The first progress report switches the bar from indeterminate to determinate.
        progressDialog.setIndeterminate(false);
        // Both byte counts are cast to int, because the dialog's max and progress take ints.
        progressDialog.setMax((int)progress[0].totalBytes);
        progressDialog.setProgress((int)progress[0].bytesCopied);
    }

    @Override
    protected final Dialog createDialog() {
        // onProgress uses this field, so createDialog must run before any progress report arrives.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(
                activity.getResources().getString(R.string.editdraft_msgExportingDataFile));
        return progressDialog;
    }

    ProgressDialog progressDialog;
    final EditDraftActivity activity;
}
