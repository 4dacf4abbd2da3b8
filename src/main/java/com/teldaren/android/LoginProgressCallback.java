/*
 * Follows a `FormUploadTask` through a dialog built by `createDialog`. The dialog opens
 * indeterminate with the logging-in message and switches to real counts on the first progress
 * update. On success the inactivity timer is reset, `MainActivity` starts and this activity
 * finishes. Unlike `ChangePasswordTaskCallback`, no task-clearing flags are used.
 */
package com.teldaren.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.FormUploadResult;
import com.teldaren.app.common.ImmediateDialogListener;

/**
 * Drives a modal progress dialog for the password task. On success it opens MainActivity;
 * otherwise it writes the error into statusView.
 */
final class LoginProgressCallback extends ImmediateDialogListener {
    final ChangePasswordActivity activity;

    private ProgressDialog progressDialog;

    LoginProgressCallback(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Object result) {
        // The result must be a `FormUploadResult`; any other type throws `ClassCastException`.
        FormUploadResult formTaskResult = (FormUploadResult) result;
        super.handleResult(formTaskResult);

        if (formTaskResult.error == null) {
            // Recording activity before navigating resets the inactivity timer for the new
            // session.
            InactivityTimer.recordActivity(activity);
            activity.startActivity(new Intent(activity, MainActivity.class));
            // Finishing removes this screen, so Back from `MainActivity` does not return to it.
            activity.finish();
        }
        else {
            activity.statusView.setText(String.format(activity.getString(R.string.common_errorFmt),
                formTaskResult.error.getMessage()));
        }
    }

    @Override
    public void onProgress(Object[] p) {
        // Progress arrives as [current, max]; for example [1, 4] shows 1 of 4.
        Integer[] progressParams = (Integer[]) p;

        super.onProgress(new Integer[0]);

        // There is no null check, so this relies on `createDialog` having run first, since that is
        // the only place `progressDialog` is set.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(progressParams[1]);
        progressDialog.setProgress(progressParams[0]);
    }

    @Override
    protected Dialog createDialog() {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog starts indeterminate and stays so until the first progress update.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.login_msgLoggingIn));
        return progressDialog;
    }

}
