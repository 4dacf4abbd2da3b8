package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DelayedDialogListener;
import com.teldaren.app.common.RecipientsResult;

/**
 * Fetches recipients, then either hands the cc recipients to sendToRecipients or opens the picker.
 * The choice depends on the form's send prompt mode.
 */
final class MandatoryCheckTask extends DelayedDialogListener {
    MandatoryCheckTask(EditDraftActivity activity) {
        this.activity = activity;
    }

    MandatoryCheckTask(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Dialog createDialog() {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(false);
        progress.setMessage(
                activity.getResources().getString(R.string.main_msgLoading));
        return progress;
    }

    @Override
    public final void handleResult(Object result) {
        RecipientsResult recipResult = (RecipientsResult)result;
        super.handleResult(recipResult);
        // An error stops the send; the picker is not opened.
        if (recipResult.error != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(
                            String.format(activity.getString(R.string.common_errorFmt), new Object[] {
                                    recipResult.error.getMessage()
                            })).show();
        }

        else {
            // NEVER always takes the recipient path, and WHEN_NO_MANDATORY takes it only with at
            // least one cc recipient. Every other mode goes straight to the picker.
            switch (activity.draft.getDataSource().getOptionalRecipientRule()) {
                case NEVER:
                    activity.sendToRecipients(recipResult.ccRecipients);
                    return;
                case WHEN_NO_MANDATORY:
                    if (recipResult.ccRecipients.size() > 0) {
                        activity.sendToRecipients(recipResult.ccRecipients);
                        return;
                    }
                    break;
                default:
                    break;
            }
            activity.selectRecipients();
        }
    }


    final EditDraftActivity activity;
}
