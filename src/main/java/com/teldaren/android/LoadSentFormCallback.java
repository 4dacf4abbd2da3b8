package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DelayedDialogListener;
import com.teldaren.forms.model.PageKind;

/**
 * After the sent form loads, stores it, renders the form and page, and reconnects any pending
 * export. A load error only shows a dialog.
 */
final class LoadSentFormCallback extends DelayedDialogListener {
    final ShowSentFormActivity activity;

    LoadSentFormCallback(ShowSentFormActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Dialog createDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        // Not cancelable, so the back key cannot close it while loading.
        dialog.setCancelable(false);
        dialog.setMessage(activity.getResources().getString(R.string.showsentform_msgLoading));
        return dialog;
    }

    @Override
    public final void handleResult(Object _result) {
        // Runs on the UI thread, so error information can be shown directly
        LoadSentFormResult result = (LoadSentFormResult) _result;
        super.handleResult(result);
        if (result.error != null) {
            new AlertDialog.Builder(activity).setMessage(
                    String.format(activity.getString(R.string.common_errorFmt), result.error.getMessage())
            ).show();
        } else {
            // Set first because the page lookup and rendering read it from the activity. A
            // pageIndex of -1 means none was kept, so the first default page is used.
            activity.sentForm = result.form;

            // determine which page should be displayed, if we haven't already got one
            if (activity.pageIndex == -1)
                activity.pageIndex = activity.sentForm.getConfig().findFirstIndex(activity.sentForm.getDataSource(), PageKind.DEFAULT);

            // render the form config
            activity.formView.setFormContext(activity.sentForm);

            // render the page
            activity.formView.showPageAt(activity.pageIndex);

            // try to reconnect to any pending save operation
            if (!activity.stateHelper.reattach("com.teldaren.android.ShowSentFormActivity.EXPORT_REGION_DATA_FILE_TASK",
                    new ExportFileTaskCallback(activity)) && activity.pendingDataExport != null) {
                // if we didn't reconnect to any pending save operation, then we should clear the cache
                // just in case anything was left around from a previous restart
                new java.io.File(activity.pendingDataExport.path).delete();
                activity.deleteCachedComponents();
            }
        }
    }
}
