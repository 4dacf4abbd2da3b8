/*
 * Each thread does one download pass. Unless forced, it first checks how long ago the last
 * completed server contact ended. If a device row exists, it opens a SyncXmlHandler batch,
 * downloads the device's update into a temp file and imports it, then starts waiting downloads and
 * broadcasts DATA_UPDATE_COMPLETE. A static counter, raised in the constructor and lowered in the
 * finally block under one lock, lets several threads share the service. Receiver code 1 is sent on
 * a skip, 2 before the work, 3 after it and 4 on any caught failure.
 */
package com.teldaren.app.common;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * Runs one sync download pass for UpdateService, reports progress codes to the receiver, and
 * stops the service once no other pass is still running.
 */
final class UpdateThread extends Thread {

  final UpdateService service;

  @Override
  public void run() {
    try {
      // The loop body runs at most once; break serves as an early exit after the skip check.
      while (true) {
        // Unless forced, skip the update when the last server contact ended recently
        if (!forceUpdate) {
          ServerContact lastContact = service.dataStore.getLastCompletedServerContact();

          if ((lastContact != null)
              && ((new Date().getTime() - lastContact.endTime.getTime()) < 300000L)) {
            if (receiver != null) {
              receiver.send(1, null);
            }

            break;
          }
        }

        if (receiver != null) {
          receiver.send(2, null);
        }
        Device device = service.dataStore.getDevice();

        // Without a device row the download is skipped, but waiting downloads, code 3 and the
        // broadcast still follow.
        if (device != null) {
          // Without a current user, only process users
          boolean usersOnly = (service.dataStore.getCurrentUser() == null);

          SyncXmlHandler syncHandler =
              new SyncXmlHandler(service);
          File xmlFile = new File(FileUtils.getTempDir(service.getApplicationContext()), UUID.randomUUID().toString());
          try {
            // begin must run before getLsf is read for the download request.
            syncHandler.begin(forceUpdate);
            SyncServiceClient syncClient =
                new SyncServiceClient(service);
            syncClient.downloadUpdate(device.deviceKey, syncHandler.getLsf(), usersOnly, xmlFile);

            syncHandler.importFile(xmlFile);
          } catch (Throwable ex) {
            syncHandler.release();
            xmlFile.delete();
            throw ex;
          }
          // On success the temp file is deleted only after the import.
          xmlFile.delete();
        }

        DownloadService.startWaitingDownloads(service);

        if (receiver != null) {
          receiver.send(3, null);
        }

        LocalBroadcastManager broadcastManager =
            LocalBroadcastManager.getInstance(service);
        broadcastManager.sendBroadcast(new Intent("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE"));

        break; // Break the while loop
      }
    } catch (ServiceException ex) {
      Log.e("UpdateService", "Service exception", ex);
      notifyReceiver();
    } catch (DataException ex) {
      Log.i("UpdateService", "UpdatePendingException", ex);
      notifyReceiver();
    } catch (AppException ex) {
      Log.e("UpdateService", "Unhandled exception", ex);
      notifyReceiver();

      ServiceErrorNotifier.create(service.getApplicationContext()).showError(ex.getMessage());

      ErrorReporter reporter = new ErrorReporter(service);
      reporter.report(ex);
    } catch (SQLiteException ex) {
      Log.e("UpdateService", "Unhandled exception", ex);
      notifyReceiver();

      ServiceErrorNotifier.create(service.getApplicationContext()).showError(ex.getMessage());

      ErrorReporter reporter = new ErrorReporter(service);
      reporter.report(ex);
    } catch (Exception ex) {
      Log.e("UpdateService", "Unhandled exception", ex);
      notifyReceiver();

      ErrorReporter reporter = new ErrorReporter(service);
      reporter.report(ex);
    } finally {
      // Stop the service once no other pass is still running
      synchronized (RUNNING_LOCK) {
        // Because this runs in finally, the counter drops even when an Error escapes; with two
        // threads started running is 2, and only the second to finish calls stopSelf.
        if (--running == 0) {
          service.stopSelf();
        }
      }
    }
  }

  private void notifyReceiver() {
    if (receiver != null) {
      receiver.send(4, null);
    }
  }

  /**
   * Shared by all UpdateThreads to guard running.
   */
  private static final Object RUNNING_LOCK = new Object();
  private static int running = 0;

  private boolean forceUpdate = false;
  private ResultReceiver receiver = null;

  /**
   * The count rises at construction rather than at start, so a thread that is built but never
   * started keeps the service from stopping.
   */
  public UpdateThread(UpdateService service, boolean forceUpdate, ResultReceiver receiver) {
    super();
    this.service = service;
    this.forceUpdate = forceUpdate;
    this.receiver = receiver;
    synchronized (RUNNING_LOCK) {
      running++;
    }
  }
}
