package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DelayedDialogListener;

/**
 * Copies loaded settings onto the activity and, when a draft came back, hands it to the activity.
 */
final class ApplyDraftSettingsTask extends DelayedDialogListener {
    private ApplyDraftSettingsTask(EditDraftActivity activity) {
        this.activity = activity;
    }

    ApplyDraftSettingsTask(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Dialog createDialog() {
        ProgressDialog progress = new ProgressDialog(EditDraftActivity.access$2200(activity));
        progress.setCancelable(false);
        progress.setMessage(
                activity.getResources().getString(R.string.main_msgLoading));
        return progress;
    }

    @Override
    public final void handleResult(Object result) {
        DraftSettings settings = (DraftSettings)result;
        super.handleResult(settings);

        // On error no setting is applied and no draft is handed over.
        if (settings.error != null) {
            new AlertDialog.Builder(EditDraftActivity.access$2200(activity))
                    .setMessage(
                            String.format(activity.getString(R.string.common_errorFmt), new Object[] {
                                    settings.error.getMessage()
                            })).show();
        }

        else {
            activity.promptBeforeSend = settings.promptBeforeSend;
            activity.promptForDraftCreation = settings.promptForDraftCreation;
            activity.imageCompressionQuality = settings.imageCompressionQuality;
            activity.draftSyncEnabled = settings.draftSyncEnabled;
            activity.currentUser = settings.formState;

            // Pen options and access$3000 apply only on a fresh start, not after restoring from
            // saved state.
            if (!activity.restoredFromState) {
                activity.formView.setPenOptions(settings.penOptions);
                EditDraftActivity.access$3000(activity);
            }

            if (settings.draft != null) {
                // access$400 must receive the draft before onDraftLoaded runs.
                EditDraftActivity.access$400(activity, settings.draft);
                activity.onDraftLoaded();
            }
        }
    }

    final EditDraftActivity activity;
}
