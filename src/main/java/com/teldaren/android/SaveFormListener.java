/*
 * Saves one sent-forms list entry as a PDF in the background. The progress dialog and result alert
 * come from SentFormsSaveCallback.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.app.common.FormEntry;
import com.teldaren.app.common.PdfTaskParams;
import com.teldaren.app.common.SavePdfTask;

final class SaveFormListener implements DialogInterface.OnClickListener {
	final SentFormsListActivity activity;
	final FormEntry form;
	
	SaveFormListener(SentFormsListActivity activity, FormEntry form) {
		this.activity = activity;
		this.form = form;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PdfTaskParams pdfTaskParams =
				new PdfTaskParams();
		pdfTaskParams.draft =
				form.resource;
		// The task runs under a fixed key in the activity's state helper and is given the
		// application context rather than the activity.
		activity.stateHelper.execute("com.teldaren.android.MainActivity.SAVE_FORM_FROM_SENT_LIST_TASK",
				new SavePdfTask(activity.getApplicationContext()),
				new SentFormsSaveCallback(activity), new PdfTaskParams[]{pdfTaskParams});
	}
}
