/*
 * Shows a loading dialog while the next pre-filled draft is started. On success it relaunches
 * EditDraftActivity with the same session and the new draft id, then finishes the current one; on
 * error it shows an alert and keeps the current activity open.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.StartDraftWithPreFillResult;

final class NextPreFillLoadTask extends ImmediateDialogListener {
    NextPreFillLoadTask(EditDraftActivity activity) {
        this.activity = activity;
    }

    NextPreFillLoadTask(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Dialog createDialog() {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setCancelable(false);
        progress.setMessage(
                activity.getResources().getString(R.string.editdraft_loadingNextPreFill));
        return progress;
    }

    @Override
    public final void handleResult(Object result) {
        StartDraftWithPreFillResult startDraftResult = (StartDraftWithPreFillResult)result;
        super.handleResult(startDraftResult);
        if (startDraftResult.error != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(
                            String.format(activity.getString(R.string.common_errorFmt), new Object[] {
                                    startDraftResult.error.getMessage()
                            })).show();
        }

        else {
            Intent intent = new Intent(activity, EditDraftActivity.class);
            // The new instance gets the current session through the intent extras.
            activity.session.writeToIntent(intent);
            intent.putExtra("draftId", startDraftResult.draftId);
            activity.startActivity(intent);
            // Finishing after the start removes the old editor from the back stack.
            activity.finish();
        }
    }

    final EditDraftActivity activity;
}
