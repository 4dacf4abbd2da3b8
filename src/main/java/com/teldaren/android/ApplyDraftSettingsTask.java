/*
 * Shows a loading dialog while draft settings load, then copies the DraftSettings result onto
 * EditDraftActivity fields. On error it only shows an alert and leaves the activity unchanged.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DelayedDialogListener;

final class ApplyDraftSettingsTask extends DelayedDialogListener {
    ApplyDraftSettingsTask(EditDraftActivity activity) {
        this.activity = activity;
    }

    ApplyDraftSettingsTask(EditDraftActivity activity, byte unused) {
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
        DraftSettings settings = (DraftSettings)result;
        // super.handleResult runs first for both outcomes, before the error check.
        super.handleResult(settings);

        if (settings.error != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(
                            String.format(activity.getString(R.string.common_errorFmt), new Object[] {
                                    settings.error.getMessage()
                            })).show();
        }

        else {
            activity.confirmSend = settings.promptBeforeSend;
            activity.confirmBackPressed = settings.promptForDraftCreation;
            // imageCompressionQuality is a boxed Integer and is assigned as is, so a null setting
            // stays null on the activity.
            activity.recompressQuality = settings.imageCompressionQuality;
            activity.synchronizeAvailable = settings.draftSyncEnabled;
            // This User is what ScriptHostCallbacks.getContext later reads for the name, email and
            // phone it hands to scripts.
            activity.user = settings.formState;

            // Pen options apply only on a fresh start, not after restoring from
            // saved state.
            if (!activity.sketchCompleted) {
                activity.formView.setPenOptions(settings.penOptions);
                // Setting the flag means any later delivery of settings skips the pen options.
                activity.sketchCompleted = true;
            }

            // A null draft leaves the current draft and the options menu untouched.
            if (settings.draft != null) {
                // openDraft must receive the draft before the menu is rebuilt.
                activity.openDraft(settings.draft);
                activity.invalidateOptionsMenu();
            }
        }
    }

    final EditDraftActivity activity;
}
