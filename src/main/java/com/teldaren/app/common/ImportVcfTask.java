/*
 * Background task that reads every file whose name ends in .vcf, in any case, from the Field2Base
 * folder on external storage into one VCardFile built for the given user key.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class ImportVcfTask extends ListenableAsyncTask {
  public ImportVcfTask(Context context) {
    this.context = context;
  }

  private Context context;

  private VcfImportResult scanVcfFiles(VcfImportParams... params) {
    VcfImportResult result = new VcfImportResult();

    try {
      DataAccess dataAccess = DataAccess.getInstance(context);
      VCardFile vcardFile = new VCardFile(dataAccess, params[0].userKey);
      String directory = Environment.getExternalStorageDirectory() + File.separator + "Field2Base";
      // Any exception, including a missing folder making listFiles return null, stops the scan and
      // is returned in result.error; files read before it stay imported.
      for (File file : (new File(directory)).listFiles()) {
        if (file.getName().toLowerCase().endsWith(".vcf")) {
          vcardFile.read(file.getPath());
        }
      }
    } catch (Exception ex) {
      result.error = ex;
    }

    return result;
  }

  @Override
  protected Object doInBackground(Object args[]) {
    return scanVcfFiles((VcfImportParams[]) args);
  }
}
