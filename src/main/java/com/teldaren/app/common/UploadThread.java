/*
 * Background thread for UploadService that sends each pending upload's resource file through
 * SyncServiceClient.sendRfiFile. After each success it removes the upload record, may delete the
 * sent resource, and broadcasts SENT_FORMS_CHANGED. Uploads are claimed one at a time through
 * startUpload, and a ServiceException or AppException during one upload is recorded with
 * failUpload so the rest continue. Failures outside that inner catch are logged and reported, and
 * the service stops itself when the thread ends, whatever the outcome.
 */
package com.teldaren.app.common;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

final class UploadThread extends Thread {

  @Override
  public void run() {
    try {
      Device device = service.dataStore.getDevice();

      if (device != null) {
        Integer purgeDays = service.dataStore.getIntegerSettingValue("SentItemPurgeAgeDays");
        // Content is purged right after sending only when SentItemPurgeAgeDays is exactly 0; a
        // missing setting or any other value keeps it.
        boolean purgeContent = (purgeDays != null) && (purgeDays == 0);

        LocalBroadcastManager broadcastManager =
            LocalBroadcastManager.getInstance(service.getApplicationContext());
        List uploads = service.dataStore.getPendingUploads();
        // The list is fetched once and cleared after one pass, so the loop body runs at most once
        // and uploads queued meanwhile are not picked up here.
        while (uploads.size() > 0) {
          for (Upload upload : (List<Upload>) uploads) {
            // Only uploads for which startUpload returns true are sent; others are skipped without
            // a failure record.
            if (service.dataStore.startUpload(upload)) {
              try {
                Resource resource = service.dataStore.getResource(upload.resourceKey);
                User user = service.dataStore.getCurrentUser();

                String fileName;
                // With user u1 and resource Report the name is u1.Report.resourceKey.zip; if
                // either lookup is null, both parts become unknown.
                if (resource != null && user != null) {
                  fileName =
                      user.userName + "." + resource.friendlyName + "."
                          + upload.resourceKey.toString() + ".zip";
                } else {
                  fileName = "unknown.unknown." + upload.resourceKey.toString() + ".zip";
                }
                SyncServiceClient syncClient =
                    new SyncServiceClient(service);
                syncClient.sendRfiFile(fileName, upload.resourceKey, device.deviceKey,
                    service.dataStore.getResourceFile(upload.resourceKey));
                service.dataStore.removeUpload(upload);

                if (purgeContent) {
                  service.dataStore.deleteResource(upload.resourceKey);
                }
                broadcastManager.sendBroadcast(new Intent("com.teldaren.android.intent.action.SENT_FORMS_CHANGED"));
              } catch (ServiceException ex) {
                service.dataStore.failUpload(upload, ex.getMessage());
              } catch (AppException ex) {
                service.dataStore.failUpload(upload, ex.getMessage());
              }
            }
          }

          uploads.clear();
        }
      }
    } catch (AppException ex) {
      Log.e("UploadService", "Unhandled exception", ex);
      ServiceErrorNotifier.create(service.getApplicationContext()).showError(ex.getMessage());
      ErrorReporter reporter = new ErrorReporter(service);
      reporter.report(ex);
    } catch (SQLiteException ex) {
      Log.e("UploadService", "Unhandled exception", ex);
      ServiceErrorNotifier.create(service.getApplicationContext()).showError(ex.getMessage());
      ErrorReporter reporter = new ErrorReporter(service);
      reporter.report(ex);
    } catch (Exception ex) {
      Log.e("UploadService", "Unhandled exception", ex);
      ErrorReporter reporter = new ErrorReporter(service);
      reporter.report(ex);
    } finally {
      // stopSelf runs after success and after every failure.
      service.stopSelf();
    }
  }

  final UploadService service;

  private UploadThread(UploadService service) {
    super();
    this.service = service;
  }

  /**
   * The byte argument is ignored; this constructor only delegates to the private one.
   */
  UploadThread(UploadService service, byte unused) {
    this(service);
  }

}
