/*
 * Renders the form of the first SaveFormParams into a PDF at a file derived from the requested
 * one, reporting success, a short path and any exception in a SaveFormResult. Only params[0] is
 * read.
 */
package com.teldaren.app.common;

import android.util.Log;

import java.io.File;

/**
 * Asynchronously converts a Draft into a PDF.
 */
public final class SaveFormTask extends ListenableAsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveForm((SaveFormParams[]) params);
    }

    private static SaveFormResult saveForm(SaveFormParams... params) {
        SaveFormResult result = new SaveFormResult();
        try {
            PdfFormRenderer renderer = new PdfFormRenderer(params[0].form);
            File file = FileUtils.uniqueFile(params[0].file);
            result.success = renderer.renderToPdf(file);
            if(result.success) {
                String parentName = file.getParentFile().getName();
                String name = file.getName();
                // For a file /sdcard/Docs/report.pdf this yields Docs/report.pdf; path stays null
                // when rendering reports failure.
                result.path = parentName + File.separator + name;
            }
        } catch (Exception e) {
            Log.e("SaveFormTask", "Unhandled exception", e);
            result.error = e;
        }
        return result;
    }
}
