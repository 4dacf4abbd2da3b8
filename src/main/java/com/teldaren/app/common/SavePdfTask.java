/*
 * Opens a stored resource as a SentForm, names a PDF after the form's name and friendly data name,
 * and renders it into the FormsApp folder on external storage. Only params[0] is read. A failed
 * render leaves path null, and exceptions are logged and kept in the result rather than thrown.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.teldaren.forms.model.Form;

import java.io.File;

/**
 * Asynchronously converts a Draft into a PDF.
 */
public final class SavePdfTask extends ListenableAsyncTask {

    private Context context;

    public SavePdfTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return buildPdf((PdfTaskParams[]) params);
    }

    private PdfTaskResult buildPdf(PdfTaskParams... params) {
        PdfTaskResult result = new PdfTaskResult();
        try {
            SentForm form = SentForm.open(context, params[0].draft.resourceKey, null);
            Form dataFile = form.getDataSource();

            //Build some info for the filename:
            String dirFullPath =  Environment.getExternalStorageDirectory() + File.separator +
                                  "FormsApp";
            String nameFromForm = FileUtils.sanitizeFileName(dataFile.getName());
            String nameFromFormFriendlyDataName = FileUtils.sanitizeFileName(dataFile.getFriendlyDataName());
            // The friendly name is appended only when it is not empty, e.g. names Survey and North
            // give Survey_North.pdf, assuming sanitizing leaves them unchanged, while an empty
            // friendly name gives Survey.pdf.
            if (!"".equals(dataFile.getFriendlyDataName()))
            {
                nameFromForm = nameFromForm + "_" + nameFromFormFriendlyDataName;
            }
            File dir = new File(dirFullPath);
            // Created before the file is picked so the renderer writes into an existing folder.
            dir.mkdirs();
            File currentFilePDF = FileUtils.uniqueFile(new File(dirFullPath + File.separator + nameFromForm + ".pdf"));

            PdfFormRenderer renderer = new PdfFormRenderer(form);
            result.success = renderer.renderToPdf(currentFilePDF);
            if(result.success) {
                String parentName = currentFilePDF.getParentFile().getName();
                String name = currentFilePDF.getName();
                // Yields a short path such as FormsApp/Survey.pdf.
                result.path = parentName + File.separator + name;
            }
        } catch (Exception e) {
            Log.e("SaveFormFromMainTask", "Unhandled exception", e);
            result.error = e;
        }
        return result;
    }
}
