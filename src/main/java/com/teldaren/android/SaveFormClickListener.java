/*
 * Saves a sent form as a PDF when a dialog button is clicked.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.app.common.FormEntry;
import com.teldaren.app.common.PdfTaskParams;
import com.teldaren.app.common.SavePdfTask;

final class SaveFormClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final FormEntry form;
    SaveFormClickListener(MainActivity a, FormEntry f){
        this.activity = a;
        this.form = f;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Build the save task parameters
        final PdfTaskParams params = new PdfTaskParams();
        // Only the form's resource is filled in; any other PdfTaskParams fields keep their
        // defaults.
        params.draft = this.form.resource;

        // Run save task.
        this.activity.formStore.execute("com.teldaren.android.MainActivity.SAVE_FORM_FROM_MAIN_TASK",
            new SavePdfTask(this.activity.getApplicationContext()), new SentFormsSaveCallback(this.activity), new PdfTaskParams[]{params});
    }
}
