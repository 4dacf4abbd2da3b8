/*
 * Runs one sync exchange in the background. It opens a SyncXmlHandler batch and passes the three
 * strings and the handler's Lsf value to SyncServiceClient.changePassword, which writes the
 * response to a temp file. It then imports that file and starts waiting downloads. Handler
 * progress reaches the task's listeners through UploadProgressListener.
 */
package com.teldaren.app.common;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Sends the three given strings to the sync service and imports the returned update.
 */
public class FormUploadTask extends ListenableAsyncTask {

  public FormUploadTask(Context context) {
    this.context = context;
  }

  private Context context;

  private FormUploadResult uploadForm(String... params) {
    FormUploadResult result = new FormUploadResult();

    DataAccess dataAccess = DataAccess.getInstance(context);
    // A random name in the temp directory keeps concurrent runs apart; the finally block deletes
    // the file on both success and failure.
    File xmlFile = new File(FileUtils.getTempDir(context), UUID.randomUUID().toString());
    SyncXmlHandler syncHandler = new SyncXmlHandler(context);
    try {
      Device device = dataAccess.getDevice();
      Company company = dataAccess.getCompany();

      syncHandler.setProgressListener(new UploadProgressListener(this, (byte) 0));
      // begin is called before getLsf is read for the request.
      syncHandler.begin(true);

      SyncServiceClient syncClient = new SyncServiceClient(context);
      syncClient.changePassword(device.deviceKey, company.companyId, params[0], params[1],
          params[2], syncHandler.getLsf(), xmlFile);

      syncHandler.importFile(xmlFile);

      DownloadService.startWaitingDownloads(context);
    } catch (Exception ex) {
      // release is called only on the failure path.
      syncHandler.release();

      if (ex instanceof ServiceException) {
        // A ServiceException's error code becomes the message; other failures leave message null.
        result.message = ((ServiceException) ex).getErrorCode();
      }

      result.error = ex;
    } finally {
      xmlFile.delete();
    }

    return result;
  }

  @Override
  protected Object doInBackground(Object[] args) {
    return uploadForm((String[]) args);
  }
}
