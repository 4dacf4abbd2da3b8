/*
 * Listens for StartDraftWithSmartFillTask on the home screen. createDialog supplies a progress
 * dialog that cannot be cancelled. handleResult runs the superclass handling on the result, then
 * either shows the error text or opens EditDraftActivity with the activity's current session and
 * the new draft id.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.StartDraftWithSmartFillResult;

/**
 * Shows progress while a draft is started by smart fill from a sent form from the home screen, then opens EditDraftActivity
 * on the new draft or shows the error.
 */
final class ResumeDraftCallback extends ImmediateDialogListener {
    private final MainActivity activity;

    ResumeDraftCallback(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void handleResult(Object rawResult) {
        // The task must deliver a StartDraftWithSmartFillResult, or this cast throws
        // ClassCastException.
        final StartDraftWithSmartFillResult result = (StartDraftWithSmartFillResult) rawResult;
        super.handleResult(result);

        // An error ends the handling here: it shows a dialog built from common_errorFmt and the
        // exception's message, and no editor is opened.
        if (result.error != null) {
            new AlertDialog.Builder(this.activity).setMessage(
                String.format(this.activity.getString(R.string.common_errorFmt),
                    result.error.getMessage())).show();
            return;
        }

        final Intent intent = new Intent(this.activity, EditDraftActivity.class);
        // The session is written before "draftId", and it is read from the activity when the
        // result arrives, not when the task started.
        this.activity.userSettings.writeToIntent(intent);
        intent.putExtra("draftId", result.draftId);
        this.activity.startActivity(intent);
    }

    @Override
    protected final Dialog createDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        // With cancel disabled, back or an outside tap cannot close the progress while the draft
        // is still being made.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.activity.getResources().getString(R.string.main_msgStartingDraft));
        return progressDialog;
    }
}
