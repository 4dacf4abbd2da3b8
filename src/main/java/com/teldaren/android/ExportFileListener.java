/*
 * Saves the shown sent form as a PDF under a folder on external storage. The file name is the
 * sanitized form name, plus an underscore and the sanitized friendly data name when that name is
 * not empty. Once the folder exists, the form and target file go to a background save task. The
 * task runs through the activity's state helper, and ShowFormSaveCallback reports its result.
 */
package com.teldaren.android;

import android.content.DialogInterface;
import android.os.Environment;

import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.SaveFormParams;
import com.teldaren.app.common.SaveFormTask;
import com.teldaren.forms.model.Form;

import java.io.File;

final class ExportFileListener implements DialogInterface.OnClickListener {
	final ShowSentFormActivity activity;
	
	ExportFileListener(ShowSentFormActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Form form = activity.sentForm.getDataSource();
		String baseDir = Environment.getExternalStorageDirectory() + File.separator + "Field2Base";
		
		String fileName = FileUtils.sanitizeFileName(form.getName());
		String friendlyDataName = FileUtils.sanitizeFileName(form.getFriendlyDataName());
		// The raw friendly name is tested, not the sanitized one; an empty raw name adds no
		// suffix.
		if (!"".equals(form.getFriendlyDataName())) {
			fileName += "_" + friendlyDataName;
		}
		
		// Ensure that the directories needed for saving the PDF file exist
		new File(baseDir).mkdirs();
		File file = new File(baseDir + File.separator + fileName + ".pdf");
		
        // The parameters carry both the sent form and the target file, which the save task needs
        // together.
        SaveFormParams saveFormParams = new SaveFormParams();
        saveFormParams.form = activity.sentForm;
        saveFormParams.file = file;
        
        // save the form as a PDF file
        activity.stateHelper.execute("com.teldaren.android.ShowSentFormActivity.SAVE_FORM_TASK", new SaveFormTask(),
                new ShowFormSaveCallback(activity), new SaveFormParams[]{saveFormParams});
	}
}
