/*
 * Worker loop of the download service. It takes pending entries off the front of the service's
 * queue one at a time and downloads each resource through SyncServiceClient into its resource
 * file. It then marks the resource available and does follow-up work that depends on the cargo
 * type. Receivers get result code 1 for progress, 2 for downloaded and 3 for an error. When the
 * queue is empty, the service is stopped with the last start id read. A missing device or an
 * exception that escapes the loop stops the service outright.
 */
package com.teldaren.app.common;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class DownloadRunnable implements Runnable {

	private DownloadRunnable(DownloadService service) {
		this.service = service;
	}

	/**
	 * The byte argument is ignored.
	 */
	DownloadRunnable(DownloadService service, byte marker) {
		this(service);
	}
	
	/**
	 * DownloadProgressListener reads service.currentDownload through this field, so it reports
	 * against whichever entry the loop is working on.
	 */
	final DownloadService service;
	
	@Override
	public final void run() {
		try {
			Log.d("DownloadService", "Enter run");
			
			Device device = service.database.getDevice();
			// Without a device there is no device key for the download call, so the service stops
			// before any queued entry is taken.
			if (device == null) {
				Log.e("DownloadService", "Exit run because device is null");		
				service.stopSelf();
				return;
			}
			
			int p;
			while (true) {
				UUID resourceKey;
				// Reading the last start id, taking the head entry and cleaning up when the queue
				// is empty all happen under the service lock, the same lock sendResult holds while
				// reading currentDownload.
				synchronized (service) {
					// After the loop, p holds the start id read on the final pass, the one that
					// finds the queue empty. stopSelf(p) then stops the service only if no newer
					// start request arrived after that read.
					p = service.lastStartId;
					// Entries are removed from index 0, so the loop works in queue order.
					// currentDownload stays set for the sendResult calls that follow outside the
					// lock.
					service.currentDownload = service.pending.size() > 0 ? (Manifest)service.pending.remove(0) : null;
					if (service.currentDownload == null) {
						service.cleanUp();
						break;
					} else {
						resourceKey = service.currentDownload.resourceKey;
					}
				}
				
				// Lookup the resource store to get the download details.
				String errorMessage;
				ResourceStore resource = service.database.findResourceStore(resourceKey);
				if (resource == null) {
					errorMessage = "Resource is missing from ResourceStore";
					sendError(errorMessage);
					// continue moves on to the next entry. currentDownload still points at this
					// entry when sendError runs, so the error reaches this entry's receivers.
					continue;
				}
				
				// If the resource is already available then report it as downloaded.
				if ("Available".equals(resource.status)) {
					sendDownloadedResult();					
					continue;
				} 
				
				// Try to begin the download.
				if (!service.database.startDownload(resource)) {
					errorMessage = "Could not begin download";
					sendError(errorMessage);
					continue;
				}
			
				try {
					SyncServiceClient client = new SyncServiceClient(service);
					// This call blocks until the file is written, with progress arriving through
					// DownloadProgressListener. Failures go to the catch blocks below, which set
					// the record back to waiting or cancel it.
					client.downloadResource(
							resource.resourceKey, 
							device.deviceKey, 
							service.database.getResourceFile(resource.resourceKey),
							new DownloadProgressListener(this));
					
					// The record is marked available straight after the transfer. An IOException
					// from the cargo follow-up below still reaches the catch, which marks it
					// waiting again.
					service.database.markResourceAvailable(resource); 
					
					// Lookup the entity that describes the resource.
					final UUID resourceKey2 = resource.resourceKey;
					Resource resource2 = service.database.getResource(resourceKey2);
					if (resource2 == null) {
						Log.e("DownloadService", "No Resource entity for ResourceKey " + resourceKey2);

					} else if (resource2.cargoType.equalsIgnoreCase("LocalFileData")) {
						
						ResourceHandle handle = new ResourceHandle(service.getApplicationContext(), resourceKey2);
						try {
							File cargoDir = handle.getCargoFile();
							// Each cargo file is copied to a name ending in .temp in the data
							// storage directory and then renamed over the target. For example,
							// report.db is copied to report.db.temp, any old report.db is deleted,
							// and the temp file is renamed to report.db. The old target is removed
							// only after the copy has finished.
							for (File sourceFile : cargoDir.listFiles()) {
								
								String tempName = String.format("%s.temp", sourceFile.getName());
								File tempFile = new File(FileUtils.getDataStorageDir(service.getApplicationContext()), tempName);
								if (tempFile.exists()) tempFile.delete();
								FileUtils.copyFile(sourceFile, tempFile);	
								
								File targetFile = new File(FileUtils.getDataStorageDir(service.getApplicationContext()), sourceFile.getName());
								if (targetFile.exists()) targetFile.delete();
								
								if (!tempFile.renameTo(targetFile)) {
									throw new IOException("Failed to rename data file temp file.");
								}
							}
						} finally {
							// The handle is reset even when a copy or rename throws.
							handle.reset();
						}
						
						// Reached only after every cargo file has been copied and renamed.
						service.database.markResourceUnavailable(resourceKey2);
						
					} else if (resource2.cargoType.equalsIgnoreCase("FormDraft")) {
						
						ResourceHandle handle = new ResourceHandle(service.getApplicationContext(), resourceKey2);
						try {
							File cargoDir = handle.getCargoFile();
							
							for (File sourceFile : cargoDir.listFiles()) {
								// Only .eform packages are read for a template id. A template
								// whose store status is Waiting is queued at priority 1 with no
								// receivers.
								if (sourceFile.getAbsolutePath().endsWith(".eform")) {
	
									UUID templateId = FormDraft.readTemplateIdFromPackage(service.getApplicationContext(), sourceFile);
										
									// Has this eform already been downloaded?	
									String status = service.database.getResourceStoreById(templateId).status;	
									if ("Waiting".equals(status)) {
										
										// No, signal DownloadService to download the resource.
										service.downloadResource(templateId, 1, null);
									}
								}
							}
						} finally {
							handle.reset();
						}
					}
					
					resourceKey = resource.resourceKey;
					
					// Notify interested parties that the resource has been downloaded.
					LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(service); 
					broadcastManager.sendBroadcast(new Intent("com.teldaren.android.intent.action.SENT_RESOURCE_DOWNLOADED"));
					
					sendDownloadedResult();				
					
					ShortcutBadgeUpdater.updateBadge(service);
					
				} catch (EnvelopeException ex) {
					service.database.markResourceWaiting(resource, ex.getMessage());
					errorMessage = ex.getMessage();
					sendError(errorMessage);
					
				} catch (IOException ex) {
					service.database.markResourceWaiting(resource, ex.getMessage());
					errorMessage = ex.getMessage();
					sendError(errorMessage);
					
				} catch (ServiceException ex) {
					// ResourceGone cancels the download. Any other service error puts the record
					// back to waiting with its message, the same as envelope and IO errors.
					if ("ResourceGone".equals(ex.getErrorCode())) {
						service.database.cancelDownload(resource, ex.getMessage());   
					} else {
						service.database.markResourceWaiting(resource, ex.getMessage());
					}
					errorMessage = ex.getMessage();
					sendError(errorMessage);
				
				}
			}
			
			Log.d("DownloadService", String.format("Exit run %d", p));
			service.stopSelf(p);
			
		} catch (AppException ex) { 
			// These outer handlers end the whole run. AppException and SQLiteException also show
			// an error notification, while any other exception is only logged and reported.
			Log.e("DownloadService", "Unhandled exception", ex);
			ServiceErrorNotifier.create(service.getApplicationContext()).showError(ex.getMessage());
			new ErrorReporter(service).report(ex);
			service.stopSelf();
			
		} catch (SQLiteException sqe) {
			Log.e("DownloadService", "Unhandled exception", sqe);	
			ServiceErrorNotifier.create(service.getApplicationContext()).showError(sqe.getMessage());
			new ErrorReporter(service).report(sqe);
			service.stopSelf();
			
		} catch (Exception ex) {
			Log.e("DownloadService", "Unhandled exception", ex);
			new ErrorReporter(service).report(ex);
			service.stopSelf();	
		}
	}
	
	/**
	 * Result code 2 carries only the resource key.
	 */
	private void sendDownloadedResult() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("RESULT_KEY_RESOURCE_UUID", service.currentDownload.resourceKey);
		sendResult(2, bundle);					
	}
	
	/**
	 * Does nothing when there is no current entry or it has no receivers. The list is copied under the
	 * service lock so it can be iterated once the lock is released.
	 */
	final void sendResult(int resultCode, Bundle resultData) {
		List<ResultReceiver> items;
		synchronized (service) {
			if (service.currentDownload == null || service.currentDownload.receivers == null) return;
			items = new ArrayList<ResultReceiver>(service.currentDownload.receivers);
		}
		// Receivers are notified outside the lock.
		for (ResultReceiver item : items) {
			item.send(resultCode, resultData);
		}
	}
	
	/**
	 * Result code 3 carries the resource key plus the error message.
	 */
	private void sendError(String errorMessage) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("RESULT_KEY_RESOURCE_UUID", service.currentDownload.resourceKey);
		bundle.putString("RESULT_KEY_ERROR_MESSAGE", errorMessage);
		sendResult(3, bundle);
	}
}
