/*
 * Listens for StartDraftTask on behalf of any Activity, using a session fixed at construction.
 * createDialog shows a progress dialog with the formlist message that cannot be cancelled.
 * handleResult runs the superclass handling, then either shows the error text or opens
 * EditDraftActivity with that session and the new draft id. Because it needs only an Activity and
 * a UserSession, the home screen and other screens can share it.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.StartDraftResult;
import com.teldaren.app.common.UserSession;

final class StartDraftEvents extends ImmediateDialogListener {
    /*************************************************************************** Fields
     *************************************************************************/
    private final Activity activity;
    /**
     * The session is captured when the listener is built. If the host activity later replaces its
     * own session, this listener still writes this one.
     */
    private final UserSession session;

    /*************************************************************************** Methods
     *************************************************************************/

    StartDraftEvents(Activity a, UserSession session) {
        this.activity = a;
        this.session = session;
    }

    @Override
    public final void handleResult(Object rawResult) {
        // The task must deliver a StartDraftResult; any other type throws ClassCastException.
        final StartDraftResult result = (StartDraftResult) rawResult;
        super.handleResult(result);

        // If there is no error message the draft was successfully created.
        if (result.error != null) {
            // The message is common_errorFmt filled with the exception's message, and handling
            // stops here, so no editor is opened.
            new AlertDialog.Builder(this.activity).setMessage(
                String.format(this.activity.getString(R.string.common_errorFmt),
                    result.error.getMessage())).show();
            return;
        }

        final Intent intent = new Intent(this.activity, EditDraftActivity.class);
        // The captured session is used, not one read from the activity, which is typed only as
        // Activity here.
        this.session.writeToIntent(intent);
        intent.putExtra("draftId", result.draftId);
        this.activity.startActivity(intent);
    }

    @Override
    protected final Dialog createDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        // Not cancelable, so the user cannot leave the progress while StartDraftTask is still
        // running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.activity.getResources().getString(R.string.formlist_msgStartingDraft));
        return progressDialog;
    }
}
