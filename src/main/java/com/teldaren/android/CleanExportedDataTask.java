/*
 * Deletes old export files in a background task. It lists the app's external Movies directory,
 * keeps only names the export filter accepts, and removes them, returning no result.
 */
package com.teldaren.android;

import android.os.Environment;
import android.util.Log;

import com.teldaren.app.common.ListenableAsyncTask;

import java.io.File;

class CleanExportedDataTask extends ListenableAsyncTask {

    final MainActivity activity;

    CleanExportedDataTask(MainActivity a) {
        this.activity = a;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        final File extPlatformDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // The platform returns null when shared external storage is not available, so nothing is
        // deleted in that case.
        if (extPlatformDir == null){
            Log.i("MainActivity", "exiting CleanExportedDataClass.doInBackground because getExternalFilesDir returned null");
        } else {
            final File[] oldExportedDataFiles = extPlatformDir.listFiles(new ExportFileFilter(this));

            // delete past export files
            for (File f : oldExportedDataFiles) {
                // The boolean from delete is ignored, so a file that cannot be removed is skipped
                // silently.
                f.delete();
            }
        }
        return null;
    }
}
