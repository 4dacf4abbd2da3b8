/*
 * Handles the task that starts a draft from a pre-fill entry in PreFillListActivity. createDialog
 * supplies a progress dialog that cannot be cancelled while the task runs. When the result
 * arrives, an error is shown in an alert and the user stays on the list; otherwise
 * EditDraftActivity opens with the session and the new draft's id.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.StartDraftWithPreFillResult;

final class StartDraftTask2 extends ImmediateDialogListener {
    final PreFillListActivity activity;
    
    /**
     * Initializes a new instance of the StartDraftTask2 class. 
     * 
     * @param activity The host.
     */
    StartDraftTask2(PreFillListActivity activity) {
        super();
        
        this.activity = activity;
    }

    @Override
    protected Dialog createDialog() {
        ProgressDialog progressDialog = new ProgressDialog(
                activity);

        // Not cancelable, so the user waits for the result instead of leaving while the draft is
        // being created.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getResources().getString(
                R.string.formlist_msgStartingDraft));

        return progressDialog;
    }

    @Override
    public void handleResult(Object result) {
        StartDraftWithPreFillResult startDraftResult =
                (StartDraftWithPreFillResult) result;

        // The base class handles the result first, before either branch runs.
        super.handleResult(startDraftResult);

        // A non-null error means no draft was opened, and its message is shown in the common error
        // format.
        if (startDraftResult.error != null) {
            // there was an error processing this pre-fill
            new AlertDialog.Builder(
                    activity)
                            .setMessage(
                                String.format(
                                    activity
                                            .getString(R.string.common_errorFmt),
                                    startDraftResult.error.getMessage()))
                            .show();
        } else {
            Intent intent = new Intent(
                    activity,
                    EditDraftActivity.class);

            // The session is copied into the intent so the editor runs under the same user; the
            // editor gets the draft under the "draftId" extra.
            activity.session.writeToIntent(intent);
            intent.putExtra("draftId", startDraftResult.draftId);

            activity.startActivity(intent);
        }
    }
}
