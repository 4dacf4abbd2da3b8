/*
 * Reports the outcome of a draft deletion. While the task runs, it supplies a progress dialog
 * through the delayed-dialog base class; when the task finishes, it either refreshes the
 * activity's lists or shows an alert with the failure message.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DelayedDialogListener;
import com.teldaren.app.common.DeleteDraftResult;

final class DeleteDraftCallback extends DelayedDialogListener {
    /*************************************************************************** Fields
     *************************************************************************/
    private final MainActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    DeleteDraftCallback(MainActivity a){
        this.activity = a;
    }

    @Override
    protected final Dialog createDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        // Not cancelable, so the user cannot dismiss the dialog while the delete is running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.activity.getResources().getString(R.string.draftlist_deleting));
        return progressDialog;
    }

    @Override
    public final void handleResult(Object rawResult) {
        // The cast relies on the delete task producing a DeleteDraftResult.
        final DeleteDraftResult result = (DeleteDraftResult) rawResult;
        // The base class handles the result before the outcome is checked here.
        super.handleResult(result);

        // If there is no exception the draft was successfully deleted.
        if (result.exception == null) {
            // Refresh list.
            this.activity.refreshAdapters();
        } else {
            // The exception's message is put into the common error format string, so the user sees
            // the cause in a plain alert.
            new AlertDialog.Builder(this.activity).setMessage(
                String.format(this.activity.getString(R.string.common_errorFmt), result.exception.getMessage()))
                .show();
        }
    }
}
