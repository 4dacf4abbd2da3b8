package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.teldaren.app.common.FileDownloadProgress;
import com.teldaren.app.common.FileDownloadResult;
import com.teldaren.app.common.ImmediateDialogListener;

import java.io.File;

/**
 * Follows an app update download. It shows a modal horizontal progress dialog that stays spinning
 * until the total size is known. On success it asks the system to open the downloaded package file
 * for installation; on failure it shows an alert.
 */
final class UpdateDownloadTask extends ImmediateDialogListener {
    /*************************************************************************** Fields
     *************************************************************************/
    private final MainActivity activity;
    /**
     * Set by createDialog and read by onProgress, so the dialog must exist before progress
     * arrives.
     */
    ProgressDialog progressDialog;

    /*************************************************************************** Methods
     *************************************************************************/

    UpdateDownloadTask(MainActivity a){
        this.activity = a;
    }

    // The package file that the update download writes and this listener opens.
    static File updateFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "Field2BaseUpdate.apk");
    }

    @Override
    public final void handleResult(Object rawResult) {
        final FileDownloadResult result = (FileDownloadResult) rawResult;
        // The base class handles the result before the error check.
        super.handleResult(result);

        // Display error if it exists, return otherwise.
        if (result.error != null) {
            new AlertDialog.Builder(this.activity).setMessage(
                String.format(this.activity.getString(R.string.common_errorFmt), result.error.getMessage())).show();
            // Returns early on error, so no install is attempted for a failed download.
            return;
        }

        // Open the downloaded package for installation.
        final File file = updateFile();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type on a file Uri lets the system route the file to its
        // package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        this.activity.startActivity(intent);
    }

    @Override
    public final void onProgress(Object[] rawProgress) {
        final FileDownloadProgress[] progress = (FileDownloadProgress[]) rawProgress;
        // The base class gets an empty array, not the reported progress.
        super.onProgress(new FileDownloadProgress[0]);

        // A total of zero or less means the size is unknown, so the dialog stays indeterminate.
        // Once it is known, the byte counts are narrowed to int for the dialog. For example,
        // 500,000 of 2,000,000 bytes shows a quarter.
        if (progress[0].totalBytes > 0) {
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setMax((int) progress[0].totalBytes);
            this.progressDialog.setProgress((int) progress[0].bytesDownloaded);
        }
    }

    @Override
    protected final Dialog createDialog() {
        // Create file download dialog
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        // Not cancelable, so the dialog stays up until the download listener finishes.
        this.progressDialog.setMessage(activity.getResources().getString(R.string.main_downloadingUpdate));

        return this.progressDialog;
    }
}
